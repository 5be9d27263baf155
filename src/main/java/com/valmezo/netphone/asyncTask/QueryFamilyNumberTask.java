/*
 * Fetches the logged-in account's family numbers in doInBackground, using the stored access token
 * and video number, and converts the JSON array into FamilyNumberBean objects. The list is saved
 * through FamilyNumberDao before it is returned, and onPostExecute passes it to the listener. A
 * null return stands for every kind of failure.
 */
package com.valmezo.netphone.asyncTask;

import android.content.Context;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.bean.FamilyNumberBean;
import com.valmezo.netphone.commom.NetPhoneAsyncTask;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.FamilyNumberDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 从消息分享服务查询帐号的亲情号码，存入亲情号码表，结果交给侦听者
 */
public class QueryFamilyNumberTask extends NetPhoneAsyncTask<String, Void, List<FamilyNumberBean>> {

	public interface QueryTaskPostListener {
		void onQuerySuccess(List<FamilyNumberBean> familyDataListQuery);

		void onQueryFailure();
	}

	private Context context;
	private QueryTaskPostListener listener;

	public QueryFamilyNumberTask(Context context) {
		this.context = context;
	}

	public void setQueryTaskListener(QueryTaskPostListener listener) {
		this.listener = listener;
	}

	@Override
	protected List<FamilyNumberBean> doInBackground(String... args) {
		// The string arguments are not used; all inputs come from preferences.
		DaoPreference pref = NetPhoneApplication.getPreference();
		SyncResult result = new HttpUtils().sendSync(HttpMethod.POST, UrlConstant.getCommUrl(PrefType.KEY_MESSAGE_SHARE_URL),
				GetInterfaceParams.queryFamilyNumber("queryFamilyNumber", pref.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, ""),
						pref.getKeyValue(PrefType.LOGIN_NUBENUMBER, "")));
		if (!result.isOK()) {
			LogUtil.d("查询亲情号码失败:" + result.getResult());
			return null;
		}
		try {
			JSONObject resp = new JSONObject(result.getResult());
			// Both HTTP 200 and a JSON status of "0" are needed; anything else is logged and
			// reported as a failure.
			if (!"0".equals(resp.optString("status"))) {
				LogUtil.d("查询亲情号码失败:" + result.getResult());
				return null;
			}
			JSONArray array = resp.optJSONArray("familyNumbers");
			List<FamilyNumberBean> list = new ArrayList<FamilyNumberBean>();
			// A missing familyNumbers array yields an empty list, which still counts as success
			// and is still passed to the DAO; absent fields become "".
			for (int i = 0; array != null && i < array.length(); i++) {
				// getJSONObject throws for a non-object element, which fails the whole query
				// rather than skipping that element.
				JSONObject item = array.getJSONObject(i);
				FamilyNumberBean bean = new FamilyNumberBean();
				bean.setNubeNumber(item.optString("fnNubeNumber"));
				bean.setName(item.optString("nickName"));
				bean.setNumber(item.optString("fnPhone"));
				list.add(bean);
			}
			new FamilyNumberDao(context).replaceFamilyNumbers(list);
			return list;
		} catch (Exception e) {
			LogUtil.e("查询亲情号码异常", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<FamilyNumberBean> list) {
		// Without a listener the result is dropped, although the table was already updated.
		if (listener == null) {
			return;
		}
		if (list == null) {
			listener.onQueryFailure();
		} else {
			listener.onQuerySuccess(list);
		}
	}
}
