/*
 * Logging contract for screens: debug and error messages, plus begin and end markers with or
 * without a message.
 */
package com.valmezo.netphone.commom;

/**
 * 界面类的日志接口
 */
public interface LogInterface {
	void logD(String message);

	void logE(String message, Throwable e);

	void logBegin(String message);

	void logEnd(String message);

	void logBegin();

	void logEnd();
}
