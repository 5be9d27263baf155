package cn.obvolor.authentication.server;

/*
 * Stand-in for the sign-in service's session interface (cn.obvolor.authentication.server.RealAuthManager),
 * which AuthManager.getInstance hands out; AuthService implements it. Return codes: 0 accepted, 1 not.
 * The result of authenticate comes later through the client's Messenger.
 */

public interface RealAuthManager {

	int setUserInfo(String userCenterUrl, String imei, String appKey, String account, String password,
			String productId, String appType);

	AuthenticateInfo getAuthenticateInfo();

	int authenticate(String token, String userCenterUrl, String imei, String appKey, String account,
			String password, String productId, String appType);

	void release();
}
