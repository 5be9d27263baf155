/*
 * Thin static wrappers over the system AudioManager for call audio: each call looks the service up
 * again from the given Context, then switches speakerphone or reads, sets or steps the voice-call
 * stream volume. No state is kept between calls.
 */
package com.galnefen.connectevent.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * 通话的扬声器（免提）与通话音量。
 */
public class SpeakerUtil {
	private static AudioManager audio(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static void setSpeakerOnOrOff(Context context, boolean on) {
		audio(context).setSpeakerphoneOn(on);
	}

	public static boolean isSpeakerOpened(Context context) {
		return audio(context).isSpeakerphoneOn();
	}

	public static int getMaxCallVolume(Context context) {
		return audio(context).getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}

	public static int getCurrentVolume(Context context) {
		return audio(context).getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}

	/**
	 * 通话音量设为volume（0到最大音量）。
	 */
	public static void setCallVolume(Context context, int volume) {
		// Flag 0 sets the level without showing the system volume bar, unlike the stepping
		// overload below, which passes FLAG_SHOW_UI.
		audio(context).setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
	}

	/**
	 * 通话音量升（up为true）或降一档，并显示系统音量条。
	 */
	public static void setCallVolume(Context context, boolean up) {
		audio(context).adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
				up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}
}
