package cn.obvolor.authentication.server;

/*
 * Stand-in for the sign-in service that AuthenticationAgent binds (action
 * android.intent.action.AuthenticationService, declared in the app's manifest). It grants nothing by
 * itself: each authenticate asks the user centre whose URL the client gave (authorize, through
 * cn.obvolor.datacenter.usercenter.Authorize) with the account and the password's MD5, and answers
 * through the client's Messenger: what 0 with the AuthenticateInfo ("authinfo") of the account, or
 * what 1 with the user centre's status and message (status 1 when it could not be asked).
 */

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.enterprisecenter.data.Users;
import cn.obvolor.datacenter.usercenter.Authorize;

public class AuthService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new AuthManager.Stub() {
			@Override
			public RealAuthManager getInstance(Bundle bundle) {
				return new Session((Messenger) bundle.getParcelable("messenger"));
			}
		};
	}

	/** One client's sign-in: the user info it set and the last answer it got. */
	private static class Session implements RealAuthManager {
		private final Messenger client;
		private String userCenterUrl, imei, account, password, productId;
		private AuthenticateInfo info;

		Session(Messenger client) {
			this.client = client;
		}

		@Override
		public synchronized int setUserInfo(String userCenterUrl, String imei, String appKey, String account,
				String password, String productId, String appType) {
			this.userCenterUrl = userCenterUrl;
			this.imei = imei;
			this.account = account;
			this.password = password;
			this.productId = productId;
			return 0;
		}

		@Override
		public synchronized AuthenticateInfo getAuthenticateInfo() {
			return info;
		}

		@Override
		public synchronized int authenticate(String token, String userCenterUrl, String imei, String appKey,
				final String account, String password, String productId, String appType) {
			final String url = userCenterUrl != null ? userCenterUrl : this.userCenterUrl;
			final String user = account != null ? account : this.account;
			final String pwd = password != null ? password : this.password;
			final String serial = imei != null ? imei : this.imei;
			final String product = productId != null ? productId : this.productId;
			if (url == null || user == null || pwd == null) {
				return 1;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					answer(authorize(url, user, pwd, serial, product));
				}
			}).start();
			return 0;
		}

		private static Users authorize(String url, String account, String password, String imei, String productId) {
			try {
				synchronized (ConstConfig.class) {
					ConstConfig.setUserCenterUrl(url);
					return new Authorize() {
					}.authorizeSync(account, password, imei, productId);
				}
			} catch (RuntimeException e) {
				return null;
			}
		}

		private void answer(Users u) {
			Message msg = Message.obtain();
			AuthenticateInfo a;
			if (u != null && u.status == 0) {
				a = new AuthenticateInfo(0, u.message, u.nubeNumber, u.mobile, u.nickName, u.accessToken, u.uid,
						u.appType);
				synchronized (this) {
					info = a;
				}
				msg.what = 0;
			} else {
				a = new AuthenticateInfo(u == null ? 1 : u.status, u == null ? "user centre not reached" : u.message,
						null, null, null, null, null, null);
				msg.what = 1;
			}
			Bundle data = new Bundle();
			data.putParcelable("authinfo", a);
			msg.setData(data);
			try {
				client.send(msg);
			} catch (Exception e) {
				// the client is gone
			}
		}

		@Override
		public synchronized void release() {
			info = null;
		}
	}
}
