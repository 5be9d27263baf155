/*
 * One process-wide player for ring and prompt tones. At most one MediaPlayer exists at a time:
 * every play stops and releases the previous one. Playback needs a context from bindPlayAudioSvc;
 * without it, play and setAudioMode do nothing. unbindPlayAudioSvc stops playback and drops the
 * context. All public methods lock the singleton.
 */
package com.galnefen.connectevent.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;

/**
 * 通话中的提示音：来电铃声（循环）与一次性的提示音，以及通话的声音模式。
 * bindPlayAudioSvc之后才能放音；unbindPlayAudioSvc停止放音并释放。
 */
public class CallAudioPlayer {
	private static CallAudioPlayer instance = null;
	private Context context = null;
	private MediaPlayer player = null;
	private OnCompletionListener completionListener = null;

	public static synchronized CallAudioPlayer getInstance() {
		if (instance == null) {
			instance = new CallAudioPlayer();
		}
		return instance;
	}

	public synchronized void bindPlayAudioSvc(Context con) {
		// The application context is kept, so no activity is held after it ends.
		context = con.getApplicationContext();
	}

	public synchronized void unbindPlayAudioSvc(Context con) {
		stopPlay();
		context = null;
	}

	public synchronized void setAudioMode(int mode) {
		// With no bound context the mode change is skipped silently.
		if (context != null) {
			((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(mode);
		}
	}

	public synchronized void setOnCompletionListener(OnCompletionListener listener) {
		// Applies only to players created afterwards, not to one already playing.
		completionListener = listener;
	}

	/**
	 * 来电铃声，循环播放直到stopPlay。
	 */
	public synchronized void startRing(Uri uri) {
		play(uri, AudioManager.STREAM_RING, true);
	}

	/**
	 * 播放一次提示音，放完通知setOnCompletionListener设的监听；times大于1时循环播放。
	 */
	public synchronized void startPlay(Uri uri, int times) {
		// Any times above 1 behaves the same: the tone loops until stopPlay; times of 0 or 1 plays
		// once.
		play(uri, AudioManager.STREAM_VOICE_CALL, times > 1);
	}

	public synchronized void stopPlay() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	private void play(Uri uri, int stream, boolean looping) {
		// Stopping first also means a null uri or missing context silences the current tone.
		stopPlay();
		if (context == null || uri == null) {
			return;
		}
		player = new MediaPlayer();
		try {
			player.setAudioStreamType(stream);
			player.setDataSource(context, uri);
			player.setLooping(looping);
			player.setOnCompletionListener(completionListener);
			// prepare is synchronous, so the caller waits while the singleton's lock is held.
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the half-built player is released and player stays null.
			player.release();
			player = null;
		}
	}
}
