package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's WXAPIFactory: makes the IWXAPI stand-in. WeChat counts as installed
// when the package manager knows its package (com.tencent.mm); a share request is handed to that
// package as an ACTION_SEND intent carrying the message (title, description, text or web page URL)
// and the scene (0 chat, 1 moments).

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	static final String WX_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled() || !(req instanceof SendMessageToWX.Req)) {
					return false;
				}
				SendMessageToWX.Req r = (SendMessageToWX.Req) req;
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WX_PACKAGE)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setType("text/plain");
				intent.putExtra("transaction", r.transaction);
				intent.putExtra("scene", r.scene);
				intent.putExtra("title", r.message.title);
				intent.putExtra("description", r.message.description);
				if (r.message.mediaObject instanceof WXTextObject) {
					intent.putExtra(Intent.EXTRA_TEXT, ((WXTextObject) r.message.mediaObject).text);
				} else if (r.message.mediaObject instanceof WXWebpageObject) {
					intent.putExtra(Intent.EXTRA_TEXT, ((WXWebpageObject) r.message.mediaObject).webpageUrl);
				}
				context.startActivity(intent);
				return true;
			}
		};
	}
}
