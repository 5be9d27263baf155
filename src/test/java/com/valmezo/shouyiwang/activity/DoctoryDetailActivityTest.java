/*
 * Opens DoctoryDetailActivity the way the doctor list does, passing one doctor's JSON from the
 * server's list answer as a string extra, and checks what the screen shows and what its buttons
 * do. One test checks the doctor's fields, then waits for the detail query to disable both consult
 * rows. The other, with no user, checks that the quick question and the call menu's voice entry
 * each start LoginActivity. click waits out the double-click guard and idles the looper
 * afterwards.
 */
package com.valmezo.shouyiwang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import serverstandin.AppServer;

/** A doctor's detail (DoctoryDetailActivity) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DoctoryDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		AppServer.start(8080);
	}

	@Test
	public void showsTheDoctorAndTheServerTurnsAnOfflineVetsCallsOff() throws Exception {
		JsonObject vet = listedDoctor("4"); // doctors.json's offline vet, as the list had it while online
		// The status is set to 1 in the copy the screen gets, so only the server's detail answer
		// can turn the calls off.
		vet.addProperty("status", "1");
		Activity a = open(vet);
		assertEquals("赵明", text(a, R.id.tv_name));
		assertEquals("执业兽医师", text(a, R.id.tv_jobtitle));
		assertEquals("犬猫常见病、兔病", text(a, R.id.tv_forte));
		// Up to 1500 polls of 20 ms, about 30 s of real time. Each poll idles the looper so the
		// answer's callback can run on the main thread, and the loop stops as soon as the row is
		// disabled.
		for (int i = 0; i < 1500 && a.findViewById(R.id.ll_videoconsult).isEnabled(); i++) {
			Thread.sleep(20); // until /business/queryDoctorDetail answers
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The latest toast goes into the failure message to show why the row stayed enabled.
		assertFalse("last toast: " + ShadowToast.getTextOfLatestToast(), a.findViewById(R.id.ll_videoconsult).isEnabled());
		assertFalse(a.findViewById(R.id.ll_quickquestion).isEnabled());
	}

	@Test
	public void loggedOutTheCallMenuAndTheQuestionOpenTheLoginScreen() throws Exception {
		UserUtil.userInfo = null; // this install has no user
		Activity a = open(listedDoctor("1"));
		assertTrue(a.findViewById(R.id.ll_videoconsult).isEnabled());
		click(a.findViewById(R.id.ll_quickquestion));
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		click(a.findViewById(R.id.ll_videoconsult));
		// The call menu is a PopupWindow, so it is found through the application's shadow rather
		// than the activity's.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		click(menu.getContentView().findViewById(R.id.ll_voice));
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static Activity open(JsonObject doctor) {
		// The doctor travels as its JSON text under the DOCTORYDETAIL_CONTENT key.
		return Robolectric.buildActivity(DoctoryDetailActivity.class,
				new Intent().putExtra("DOCTORYDETAIL_CONTENT", doctor.toString())).setup().get();
	}

	/** The doctor as /business/queryDoctorList gives it to the list. */
	private static JsonObject listedDoctor(String doctorId) throws Exception {
		// Reads page 1 of the list and matches doctorId as a string; a doctor who is not on that
		// page ends in the AssertionError below.
		try (InputStream in = new URL("http://server.example:8080/syapi/business/queryDoctorList?page=1").openStream()) {
			for (JsonElement d : JsonParser.parseString(new String(in.readAllBytes(), "UTF-8"))
					.getAsJsonObject().getAsJsonArray("data")) {
				if (d.getAsJsonObject().get("doctorId").getAsString().equals(doctorId)) {
					return d.getAsJsonObject();
				}
			}
		}
		throw new AssertionError("no doctor " + doctorId);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A tap, later than the app's double-click guard (800 ms). */
	private static void click(android.view.View v) throws InterruptedException {
		// Sleeps in real time before the tap; the idle after it lets popups and started activities
		// be recorded before they are read.
		Thread.sleep(850);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
