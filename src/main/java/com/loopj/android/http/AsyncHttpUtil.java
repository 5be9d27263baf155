/*
 * Routes interface log text and exception strings to LogUtil.d under one fixed label.
 */
package com.loopj.android.http;

import com.valmezo.shouyiwang.utils.LogUtil;

public class AsyncHttpUtil {
	public static void log(String tag,String m){
		LogUtil.d(tag,"接口日志",m+"");
	}
	
	public static void w(String tag,Throwable t){
		LogUtil.d(tag,"接口日志",t.toString());
	}
}
