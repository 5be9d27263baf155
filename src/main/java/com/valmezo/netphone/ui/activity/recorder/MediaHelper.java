/*
 * Runs one play-and-record pass for the sound check on a thread of its own. testSignal builds the
 * whole PCM buffer up front. playAndRecord feeds it to an AudioTrack in 20 ms chunks and, after
 * each chunk, reads the same amount from the microphone into the output file. Then the thread
 * hands the file path to the registered callback. Capture and playback start back to back, so
 * positions in the file count from about the start of playback, which parseAudioDelay relies on.
 */
package com.valmezo.netphone.ui.activity.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.valmezo.shouyiwang.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 同步放音录音（声音检测用）：在通话音量流上放一段测试音（LEAD_MS 静音、TONE_MS 的 TONE_HZ 正弦音、
 * TAIL_MS 静音），同时用麦克风录音，录音按放音的节拍一块一块写入文件（PCM，SAMPLE_RATE 单声道 16 位小端）。
 * 放完后在放录音的线程上回调 IMediaHelperCb.notifyEvt(synplayrecord_end, 录音文件路径)；
 * parseAudioDelay 从录音里找出测试音的回声。
 */
public class MediaHelper {

	public static final int SAMPLE_RATE = 8000;
	public static final int LEAD_MS = 300;
	public static final int TONE_MS = 200;
	public static final int TONE_HZ = 1000;
	public static final int TAIL_MS = 1000;
	/** 测试音的振幅（16 位满幅 32767） */
	public static final int TONE_AMPLITUDE = 16000;
	/** 每次放、录 20ms */
	private static final int CHUNK_BYTES = SAMPLE_RATE / 50 * 2;

	private static MediaHelper mInstance;
	/**
	 * One callback shared by every pass; setCallback replaces it for all later passes.
	 */
	private IMediaHelperCb mCallback;

	private MediaHelper() {
	}

	public static synchronized MediaHelper instance(Context context) {
		if (mInstance == null) {
			mInstance = new MediaHelper();
		}
		return mInstance;
	}

	public void setCallback(IMediaHelperCb callback) {
		mCallback = callback;
	}

	/** 开始放音并录音，录音写到 path；放完后回调 synplayrecord_end */
	public void syncPlayAndRecord(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				playAndRecord(path);
				// Reads the field once, so a concurrent setCallback(null) cannot null it between
				// the check and the call. The callback fires however playAndRecord ended,
				// including when the devices were unavailable, so the receiver checks the file
				// itself.
				IMediaHelperCb cb = mCallback;
				if (cb != null) {
					cb.notifyEvt(IMediaHelperCb.synplayrecord_end, path);
				}
			}
		}, "MediaHelper").start();
	}

	private void playAndRecord(String path) {
		byte[] signal = testSignal();
		// Each buffer is at least the platform minimum. It is also at least two chunks for
		// playback and four for recording, that is 640 and 1280 bytes.
		int playBuf = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT), CHUNK_BYTES * 2);
		int recBuf = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), CHUNK_BYTES * 4);
		AudioTrack track = null;
		AudioRecord record = null;
		FileOutputStream out = null;
		try {
			track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, playBuf, AudioTrack.MODE_STREAM);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, recBuf);
			// If either device failed to initialize, nothing is written. The finally block still
			// releases whatever was created.
			if (track.getState() != AudioTrack.STATE_INITIALIZED || record.getState() != AudioRecord.STATE_INITIALIZED) {
				LogUtil.d("放音或录音设备不可用");
				return;
			}
			// The result of mkdirs is not checked. A folder that could not be made shows up as an
			// IOException when the stream is opened.
			File parent = new File(path).getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			out = new FileOutputStream(path);
			// Capture is already running before the first sample is played.
			record.startRecording();
			track.play();
			byte[] heard = new byte[CHUNK_BYTES];
			// 24,000 signal bytes / 320 gives 75 passes. A stream-mode write blocks until its
			// chunk is taken, and each read blocks for up to 320 captured bytes, which keeps the
			// two in step. The file gets at most 75 × 320 bytes.
			for (int off = 0; off < signal.length; off += CHUNK_BYTES) {
				track.write(signal, off, Math.min(CHUNK_BYTES, signal.length - off));
				int n = record.read(heard, 0, heard.length);
				if (n > 0) {
					out.write(heard, 0, n);
				}
			}
		} catch (IOException e) {
			LogUtil.e("录音文件写入失败", e);
		} catch (RuntimeException e) {
			LogUtil.e("放音录音失败", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtil.e("录音文件关闭失败", e);
				}
			}
			if (record != null) {
				// stop is called only on a running device, because stopping one that never started
				// throws IllegalStateException. release is always called.
				if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					record.stop();
				}
				record.release();
			}
			if (track != null) {
				if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					track.stop();
				}
				track.release();
			}
		}
	}

	/** 测试音：LEAD_MS 静音，TONE_MS 正弦音，TAIL_MS 静音 */
	private static byte[] testSignal() {
		// At 8000 Hz this is 2400 silent samples, 1600 tone samples, then 8000 silent ones: 12,000
		// samples or 24,000 bytes. The new array is all zeros, so only the tone part needs
		// filling.
		int lead = SAMPLE_RATE * LEAD_MS / 1000;
		int tone = SAMPLE_RATE * TONE_MS / 1000;
		int total = lead + tone + SAMPLE_RATE * TAIL_MS / 1000;
		byte[] pcm = new byte[total * 2];
		for (int i = 0; i < tone; i++) {
			// 1000 Hz at 8000 Hz gives 8 samples per cycle; sample 2 is 16000 × sin(π/2) = 16000.
			// Each sample is stored low byte first.
			short s = (short) (TONE_AMPLITUDE * Math.sin(2 * Math.PI * TONE_HZ * i / SAMPLE_RATE));
			pcm[(lead + i) * 2] = (byte) s;
			pcm[(lead + i) * 2 + 1] = (byte) (s >> 8);
		}
		return pcm;
	}
}
