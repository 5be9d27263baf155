/*
 * Setters are static but the getters are instance methods over the same static fields, so every
 * instance, even one obtained earlier, returns the latest values.
 */
package com.galnefen.connectevent.base;

/**
 * GetGalnefenConnStatus返回的状态：连接状态与呼叫状态（取值见GalnefenConnStatus与CallStatus）。
 */
public class GalnefenStatus {
	private static int curConnStatus = 1;
	private static int curCallStatus = 1;

	public static void setCurConnStatus(int status) {
		curConnStatus = status;
	}

	public static void setCurCallStatus(int status) {
		curCallStatus = status;
	}

	public int getCurConnStatus() {
		return curConnStatus;
	}

	public int getCurCallStatus() {
		return curCallStatus;
	}
}
