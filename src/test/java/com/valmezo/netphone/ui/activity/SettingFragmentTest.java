/*
 * Drives the settings fragment inside a bare FragmentActivity for a freshly logged-in account.
 * Data goes from the fragment's dialogs into activities it starts for a result, and the test feeds
 * each reply back with receiveResult. At the end it reads what was saved from the head-URL
 * preference and from passportUser. Both tests tap through the click helper, which spaces each tap
 * and lets pending work settle around it.
 */
package com.valmezo.netphone.ui.activity;

import static com.valmezo.netphone.NpTest.loggedInUser;
import static com.valmezo.netphone.NpTest.PNG;
import static com.valmezo.netphone.NpTest.passportUser;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.activity.ClipPictureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** The older 'me' tab, hosted as Android would: the passport's user info, nickname and sex, head photo. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
	@Test
	public void showsAndSavesTheUserOnThePassport() throws Exception {
		// loggedInUser returns the new account's phone, which the fragment is expected to show as
		// the nickname before any edit.
		String phone = loggedInUser("abc123");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commit() is asynchronous, so the fragment's views only exist later; that is why they are
		// reached through waitFor instead of findViewById right away.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingFragment()).commit();
		TextView name = waitFor(() -> host.findViewById(R.id.tv_user_name));
		waitFor(() -> name.getText().toString().equals(phone)); // the passport's nickname of a new account

		click(host, R.id.iv_user_modify_info);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_nickname)).setText("");
		click(d, R.id.btn_confirm);
		// Confirming an empty nickname is refused with the nick_name_not_empty toast, and the
		// valid edit is then made in a dialog opened again.
		assertTrue(ShadowToast.showedToast(host.getString(R.string.nick_name_not_empty)));
		click(host, R.id.iv_user_modify_info);
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_nickname)).setText("李四");
		d.findViewById(R.id.btn_woman).performClick();
		click(d, R.id.btn_confirm);
		// The new name appears only after the save completes, so the test polls for it instead of
		// asserting at once.
		waitFor(() -> name.getText().toString().equals("李四"));

		click(host, R.id.bg_setting_user_icon_default);
		click(ShadowDialog.getLatestDialog(), R.id.button2); // from the album
		// The album choice makes the fragment start an activity for a result; the shadow records
		// that intent instead of launching anything.
		IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
		// A real PNG file in the cache dir is returned as a file Uri, so the fragment gets a
		// picture with a path on disk.
		File photo = new File(host.getCacheDir(), "photo.png");
		Files.write(photo.toPath(), PNG);
		shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Handling the pick result makes the fragment start a second activity for a result, which
		// here opens ClipPictureActivity.
		IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
		// The crop screen is built from the exact intent the fragment sent, so it reads the same
		// extras the fragment put in.
		ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class, crop.intent).setup().get();
		clip.findViewById(R.id.lt_difine).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		// The shadow does not pass the crop screen's result back, so the test hands RESULT_OK to
		// the host itself with an empty intent.
		shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// The upload runs in the background and the preference stays empty until it ends; the
		// lambda returns null while empty, so waitFor keeps polling.
		String url = waitFor(() -> {
			String u = NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_HEAD_ICON_URL, "");
			return u.isEmpty() ? null : u;
		});
		try (var in = new URL(url).openStream()) {
			assertTrue(in.readAllBytes().length > 0); // the cropped JPEG
		}
		// The account as passportUser returns it must carry all three edits, so the checks cover
		// the saved account, not only the screen.
		JSONObject info = passportUser();
		assertEquals("李四", info.getString("nickname"));
		// The gender is stored as the text of the woman string resource, not as a code.
		assertEquals(host.getString(R.string.woman), info.getString("gender"));
		assertEquals(url, info.getString("headUrl"));
	}

	@Test
	public void picksAnAlbumPictureThatHasNoFilePath() throws Exception {
		loggedInUser("abc123");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingFragment()).commit();
		waitFor(() -> host.findViewById(R.id.bg_setting_user_icon_default));
		click(host, R.id.bg_setting_user_icon_default);
		click(ShadowDialog.getLatestDialog(), R.id.button2); // from the album
		IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
		Uri picked = Uri.parse("content://media/picker/0/1000"); // a picker's Uri: no file path behind it
		// registerInputStream makes the shadow content resolver serve the PNG bytes for this Uri;
		// nothing is written to disk for it.
		shadowOf(host.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PNG));
		shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
		File original = new File(crop.intent.getStringExtra("image_path_original"));
		assertArrayEquals(PNG, Files.readAllBytes(original.toPath())); // the crop screen reads the picture
	}

	/**
	 * Waits for pending work, sleeps 850 ms, clicks the view with that id in a Dialog or else an
	 * Activity, then waits again so the caller sees the click's effects. Any other object is cast
	 * to Activity and throws ClassCastException.
	 */
	private static void click(Object where, int id) throws Exception {
		waitFor(() -> true);
		Thread.sleep(850); // later than the app's double-click guard
		(where instanceof Dialog ? ((Dialog) where).findViewById(id) : ((Activity) where).findViewById(id)).performClick();
		waitFor(() -> true);
	}
}
