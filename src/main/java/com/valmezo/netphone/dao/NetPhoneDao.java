package com.valmezo.netphone.dao;

import android.database.Cursor;

import com.valmezo.netphone.bean.ContactFriendPo;

import java.util.List;

/**
 * 好友（t_nubefriend）等本地数据的操作
 */
public interface NetPhoneDao {

	/** 在线好友数 */
	int queryOnlineConunt();

	/** 全部好友置为离线 */
	void batchUpdateOnlineStatus();

	/** 好友数（不含自己） */
	String getFindLinkmanCount();

	/** 重新计算好友的拼音 */
	void doUpdatePym();

	/** 已成为好友的新朋友记录置为不可见 */
	void doUpdateNewfriendRecord();

	/** 应用中的好友（不含自己） */
	List<ContactFriendPo> getAppLinkmanData();

	/** 系统通讯录中的联系人（姓名、手机号码） */
	List<ContactFriendPo> getLocationLinkmanData();

	/** 修改好友的备注名 */
	void upDateNubeContactNameById(String contactId, String name, int syncStat);

	/** 可见好友的手机号码，第0列为号码 */
	Cursor getVisibleAppContacts();
}
