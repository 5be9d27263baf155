/*
 * Holds the permission name string for receiving MiPush messages.
 */
package com.valmezo.shouyiwang;

public final class Manifest {
	public static final class permission {
		public static final String MIPUSH_RECEIVE = "com.valmezo.shouyiwang.permission.MIPUSH_RECEIVE";
	}
}
