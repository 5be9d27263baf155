/*
 * Callback contract for numbered media events, such as play-record end.
 */
package com.valmezo.netphone.ui.activity.recorder;

public interface IMediaHelperCb {
	
	
	int synplayrecord_end = 8;
	int testrecordjitter_end = 9;
	
	public void callBack();
	public void notifyEvt(int evt,String params);
	
}
