/*
 * Drives the comment bar under Robolectric: a bare Activity takes the bar's layout, a
 * NoticeCommentMenu is built on it with a callback that records each send as a string, and the
 * test types and sends text, then holds the talk button to record audio. The shadowed AudioRecord
 * is fed made-up samples at a microphone's pace, so real time passes while the main looper is
 * advanced in steps. The recorded list must end up holding a "text:" entry followed by an
 * "audio:path:seconds" entry.
 */
package com.valmezo.netphone.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.valmezo.shouyiwang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** An example: a screen hosts the comment bar, and a comment is typed and sent, then a voice note recorded and sent. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCommentMenuTest {

	@Test
	public void sendsATextAndAVoiceComment() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The test looks up the bar's views through screen, so the bar's layout is set on the
		// screen itself.
		screen.setContentView(R.layout.notice_comment_layout);
		final List<String> sent = new ArrayList<>();
		// Sent appends to the shared list, and the checks read it by index: index 0 for the text
		// send, index 1 for the audio send.
		NoticeCommentMenu menu = new NoticeCommentMenu("61234567", screen, new Sent(sent));
		idle(0);

		((EditText) screen.findViewById(R.id.notice_comment_text)).setText("今天下午三点到");
		Thread.sleep(850); // later than the app's double-click guard
		screen.findViewById(R.id.notice_send_btn).performClick();
		// The click sends at once, with no looper step, and the input box is emptied afterwards.
		assertEquals("text:今天下午三点到", sent.get(0));
		assertEquals("", menu.obtainInputTxt());

		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				// 8000 samples of 2 bytes make 16000 bytes per second, or 16 bytes per
				// millisecond; a 3200-byte read therefore sleeps 200 ms.
				SystemClock.sleep(len / 16); // 8 kHz, 16 bits: as fast as a microphone
				for (int i = 0; i < len; i++) {
					buf[off + i] = (byte) (i * 7);
				}
				// Returning len reports every requested byte as read.
				return len;
			}
		});
		screen.findViewById(R.id.notice_record_leftbtn).performClick(); // hold to talk instead of typing
		idle(100); // laid out
		View talk = screen.findViewById(R.id.notice_record_btncenter);
		assertEquals(View.VISIBLE, talk.getVisibility());
		int[] at = new int[2];
		talk.getLocationInWindow(at);
		// The centre of the talk button in window coordinates, so the touch lands on the button.
		float x = at[0] + talk.getWidth() / 2f, y = at[1] + talk.getHeight() / 2f;
		// The DOWN press at the centre starts the recording; the UP below ends it.
		menu.handleRecordLayoutTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(150);
		// Twenty-five 100 ms sleeps give about 2.5 s of real time, and idle(0) between them runs
		// the ticks that came due; this is what lets the time checked below reach at least 1.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(100); // the recorder ticks each second
			idle(0);
		}
		menu.handleRecordLayoutTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Gives the stop and the send time to run before the list is checked.
		idle(600);
		assertEquals(2, sent.size());
		// The path must contain no ':', or audio[2] would no longer be the recorded time.
		String[] audio = sent.get(1).split(":");
		assertEquals("audio", audio[0]);
		assertTrue(Integer.parseInt(audio[2]) >= 1);
		assertTrue(new File(audio[1]).length() > 800);
	}

	/**
	 * Moves the main looper's clock forward by ms and runs every task due by then; 0 runs only the
	 * tasks already due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The host's side: what the bar sends. */
	private static class Sent implements NoticeCommentMenu.SendCallbackInterface {
		private final List<String> sent;

		Sent(List<String> sent) {
			this.sent = sent;
		}

		@Override
		public boolean onSendTxtMsg(String msgContent) {
			// Passes on list.add's result, which is true for an ArrayList.
			return sent.add("text:" + msgContent);
		}

		@Override
		public void onSendAudio(String recorderFilePath, int recordTime) {
			sent.add("audio:" + recorderFilePath + ":" + recordTime);
		}

		@Override
		public boolean doPreSendCheck() {
			return true;
		}

		/**
		 * The other callbacks do nothing; this test only sends text and audio.
		 */
		public void onSendVideo() {
		}

		public void onSendPic() {
		}

		public void onSendVcard() {
		}

		public void onMeetingCall() {
		}

		public void onAudioCall() {
		}

		public void onVedioCall() {
		}

		public void onSelectGroupMemeber() {
		}

		public void onAudioRecStart() {
		}
	}
}
