/*
 * Exercises the profile screen against the test server. The first test checks that a one-character
 * nickname is refused with a toast. It then saves a two-character nickname, the woman button and a
 * gallery photo cropped into the crop intent's output file. The head icon URL stored in
 * preferences must serve the same PNG bytes and match the passport's headUrl. The second test
 * recreates the screen after cropping and saves once with the upload URL on an unreachable port
 * and once with it restored. pickAndCrop answers the pick and crop requests through the shadow
 * activity, and click waits past the double-click guard before each tap.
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
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** Nickname, sex and a head photo (picked, cropped, uploaded) saved on the passport. */
@RunWith(RobolectricTestRunner.class)
public class ModifiedUserInfoActivityTest {
	@Test
	public void savesNicknameSexAndHeadPhoto() throws Exception {
		String phone = loggedInUser("abc123");
		ModifiedUserInfoActivity a = Robolectric.buildActivity(ModifiedUserInfoActivity.class).setup().get();
		EditText nick = a.findViewById(R.id.et_nickname);
		// A new account's nickname field starts out as its phone number.
		assertEquals(phone, nick.getText().toString()); // the account's nickname (a new account's is its phone)
		nick.setText("a"); // one character
		click(a, R.id.right_btn);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.nick_name_at_least_two)));
		nick.setText("张三");
		a.findViewById(R.id.btn_woman).performClick();

		pickAndCrop(a);

		click(a, R.id.right_btn);
		// The screen finishing is the sign that the save is complete, so the checks below run only
		// after it.
		waitFor(a::isFinishing);
		String url = NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_HEAD_ICON_URL, "");
		// Reading from the stored URL fetches the uploaded file, which must be the PNG that was
		// cropped in.
		try (var in = new URL(url).openStream()) {
			assertArrayEquals(PNG, in.readAllBytes());
		}
		JSONObject info = passportUser();
		assertEquals("张三", info.getString("nickname"));
		// The gender is stored as the localized label of the woman button.
		assertEquals(a.getString(R.string.woman), info.getString("gender"));
		assertEquals(url, info.getString("headUrl"));
	}

	@Test
	public void keepsTheCroppedPhotoAcrossARotationAndAFailedUpload() throws Exception {
		loggedInUser("abc123");
		ActivityController<ModifiedUserInfoActivity> screen = Robolectric.buildActivity(ModifiedUserInfoActivity.class).setup();
		pickAndCrop(screen.get());
		// recreate() destroys the screen and builds a new instance, and the rest of the test uses
		// that instance, so the crop made before has to carry over.
		ModifiedUserInfoActivity a = screen.recreate().get(); // the phone is turned

		DaoPreference pref = NetPhoneApplication.getPreference();
		String uploadUrl = pref.getKeyValue(PrefType.FILE_UPLOAD_SERVER_URL, "");
		// Port 9 on loopback refuses the connection; the original URL is kept so it can be
		// restored for the second save.
		pref.setKeyValue(PrefType.FILE_UPLOAD_SERVER_URL, "http://127.0.0.1:9/upload"); // the upload server is down
		// Clearing earlier toasts makes the wait below end on a toast from this save.
		ShadowToast.reset();
		click(a, R.id.right_btn);
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		// A failed upload must leave no head icon URL behind.
		assertEquals("", pref.getKeyValue(PrefType.USER_HEAD_ICON_URL, ""));

		pref.setKeyValue(PrefType.FILE_UPLOAD_SERVER_URL, uploadUrl); // up again: done once more
		// This second save reuses the earlier crop; no photo is picked again.
		click(a, R.id.right_btn);
		waitFor(a::isFinishing);
		String url = pref.getKeyValue(PrefType.USER_HEAD_ICON_URL, "");
		try (var in = new URL(url).openStream()) {
			assertArrayEquals(PNG, in.readAllBytes());
		}
		assertEquals(url, passportUser().getString("headUrl"));
	}

	/** The picture: picked from the gallery, then cropped into the file the crop intent names. */
	private static void pickAndCrop(Activity a) throws Exception {
		a.findViewById(R.id.bg_setting_user_icon_default).performClick();
		// The choice dialog's content view is searched recursively for the gallery entry by its
		// text.
		ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		clickText(menu, "从手机相册选择");
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File photo = new File(a.getCacheDir(), "photo.png");
		Files.write(photo.toPath(), PNG);
		// The pick request is answered with the file's Uri, and the screen responds by starting
		// the crop request read next.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request names its output file; the PNG is written there and the result intent
		// is left empty, so the screen can only take the picture from that file.
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), PNG);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	private static void click(Activity a, int id) throws Exception {
		waitFor(() -> true); // the screen takes in what was typed
		Thread.sleep(850); // later than the app's double-click guard
		a.findViewById(id).performClick();
		waitFor(() -> true);
	}

	/**
	 * Depth-first search: a matching TextView is clicked and ends the scan of its own group, while
	 * nested groups are searched in child order.
	 */
	private static void clickText(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) {
			if (g.getChildAt(i) instanceof TextView && text.equals(((TextView) g.getChildAt(i)).getText().toString())) {
				g.getChildAt(i).performClick();
				return;
			} else if (g.getChildAt(i) instanceof ViewGroup) {
				clickText((ViewGroup) g.getChildAt(i), text);
			}
		}
	}
}
