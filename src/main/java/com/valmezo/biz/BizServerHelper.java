/*
 * Abstract Binder handed out when a client binds to the business service. Subclasses supply the
 * sync-control operations. The two online-status methods here are written once: they delegate to a
 * NetPhoneDao built from the Context given at construction.
 */
package com.valmezo.biz;

import android.content.Context;
import android.os.Binder;

import com.valmezo.netphone.dao.NetPhoneDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;

/**
 * 业务服务(BizServices)绑定时返回的接口：同步控制和好友在线状态
 */
public abstract class BizServerHelper extends Binder {

	private NetPhoneDao dao;

	public BizServerHelper(Context context) {
		dao = new NetPhoneDaoImpl(context);
	}

	/** 当前同步状态码 */
	public abstract int getIsSync();

	/** 立刻同步 */
	public abstract void doSync();

	/** 立刻同步（sip信息） */
	public abstract void doSyncAndSip(String phone);

	/** 是否正在同步 */
	public abstract boolean getSync();

	/** 立刻发现好友 */
	public abstract void doMomentFindFriend();

	/** 在线好友数 */
	public int queryOnlineConunt() {
		return dao.queryOnlineConunt();
	}

	/** 全部好友置为离线 */
	public void batchUpdateOnlineStatus() {
		dao.batchUpdateOnlineStatus();
	}
}
