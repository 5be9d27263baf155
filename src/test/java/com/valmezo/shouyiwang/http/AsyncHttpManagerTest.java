package com.valmezo.shouyiwang.http;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmezo.shouyiwang.http.request.DoctorDetailRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import serverstandin.AppServer;

/** Every job's server answers come through AsyncHttpManager onto the main thread. */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpManagerTest {

	@Test
	public void anAnswerReachesItsHandlerThoughMemoryIsCollectedBeforeTheMainThreadTakesIt() throws Exception {
		AppServer.start(8080);
		final StringBuilder answer = new StringBuilder();
		DoctorDetailRequest request = new DoctorDetailRequest();
		request.setDoctorId("4");
		APIClient.queryDoctorDetail(request, new BaseAsyncHttpResponseHandler() { // held by nothing of the caller's
			@Override
			public void onSuccess(int statusCode, String content) {
				answer.append(content);
			}
		});
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 1500 && main.isIdle(); i++) {
			Thread.sleep(20); // until the request's messages wait on the main thread
		}
		Thread.sleep(1000); // the answer's too
		System.gc();
		for (int i = 0; i < 1500 && answer.length() == 0; i++) {
			main.idle();
			Thread.sleep(20);
		}
		assertTrue(answer.toString().contains("\"doctorId\":\"4\""));
	}
}
