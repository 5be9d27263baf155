/*
 * Builds WeChat share messages through the injected IWXAPI and sends them either to a chat
 * (session) or to the moments timeline. Both public senders fill a WXMediaMessage and pass it to
 * send, which wraps it in a request and returns the result of sendReq. The two availability checks
 * simply forward to the API.
 */
package com.valmezo.netphone.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.valmezo.shouyiwang.R;

/**
 * 分享到微信：发给微信好友（会话）或朋友圈
 */
public class ShareToWXUtil {

	private Context context;
	private IWXAPI api;

	public ShareToWXUtil(Context context, IWXAPI api) {
		this.context = context;
		this.api = api;
	}

	public boolean isWXAppInstalled() {
		return api.isWXAppInstalled();
	}

	public boolean isWXAppSupportAPI() {
		return api.isWXAppSupportAPI();
	}

	/**
	 * 邀请文字（带自己的视讯号）
	 * @param isWX true：发给微信好友，false：发到朋友圈
	 */
	public boolean sendTextToWX(boolean isWX, String nubeNumber) {
		// The string resource is a format pattern, and nubeNumber fills its placeholder.
		String text = String.format(context.getString(R.string.invite_friend_sms_content), nubeNumber);
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		msg.description = text;
		return send("text", msg, isWX);
	}

	/**
	 * 分享网页
	 * @param isFriend true：发给微信好友，false：发到朋友圈
	 */
	public boolean sendWebPageToWX(boolean isFriend, String url, String title, String desc, Bitmap thumb) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = desc;
		if (thumb != null) {
			msg.setThumbImage(thumb);
		}
		return send("webpage", msg, isFriend);
	}

	private boolean send(String type, WXMediaMessage msg, boolean toFriend) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the type tag followed by the current millisecond, for example
		// "webpage" plus the time, so requests sent in different milliseconds get different ids.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		// true picks the chat scene and false the timeline.
		req.scene = toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		return api.sendReq(req);
	}
}
