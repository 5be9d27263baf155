/*
 * Looks up a resource id by its type and name within the app's own package, using
 * Resources.getIdentifier.
 */
package com.galnefen.p2p.standard.utils;

import android.content.Context;

/**
 * 按名字取应用的资源id
 */
public class ResourceUtil {

	/** typeName如"layout"、"id"、"string"、"style"；没有该资源时为0 */
	public static int getIdByName(Context context, String typeName, String name) {
		return context.getResources().getIdentifier(name, typeName, context.getPackageName());
	}
}
