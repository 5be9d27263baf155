/*
 * Takes pictures and records during a call; record start and stop take a type selecting the
 * recording.
 */
package com.galnefen.connectevent.api;

/**
 * 通话中的拍照、录像、混音录制。
 */
public interface IRecordGalnefenConn_V2_2 {
	String MixRecordFile(String galleryName);

	int StopMixRecord();

	int TakePicture(int type, int roate, String filePath);

	int StartRecord(int type, boolean sd, String filePath);

	int StopRecord(int type);
}
