/*
 * Runnable that reads local address-book entries through NetPhoneDao, normalises each number and
 * collects a list without duplicates. Progress reaches the given Handler as IMPORT_STATUS_MESSAGE
 * messages whose obj is the status code. The finished list goes to the DoPostImport callback
 * together with the isAttached flag.
 */
package com.valmezo.biz.work;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valmezo.biz.BizServices;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.dao.NetPhoneDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入本地（系统通讯录）联系人的号码，完成后回调，由回调发起同步
 */
public class DataImportWork implements Runnable {

	/** 导入状态：准备、进行中、结束 */
	private static final int PREPARE_STATUS = 0;
	private static final int OPERATION_STATUS = 1;
	private static final int FINISH_STATUS = 2;

	public interface DoPostImport {
		void reponseResult(List<String> list, Boolean mark);
	}

	private Handler myHandler;
	private NetPhoneDao dao;
	private boolean isAttached = false;
	private DoPostImport doPostImport = null;

	public DataImportWork(Context context, Handler handler) {
		this.myHandler = handler;
		this.dao = new NetPhoneDaoImpl(context);
	}

	/**
	 * @param isAttached 结果是否提示到界面
	 */
	public DataImportWork(Context context, Handler handler, boolean isAttached) {
		this(context, handler);
		this.isAttached = isAttached;
	}

	public void setdoPostImport(DoPostImport doPostImport) {
		this.doPostImport = doPostImport;
	}

	@Override
	public void run() {
		// The prepare and operation statuses are both posted before any work starts, so the
		// receiver sees them back to back.
		publishStatus(PREPARE_STATUS);
		publishStatus(OPERATION_STATUS);
		List<String> numbers = new ArrayList<String>();
		// Numbers that normalise to empty are skipped, and contains() keeps only the first
		// occurrence in read order; for example, two entries that normalise to the same number add
		// it once.
		for (ContactFriendPo po : dao.getLocationLinkmanData()) {
			String number = CommonUtil.simpleFormatMoPhone(po.getNumber());
			if (!TextUtils.isEmpty(number) && !numbers.contains(number)) {
				numbers.add(number);
			}
		}
		LogUtil.d("导入本地联系人号码:" + numbers.size());
		publishStatus(FINISH_STATUS);
		// The callback runs directly on the worker thread rather than through the Handler, and it
		// is skipped when none was set.
		if (doPostImport != null) {
			doPostImport.reponseResult(numbers, isAttached);
		}
	}

	private void publishStatus(int status) {
		Message message = myHandler.obtainMessage();
		message.what = BizServices.IMPORT_STATUS_MESSAGE;
		message.obj = status;
		myHandler.sendMessage(message);
	}
}
