/*
 * Immutable queue entry: both fields are final and set once in the constructor.
 */
package com.galnefen.connectevent.sdk;

/**
 * 底层事件排队交给GalnefenConnEvtAdapter的处理线程：事件id与其JSON数据。
 */
public class Notice {
	public final int eventid;
	public final String data;

	public Notice(int eventid, String data) {
		this.eventid = eventid;
		this.data = data;
	}
}
