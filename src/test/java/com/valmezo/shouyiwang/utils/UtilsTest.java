/*
 * Checks two utilities through Robolectric shadows. First, a push notification must be posted
 * under the id NotificationUtil hands out and be removed by cancelNotifacation. Second,
 * SharedPreferencesUtils must keep only the doctor saved last. Both tests read state back through
 * the shadow NotificationManager or the saved JSON, not through the utilities' fields.
 */
package com.valmezo.shouyiwang.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.data.DoctorsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/** 推送消息的通知按给定的id发出，回到主界面时按同一id清除 */
	@Test
	public void pushNoticeUsesItsIdAndIsCleared() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Flag 0 and an empty intent are enough, since only the notification's id is checked.
		PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
		int id = NotificationUtil.getNewMessageId();
		NotificationUtil.notifyStatus(app, id, "兽医网", "医生已下线", pi, R.drawable.notifycation_id);
		assertNotNull(nm.getNotification(id));
		// Both asserts can pass only if the new id is not 0. Nothing is posted under 0.
		assertNull(nm.getNotification(0));
		NotificationUtil.cancelNotifacation();
		assertNull(nm.getNotification(id));
	}

	/** 只保存最近一个医生 */
	@Test
	public void savedDoctorIsTheLastOne() {
		Context app = RuntimeEnvironment.getApplication();
		Gson gson = new Gson();
		SharedPreferencesUtils.saveDoctor(app, gson.fromJson("{\"doctorId\":\"11\",\"name\":\"王医生\"}", DoctorsData.class));
		SharedPreferencesUtils.saveDoctor(app, gson.fromJson("{\"doctorId\":\"12\",\"name\":\"李医生\"}", DoctorsData.class));
		// getSaveDoctor returns JSON, parsed back to show that doctor 12, saved second, replaced
		// 11.
		DoctorsData saved = gson.fromJson(SharedPreferencesUtils.getSaveDoctor(app), DoctorsData.class);
		assertEquals("12", saved.getDoctorId());
	}
}
