package com.valmezo.netphone;

import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galnefen.connectevent.sdk.GalnefenConnEvtJni;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.communication.galnefen.VedioCallActivity;
import com.valmezo.shouyiwang.communication.galnefen.VoiceCallActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's call screen that a netphone call opened, created as Android does from the app's intent. */
public class CallScreen {

	/**
	 * The screen shows the number called; once the peer answers (and what the user does meanwhile is
	 * done), the user hangs up from the screen (from the video screen it goes on to, for a video call)
	 * and the call ends.
	 */
	public static void connectsAndHangsUp(String number, Step... whileUp) throws Exception {
		ActivityController<VoiceCallActivity> voice = Robolectric.buildActivity(VoiceCallActivity.class,
				started(VoiceCallActivity.class)).create().start().resume(); // the device's events not yet taken
		assertEquals(number, ((TextView) voice.get().findViewById(R.id.call_out_number)).getText().toString());
		voice.visible();
		Activity call = voice.get();
		waitFor(() -> call.isFinishing() || call.findViewById(R.id.btn_call_connect_hang_up) != null); // answered
		ActivityController<? extends Activity> screen = call.isFinishing() // a video call goes on in the video screen
				? Robolectric.buildActivity(VedioCallActivity.class, started(VedioCallActivity.class)).setup() : voice;
		for (Step step : whileUp) {
			step.run();
		}
		Thread.sleep(850); // later than the app's double-click guard
		screen.get().findViewById(screen == voice ? R.id.btn_call_connect_hang_up : R.id.end_vediocall_btn).performClick();
		waitFor(() -> screen.get().isFinishing() && GalnefenConnEvtJni.GetGalnefenConnStatus().contains("\"callStatus\":1"));
		if (screen != voice) {
			screen.pause().stop().destroy(); // as Android ends a finished screen
		}
		voice.pause().stop().destroy();
	}

	/** What the user does while the call is up. */
	public interface Step {
		void run() throws Exception;
	}

	/** The intent of the next screen of that class the app started (earlier ones passed over). */
	private static Intent started(Class<? extends Activity> screen) throws Exception {
		return waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
					&& !screen.getName().equals(i.getComponent().getClassName())) {
				// passed over
			}
			return i;
		});
	}
}
