/*
 * Reads the whole recording into memory and decodes each 16-bit sample in order. It returns at the
 * first sample whose magnitude passes THRESHOLD (16000 / 8 = 2000), so a single loud sample
 * decides the result.
 */
package com.valmezo.netphone.ui.activity.recorder;

import com.valmezo.shouyiwang.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 回声延时分析：在 MediaHelper 的录音（PCM，单声道 16 位小端）里找测试音的回声。
 * 录音与放音同时开始，测试音在 LEAD_MS 之后放出，所以回声第一次超过门限的位置减去 LEAD_MS 就是回声延时。
 * parse 返回：大于 0 为回声延时（毫秒）；0 为回声与放音同时到达（量不出延时）；
 * -1 没有录音文件或录音为空；-2 录音里听不到测试音；-3 测试音放出之前录音里已有大声（噪声太大）。
 */
public class parseAudioDelay {

	/** 超过它算听到：测试音振幅的 1/8 */
	private static final int THRESHOLD = MediaHelper.TONE_AMPLITUDE / 8;

	public static int parse(String path) {
		File file = new File(path);
		// A missing file has length 0; opening it then fails with an IOException, which gives -1.
		byte[] pcm = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				int off = 0;
				int n;
				while (off < pcm.length && (n = in.read(pcm, off, pcm.length - off)) > 0) {
					off += n;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogUtil.e("录音文件读取失败", e);
			return -1;
		}
		if (pcm.length < 2) {
			return -1;
		}
		int lead = MediaHelper.SAMPLE_RATE * MediaHelper.LEAD_MS / 1000;
		for (int i = 0; i < pcm.length / 2; i++) {
			// Low byte masked, high byte shifted in, then cast to short to restore the sign.
			// Example: a first loud sample at index 2560 gives (2560 - 2400) × 1000 / 8000 = 20
			// ms; integer division drops fractions of a millisecond.
			int s = (short) ((pcm[i * 2] & 0xff) | (pcm[i * 2 + 1] << 8));
			if (Math.abs(s) > THRESHOLD) {
				if (i < lead) {
					return -3;
				}
				return (i - lead) * 1000 / MediaHelper.SAMPLE_RATE;
			}
		}
		return -2;
	}
}
