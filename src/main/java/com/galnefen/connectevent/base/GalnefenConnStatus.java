/*
 * One static int shared by the whole process, 1 (not initialized) until setCurConnStatus stores a
 * new value.
 */
package com.galnefen.connectevent.base;

/**
 * 底层报告的连接状态：1 未初始化，2 未登录，3 已连上服务器，4 已关联坐席。
 */
public class GalnefenConnStatus {
	private static int curConnStatus = 1;

	public static int getCurConnStatus() {
		return curConnStatus;
	}

	public static void setCurConnStatus(int status) {
		curConnStatus = status;
	}
}
