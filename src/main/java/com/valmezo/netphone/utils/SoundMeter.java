/*
 * Records microphone audio as 8 kHz, 16-bit mono PCM into a WAV file in the app cache directory.
 * start opens the recorder and the file, writes a 44-byte placeholder header, and launches a
 * worker thread that copies samples to the file while the volatile recording flag is true. stop
 * clears the flag and waits up to two seconds for the worker, which releases the recorder, writes
 * the real header and closes the file.
 */
package com.valmezo.netphone.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.valmezo.shouyiwang.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录一段语音：话筒的声音（8kHz、16位、单声道）写入 WAV 文件，start 开始、stop 结束
 */
public class SoundMeter {
	private static final int RATE = 8000;

	private final Context context;
	private String rcdFilePath = "";
	private volatile boolean recording = false;
	private Thread thread;

	public SoundMeter(Context context) {
		this.context = context;
	}

	public String getRcdFilePath() {
		return rcdFilePath;
	}

	public boolean start() {
		if (recording) {
			return false;
		}
		// getMinBufferSize can return a negative error code; the 1600-byte floor (800 samples, or
		// 0.1 s at 8 kHz) keeps the size positive.
		final int bufSize = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 1600);
		AudioRecord rec = null;
		RandomAccessFile raf = null;
		try {
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufSize);
			File file = new File(context.getCacheDir(), "rcd_" + System.currentTimeMillis() + ".wav");
			rcdFilePath = file.getAbsolutePath();
			raf = new RandomAccessFile(file, "rw");
			raf.setLength(0);
			// Reserves the header space so that PCM data starts at offset 44; writeHeader
			// overwrites it once the data length is known.
			raf.write(new byte[44]);
			rec.startRecording();
		} catch (Exception e) {
			LogUtil.e("录音启动失败", e);
			if (rec != null) {
				rec.release();
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ignored) {
				}
			}
			return false;
		}
		final AudioRecord record = rec;
		final RandomAccessFile out = raf;
		recording = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[bufSize];
				try {
					while (recording) {
						int n = record.read(buf, 0, buf.length);
						if (n > 0) {
							out.write(buf, 0, n);
						}
					}
				} catch (IOException e) {
					LogUtil.e("录音写入失败", e);
				} finally {
					record.stop();
					record.release();
					try {
						writeHeader(out);
					} catch (IOException e) {
						LogUtil.e("录音写入失败", e);
					}
					try {
						out.close();
					} catch (IOException e) {
						LogUtil.e("录音写入失败", e);
					}
				}
			}
		});
		thread.start();
		return true;
	}

	public void stop() {
		if (!recording) {
			return;
		}
		recording = false;
		try {
			thread.join(2000);
		} catch (InterruptedException e) {
			LogUtil.e("InterruptedException", e);
		}
	}

	private static void writeHeader(RandomAccessFile out) throws IOException {
		int dataLen = (int) out.length() - 44;
		out.seek(0);
		out.writeBytes("RIFF");
		// RandomAccessFile writes big-endian and WAV fields are little-endian, hence reverseBytes.
		// The RIFF size is 36 header bytes plus the data: one second of audio gives dataLen 16000
		// and 16036 here.
		out.writeInt(Integer.reverseBytes(36 + dataLen));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(RATE));
		// The byte rate is 8000 samples × 2 bytes; block align 2 and 16 bits per sample follow.
		out.writeInt(Integer.reverseBytes(RATE * 2));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(dataLen));
	}
}
