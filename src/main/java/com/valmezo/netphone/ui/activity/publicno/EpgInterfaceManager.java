/*
 * Wraps each V-channel call in one object. An interface method calls set to store the interface
 * name and a fresh params object, and getUrlString joins the service address with that name. run
 * posts both with a 20-second timeout and reports through finish. run copies the name and URL and
 * serializes params before sending, so a later setter call does not change a request already sent.
 * finish clears the wait dialog, logs, shows a failure toast when allowed and calls the listener.
 * getShareUrl and getCommentFragUrl build web links separately, with URL-encoded query values.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.RequestCallBack;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.view.CommonWaitDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * V频道（公众号）EPG 接口：每个接口的地址是 V频道服务地址（KEY_V_CHANNEL_URL）/接口名，请求为
 * POST service=接口名&params=JSON。先用一个接口方法设好接口和参数，再 run() 在后台发出，结果在主线程交给
 * EpgInterfaceListener：state.rc 为 0 时成功，result 为整个应答；否则失败，result 为 rc（如内容过期 -99）
 * 或出错的描述。
 */
public class EpgInterfaceManager {

	/**
	 * _interfaceName is the name captured when run started, not the one current when the reply
	 * arrives.
	 */
	public interface EpgInterfaceListener {
		void onResult(String _interfaceName, boolean isSuccess, String result);
	}

	private final Context context;
	private final EpgInterfaceListener listener;
	private String interfaceName = "";
	private JSONObject params = new JSONObject();
	/**
	 * By default failures show a toast and no wait dialog appears.
	 */
	private boolean showToast = true;
	private boolean showWaitDialog = false;
	private String waitMsg = "";
	/**
	 * Holds the last dialog created by run, which finish and setShowWaitDailog act on.
	 */
	private CommonWaitDialog waitDialog = null;

	public EpgInterfaceManager(Context context, EpgInterfaceListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** 失败时是否提示 */
	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}

	/** 请求时是否显示等待框；设为 false 时关闭正在显示的等待框 */
	public void setShowWaitDailog(boolean show, String msg) {
		showWaitDialog = show;
		waitMsg = msg;
		if (!show && waitDialog != null) {
			waitDialog.clearAnimation();
		}
	}

