package com.valmezo.biz.work;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.shouyiwang.utils.LogUtil;

/**
 * 将关联设备（t_device）同步到联系人表，已是好友的设备不再插入
 */
public class HouseKeepingUpdateWork implements Runnable {

	/** 运行状态：未开始、运行中、结束 */
	private static final int STATUS_PREPARE = 0;
	private static final int STATUS_RUNNING = 1;
	private static final int STATUS_FINISH = 2;

	private Context context;
	private int actionType;
	private volatile int status = STATUS_PREPARE;
	private volatile boolean finish = false;

	public HouseKeepingUpdateWork(Context context, int actionType) {
		this.context = context;
		this.actionType = actionType;
	}

	public int getStatus() {
		return status;
	}

	/** 置为true时，未开始的同步不再运行，运行中的同步在下一条记录前结束 */
	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	@Override
	public void run() {
		if (finish) {
			status = STATUS_FINISH;
			return;
		}
		status = STATUS_RUNNING;
		LogUtil.d("关联设备同步到联系人表开始, actionType:" + actionType);
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ProviderConstant.NETPHONE_DEVICE_URI,
					new String[] { "nubeNum", "nickName", "headUrl", "sex" }, null, null, null);
			while (cursor != null && !finish && cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put("nubeNumber", cursor.getString(0));
				values.put("nickname", cursor.getString(1));
				values.put("headUrl", cursor.getString(2));
				values.put("sex", cursor.getInt(3));
				context.getContentResolver().insert(
						Uri.withAppendedPath(ProviderConstant.NETPHONE_URI, "INSERT_GALNEFEN_LINKMAN"), values);
			}
		} catch (Exception e) {
			LogUtil.e("关联设备同步到联系人表异常", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			status = STATUS_FINISH;
		}
	}
}
