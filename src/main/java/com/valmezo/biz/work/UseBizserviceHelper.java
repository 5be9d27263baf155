/*
 * Static entry points that other code uses to drive the business service. One starts BizServices
 * directly. Three send action broadcasts (initial import, sync start and reset import) for a
 * receiver to act on. One reads a preference flag. The two import broadcasts carry key_attached_ui
 * set to true, asking for results to be shown in the UI.
 */
package com.valmezo.biz.work;

import android.content.Context;
import android.content.Intent;

import com.valmezo.biz.BizServices;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.utils.LogUtil;

/**
 * 使用业务服务(BizServices)的入口
 */
public class UseBizserviceHelper {

	/** 启动业务服务 */
	public static void startBizService(Context context) {
		context.startService(new Intent(context, BizServices.class));
		LogUtil.d("startService:BizServices");
	}

	/** 好友推荐窗口是否已经弹出过 */
	public static boolean isStartRecommendWindow(Context context) {
		// The flag defaults to "0" when unset; any other stored value counts as already shown.
		return !"0".equals(NetPhoneApplication.getPreference().getKeyValue(
				PrefType.KEY_FRIEND_RECOMMEND_IKNOW_IS_SHOWED, "0"));
	}

	/** 首次登录：导入本地联系人并同步，结果提示到界面 */
	public static void firstFindFriendAttachUi(Context context) {
		Intent intent = new Intent(BizConstant.LOGIN_INITIALIZE_ACTION);
		intent.putExtra("key_attached_ui", true);
		context.sendBroadcast(intent);
		LogUtil.d("sendBroadcast:BizConstant.LOGIN_INITIALIZE_ACTION");
	}

	/** 开始同步 */
	public static void startSyncService(Context context) {
		context.sendBroadcast(new Intent(BizConstant.SYNC_START_ACTION));
		LogUtil.d("sendBroadcast:BizConstant.SYNC_START_ACTION");
	}

	/** 重新导入本地联系人并同步，结果提示到界面（下拉刷新） */
	public static void findFeiendAttachUi(Context context) {
		Intent intent = new Intent(BizConstant.LOGIN_RESET_DATA_ACTION);
		intent.putExtra("key_attached_ui", true);
		context.sendBroadcast(intent);
		LogUtil.d("sendBroadcast:BizConstant.LOGIN_RESET_DATA_ACTION");
	}
}
