/*
 * Keeps the current user in the static userInfo cache, loaded from the user table through
 * UserDAOImpl, and decides from it whether someone is logged in. initUserInfo is the central step:
 * it reloads the cache and, for a logged-in user, copies the credentials into the netphone
 * preferences. hasLogin, saveUserInfo and the logout methods all route through it or through
 * netphoneLogin.
 */
package com.valmezo.shouyiwang;

import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.dao.UserDAOImpl;
import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.shouyiwang.utils.BroadCastUtils;
import com.valmezo.shouyiwang.utils.CommonUtil;

import java.util.List;

public class UserUtil {
	public static UserInfo userInfo;

	public static String getUid() {
		return hasLogin() ? userInfo.getUserId() : null;
	}

	/**
	 * getter and setter
	 */
	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfo user) {
		userInfo = user;
	}

	public static boolean hasLogin() {
		// The cache is used as is only when it shows a logged-in user; a null cache, a true
		// isToken or an islogin of "0" triggers a fresh database read, so a login saved elsewhere
		// is picked up.
		return ((userInfo == null) || (userInfo.isToken()) || ("0"
				.equals(userInfo.getIslogin()))) ? initUserInfo() : true;
	}

	/**
	 * 保存登录成功后的用户信息
	 */
	public static void saveUserInfo() {
		try {
			if (UserDAOImpl.isExists(userInfo.getPhone())) {
				UserDAOImpl.updateUser(userInfo);
			} else {
				// A phone not yet stored goes through deleteUser before the insert; the stored row
				// is then read back by initUserInfo even if saving threw.
				UserDAOImpl.deleteUser();
				UserDAOImpl.insertUser(userInfo);
			}
		} catch (Exception e) {
		}
		initUserInfo();
	}

	public static String dealAuthList(List<Integer> authList) {
		if ((authList != null) && (authList.size() > 0)) {

			StringBuilder sb = new StringBuilder();
			// Every id is wrapped in commas: [3, 7] gives ",3,7,", so a search for ",7," matches 7
			// and not 17.
			sb.append(',');
			for (int auth : authList) {
				sb.append(auth).append(',');
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * 用户信息-->获取用户信息
	 * 
	 * @return 用户是否处于登录状态
	 */
	public static boolean initUserInfo() {
		userInfo = UserDAOImpl.getUser();
		// The result of getUser is dereferenced directly, so it must not be null.
		if (userInfo.getIslogin() == null) { // 未保存过用户（新安装）：未登录
			userInfo.setIslogin("0");
		}
		// A true isToken counts as logged out, just like islogin "0"; islogin is trimmed, so " 0"
		// also means logged out.
		if (userInfo.isToken()
				|| "0".equals(userInfo.getIslogin().trim())) {
			return false;
		} else {
			netphoneLogin(userInfo);
			return true;
		}
	}

	/** The netphone screens' login keys: the user's call number, password as kept (MD5), token, phone, nickname; none: empty; a new number switches the netphone database. */
	private static void netphoneLogin(UserInfo user) {
		DaoPreference pre = NetPhoneApplication.getPreference();
		pre.setKeyValue(PrefType.LOGIN_NUBENUMBER, user == null ? "" : user.getVideoNum());
		pre.setKeyValue(PrefType.LOGIN_PASSWORD, user == null ? "" : user.getPassword());
		pre.setKeyValue(PrefType.LOGIN_ACCESSTOKENID, user == null ? "" : user.getUserToken());
		pre.setKeyValue(PrefType.LOGIN_MOBILE, user == null ? "" : user.getPhone());
		pre.setKeyValue(PrefType.USER_NICKNAME, user == null ? "" : user.getName());
		// Another account: its own netphone database (NetPhoneIpProviderSYW.checkProvider); a switch not
		// yet made stays flagged.
		if (user != null && "1".equals(CommonUtil.testChangeLoginNumber(user.getVideoNum()))) {
			pre.setKeyValue(PrefType.LOGIN_NUMBER_CHANGE, "1");
			pre.setKeyValue(PrefType.BEFORE_LOGIN_NUMBER, user.getVideoNum());
		}
	}

	public static void logout() {
		if (UserDAOImpl.isExists(userInfo.getPhone())) {
			userInfo.setIslogin("0");
			UserDAOImpl.updateUser(userInfo);
		}
		userInfo = null;
		netphoneLogin(null);
		BroadCastUtils.sendOrderedBroadcast(NetPhoneApplication.getContext(),
				"OPENFIRE_ACTION_UPDATE");
	}

	public static void forceLogout() {
		if (UserDAOImpl.isExists(userInfo.getPhone())) {
			userInfo.setIslogin("0");
			UserDAOImpl.updateUser(userInfo);
		}
		// setSDKOff runs while userInfo is still set and may reload it; clearing the cache and the
		// netphone keys afterwards leaves both empty.
		NetPhoneApplication.setSDKOff();
		userInfo = null;
		netphoneLogin(null);
	}

}