	/** 当前接口的地址 */
	public String getUrlString() {
		// interfaceName is empty until a setter has run, and run fails without sending when this
		// URL is empty.
		return UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_V_CHANNEL_URL, interfaceName);
	}

	/**
	 * Each interface method only prepares the request, and nothing is sent until run. Keys and
	 * values are passed to set as alternating pairs.
	 */
	public void getSubScribePublicNo(String nubeNumber, int pageIndex, int pageSize) {
		set("getsubscribepublicno", "nubenumber", nubeNumber, "pageindex", pageIndex, "pagesize", pageSize);
	}

	public void getRecommendPublicNo(int pageIndex, int pageSize) {
		set("getrecommendpublicno", "pageindex", pageIndex, "pagesize", pageSize);
	}

	public void searchPublicNo(String keyword, int pageIndex, int pageSize) {
		set("searchpublicno", "keyword", keyword, "pageindex", pageIndex, "pagesize", pageSize);
	}

	/**
	 * The ids go out as a JSON array of numbers, so {1, 2} becomes [1,2].
	 */
	public void subScribePublicNo(int[] publicNoIds, String nubeNumber) {
		set("subscribepublicno", "publicnoids", ids(publicNoIds), "nubenumber", nubeNumber);
	}

	public void cancelSubScribePublicNo(int[] publicNoIds, String nubeNumber) {
		set("cancelsubscribepublicno", "publicnoids", ids(publicNoIds), "nubenumber", nubeNumber);
	}

	public void getPublicNoDetails(String publicNoId, String nubeNumber) {
		set("getpublicnodetails", "publicnoid", publicNoId, "nubenumber", nubeNumber);
	}

	/** 公众号的栏目及各栏目的预览内容 */
	public void getPreviewContents(int publicNoId) {
		set("getpreviewcontents", "publicnoid", publicNoId);
	}

	/** 栏目 parentId 的子栏目 */
	public void getCatalogs(String parentId) {
		set("getcatalogs", "parentid", parentId);
	}

	/** 栏目 catalogId（含子栏目）的内容 */
	public void getContents(String catalogId, int pageIndex, int pageSize) {
		set("getcontents", "catalogid", catalogId, "pageindex", pageIndex, "pagesize", pageSize);
	}

	public void getContentDetails(String contentId) {
		set("getcontentdetails", "contentid", contentId);
	}

	public void getFeaturedContent(int publicNoId, int pageIndex, int pageSize) {
		set("getfeaturedcontent", "publicnoid", publicNoId, "pageindex", pageIndex, "pagesize", pageSize);
	}

	public void searchContents(int publicNoId, String keyword, int pageIndex, int pageSize) {
		set("searchcontents", "publicnoid", publicNoId, "keyword", keyword, "pageindex", pageIndex, "pagesize",
				pageSize);
	}

	/** 内容的分享网页地址 */
	public static String getShareUrl(String publicNo, String contentId) {
		String base = UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_V_CHANNEL_CONT_SHARE_URL);
		// An empty base gives an empty link. Each value is URL-encoded with null treated as empty,
		// so contentId "a b" becomes "a+b".
		return TextUtils.isEmpty(base) ? "" : base + "?publicno=" + encode(publicNo) + "&contentid=" + encode(contentId);
	}

	/** 内容的评论网页地址，带评论人的名字和头像 */
	public static String getCommentFragUrl(String contentId, String name, String headUrl) {
		String base = UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_V_CHANNEL_CMT_FRAG_URL);
		return TextUtils.isEmpty(base) ? "" : base + "?contentid=" + encode(contentId) + "&nickname=" + encode(name)
				+ "&headurl=" + encode(headUrl);
	}

	/** 发出请求；没有网络或没有V频道地址时直接失败 */
	public void run() {
		// These are copied to locals so the callback reports the interface this run sent, even if
		// a setter runs before the reply.
		final String name = interfaceName;
		final String url = getUrlString();
		if (!NetWorkUtil.isNetworkConnected(context)) {
			String msg = context.getString(R.string.no_network_connect);
			// On a network failure the result and the toast carry the same text.
			finish(name, false, msg, msg);
			return;
		}
		if (TextUtils.isEmpty(url)) {
			finish(name, false, "V频道地址未获取", "V频道地址未获取");
			return;
		}
		if (showWaitDialog) {
			waitDialog = new CommonWaitDialog(context, waitMsg);
		}
		RequestParams body = new RequestParams();
		body.addBodyParameter("service", name);
		// params is serialized at send time.
		body.addBodyParameter("params", params.toString());
		new HttpUtils().configTimeout(20 * 1000).send(HttpMethod.POST, url, body, new RequestCallBack<String>() {
			@Override
			public void onSuccess(String reply) {
				try {
					JSONObject resp = new JSONObject(reply);
					JSONObject state = resp.optJSONObject("state");
					// A missing state or rc counts as -1, and only rc 0 is success.
					// {"state":{"rc":-99,"msg":"m"}} reports false with result "-99" and toast
					// "m".
					int rc = state == null ? -1 : state.optInt("rc", -1);
					// On success the listener gets the reply as re-serialized by JSONObject, not
					// the raw text.
					finish(name, rc == 0, rc == 0 ? resp.toString() : String.valueOf(rc),
							state == null ? "" : state.optString("msg"));
				} catch (JSONException e) {
					// A reply that is not JSON goes through the same path as a network failure.
					onFailure(e, reply);
				}
			}

			@Override
			public void onFailure(Throwable error, String msg) {
				LogUtil.e(name + " 请求失败", error);
				String text = context.getString(R.string.meeting_network_error);
				finish(name, false, text, text);
			}
		});
	}

	private void finish(String name, boolean isSuccess, String result, String toast) {
		// Every outcome of run reaches this method, including the early returns, so the dialog is
		// cleared and the listener called on each path.
		if (waitDialog != null) {
			waitDialog.clearAnimation();
		}
		LogUtil.d(name + " isSuccess=" + isSuccess + " " + toast);
		// A toast appears only on failure, only when showToast is on and only for non-empty text.
		// Success never shows one.
		if (!isSuccess && showToast && !TextUtils.isEmpty(toast)) {
			Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
		}
		listener.onResult(name, isSuccess, result);
	}

	private void set(String name, Object... keyValues) {
		interfaceName = name;
		params = new JSONObject();
		try {
			// Reads keys and values in pairs and drops a trailing key with no value, so ("a", 1,
			// "b") stores only a=1.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				// A put error is logged and ends the loop, leaving the pairs already added in
				// params.
				params.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			LogUtil.e("参数出错", e);
		}
	}

	private static JSONArray ids(int[] ids) {
		JSONArray array = new JSONArray();
		for (int id : ids) {
			array.put(id);
		}
		return array;
	}

	private static String encode(String s) {
		try {
			// Encodes as UTF-8 with null as empty, and returns empty if encoding throws.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
