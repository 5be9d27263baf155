package com.valmezo.netphone.dao;

import android.database.Cursor;

import com.valmezo.netphone.bean.CallRecordBean;
import com.valmezo.netphone.bean.ContactFriendPo;

import java.util.HashMap;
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

	/** 拨号页列表中的联系人（dataType "1"） */
	List<CallRecordBean> getCallLogContactData();

	/** 该视讯号是否为好友 */
	boolean matchContactBynubenumber(String nubeNumber);

	/** 该视讯号是否为好友（同 matchContactBynubenumber） */
	boolean isNubeFriend(String nubeNumber);

	/** 该视讯号的好友信息，不是好友时为null */
	ContactFriendPo queryFriendInfoByNube(String nubeNumber);

	/** 系统通讯录中的联系人，以手机号码为键 */
	HashMap<String, ContactFriendPo> getLocationLinkmanDataHashMap();

	/** 系统通讯录中该手机号码的联系人，没有时为null */
	ContactFriendPo getLocationLinkmanDataByMobile(String mobile);

	/** 该好友（contactId）的 userType，"1" 为星标朋友 */
	String getUserTypeByNumber(String contactId);

	/** 修改该好友（contactId）的 userType */
	void upDateNubeContactUserTypeById(String contactId, int userType);

	/** 删除该好友（contactId），待同步 */
	void deleteNubeContactById(String contactId);

	/** 删除该视讯号的隐藏（非好友）记录 */
	void deleteLinkman(String nubeNumber);

	/** 插入一位好友 */
	void insertLinkman(ContactFriendPo po);

	/** 该视讯号已是好友时返回1；否则把它作为好友插入，返回0 */
	int insertContactIfNotExist(String nubeNumber);
	/** 联系人页的好友列表（家人、星标朋友在前），第4列为视讯号 */
	Cursor queryNubeContactUser();

	/** 把该新朋友记录插入为好友 */
	void insertRecordByNewId(String newFriendId);

	/** 通讯录里找到的（隐藏）记录置为好友，待同步 */
	void updateLinkmanStatus(String nubeNumber);
}
