/*
 * Bridges two push SDKs, Tencent XG (XIN_GE) and Xiaomi MiPush (XIAO_MI), chosen by an int
 * platform code passed into each call. Registration, unregistration and token lookup go to the
 * matching SDK, and an unknown code does nothing. Receivers pass raw SDK objects to
 * dealPushMessage or dealNotifactionPushMessage. Those methods copy the fields into a CMessage,
 * keep it as the latest message and give it to the listener. Registration tokens arrive through
 * getPushToken and reach the listener through binderServce.
 */
package com.tornelio.push;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class CPushClient {
	private Context context;
	public static final int XIN_GE = 1;
	public static final int XIAO_MI = 2;
	private int plaftformTpye;
	private String deviceId;
	private CMessage message;
	/**
	 * This field is static, so a listener set on any instance gets the messages and tokens from
	 * every CPushClient, including the clients the receivers hold.
	 */
	private static onMessageListerner listerner;

	public void setOnMessageListerner(onMessageListerner listerner) {
		CPushClient.listerner = listerner;
	}

	/**
	 * The message is stored even when no listener is set, so getMessage can still return it later.
	 */
	public void setMessage(CMessage message) {
		this.message = message;
		if (listerner != null) {
			listerner.getOnMessageFromPush(message);
		}
	}

	public CPushClient(Context context, int plaftformTpye) {
		super();
		this.context = context;
		this.plaftformTpye = plaftformTpye;
	}

	public CPushClient(int plaftformTpye) {
		super();
		this.plaftformTpye = plaftformTpye;
	}

	/*
	 * 获取最近一条推送信息
	 */
	public CMessage getMessage() {
		return message;
	}

	/*
	 * 注册推送通道
	 */
	public void registerPush(Context context, String appID, String appKey,
			int plaftformTpye) {
		// Codes other than XIN_GE and XIAO_MI match no case, so nothing is registered; appID and
		// appKey are used only for XIAO_MI.
		switch (plaftformTpye) {
		case XIN_GE:
			XGPushManager.registerPush(context);
			break;
		case XIAO_MI:
			MiPushClient.registerPush(context, appID, appKey);
			break;
		}
	}

	/*
	 * 解除通道注册
	 */
	public void unRegisterPush(Context context, int plaftformTpye) {
		switch (plaftformTpye) {
		case XIN_GE:
			XGPushManager.unregisterPush(context);
			break;
		case XIAO_MI:
			MiPushClient.unregisterPush(context);
			break;

		}
	}

	/*
	 * 处理推送信息
	 */
	public void dealPushMessage(Object object, int plaftformTpye) {
		// The object must be of the chosen platform's type or the cast throws ClassCastException;
		// a null object passes the cast and yields an empty CMessage.
		switch (plaftformTpye) {
		case XIN_GE:
			XGPushTextMessage xMessage = (XGPushTextMessage) object;
			paseXGPushMesage(xMessage);
			break;
		case XIAO_MI:
			MiPushMessage mMessage = (MiPushMessage) object;
			pasePushMesage(mMessage);
			break;
		}
	}

	/*
	 * 解析信鸽推送信息
	 */
	private void paseXGPushMesage(XGPushTextMessage xMessage) {
		CMessage cMessage = new CMessage();
		// A null input still produces an empty CMessage with no platform type and passes it to
		// setMessage.
		if (xMessage != null) {
			cMessage.setTitle(xMessage.getTitle());
			cMessage.setContent(xMessage.getContent());
			cMessage.setPatfromTpye(XIN_GE);
		}
		this.setMessage(cMessage);
	}

	/*
	 * 解析小米推送信息
	 */

	private void pasePushMesage(MiPushMessage mMessage) {
		CMessage cMessage = new CMessage();
		if (mMessage != null) {
			cMessage.setTitle(mMessage.getTitle());
			cMessage.setContent(mMessage.getContent());
			cMessage.setDescription(mMessage.getDescription());
			cMessage.setAlias(mMessage.getAlias());
			cMessage.setPatfromTpye(XIAO_MI);
		}
		this.setMessage(cMessage);
	}

	/*
	 * 处理推送通道的通知栏信息
	 */
	public void dealNotifactionPushMessage(Object object, int plaftformTpye) {
		// Only XIN_GE is handled here; any other code ignores the object.
		switch (plaftformTpye) {
		case XIN_GE:
			// A clicked result is converted inline, and the break inside the if leaves the switch;
			// any other object is cast as a shown result.
			if (object instanceof XGPushClickedResult) {
				XGPushClickedResult clicked = (XGPushClickedResult) object;
				CMessage cMessage = new CMessage();
				cMessage.setTitle(clicked.getTitle());
				cMessage.setContent(clicked.getContent());
				cMessage.setPatfromTpye(XIN_GE);
				this.setMessage(cMessage);
				break;
			}
			XGPushShowedResult xgMessage = (XGPushShowedResult) object;
			paseXGpush(xgMessage);
			break;
		}
	}

	/*
	 * 解析信鸽通知栏信息
	 */

	private void paseXGpush(XGPushShowedResult xgMessage) {
		CMessage cMessage = new CMessage();
		if (xgMessage != null) {
			cMessage.setTitle(xgMessage.getTitle());
			cMessage.setContent(xgMessage.getContent());
			cMessage.setPatfromTpye(XIN_GE);
		}
		this.setMessage(cMessage);
	}




	/*
	 * 获取推送token
	 */
	public String getToken(Context context, int plaftformTpye) {
		// For an unknown code deviceId is not updated, so the previously cached token is returned,
		// or null if none was cached.
		switch (plaftformTpye) {
		case XIN_GE:
			deviceId = XGPushConfig.getToken(context);
			break;
		case XIAO_MI:
			deviceId = MiPushClient.getRegId(context);
			break;
		}
		return deviceId;
	}
	
	/*
	 * 
	 * 保存token并通知监听者
	 */

	public void getPushToken(String mRegId, int plaftformTpye) {
		switch (plaftformTpye) {
		case XIN_GE:
			deviceId = mRegId;
			break;
		case XIAO_MI:
			deviceId = mRegId;
			break;
		}
		// A null or empty token is stored but never reported to the listener.
		if (!TextUtils.isEmpty(deviceId) && listerner != null) {
			listerner.binderServce(deviceId);
		}
	}

	public interface onMessageListerner {

		void getOnMessageFromPush(CMessage message);

		void binderServce(String deviceId);
	}
}
