/*
 * Reports outcomes of picture and recording requests with a reason code and the file path.
 */
package com.galnefen.connectevent.api;

/**
 * 拍照、录像结果的回调。
 */
public interface IRecordGalnefenConnCB_V2_2 {
	void OnTakePicture(int reason, int seqNum, String picturePath);

	void OnRecord(int reason, int rectype, String recPath);
}
