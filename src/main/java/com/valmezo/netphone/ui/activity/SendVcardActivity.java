/*
 * Shows the locally stored contacts that match network friends in a lettered list with a side-bar
 * index. Depending on the ACTIVITY_FLAG extra, the user either picks contacts to forward as cards
 * or adds and invites them. onResume clears the selection and calls initData, which loads contacts
 * on a worker thread and reorders them in sortListData2. It then posts MSG_READ_CONTACT_END so
 * that SelectHandler gives the list and section data to the adapter on the main thread. On a load
 * with no network results yet, sortListData2 also starts DataSyncSearchContactWork, whose callback
 * fills nubeNumberMap, sets isSearch and reloads. The adapter reports picks through selectItem,
 * disSelectItem and disSelectAll, which keep selectMap and turn the title bar's next button on or
 * off; doClick then forwards the picks or sends SMS invitations.
 */
package com.valmezo.netphone.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.biz.work.DataSyncSearchContactWork;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.netphone.component.SideBar;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.dao.NewFriendDao;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.adapter.SelectLinkManListAdapter;
import com.valmezo.netphone.ui.adapter.SelectLinkManListAdapter.ChangeDataListener;
import com.valmezo.netphone.ui.adapter.SelectLinkManListAdapter.SelectLinkManCallBack;
import com.valmezo.netphone.ui.adapter.SelectLinkManListAdapter.ViewHolder;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.netphone.utils.SmsSeparators;
import com.valmezo.shouyiwang.utils.StringUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.valmezo.shouyiwang.wxapi.GalnefenShareActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Registered as the adapter's ChangeDataListener in initWidget, so row selection changes arrive
 * through selectItem, disSelectItem and disSelectAll.
 */
public class SendVcardActivity extends BaseActivity implements
		OnClickListener, ChangeDataListener {
	/**
	 * Values of msg.what handled by SelectHandler. The loader thread in initData posts the
	 * READ_CONTACT pair, the selection callbacks post the SELECTED pair, and doClick posts
	 * MSG_BUSINESS_END in join mode. The same handler is also passed to DataSyncSearchContactWork.
	 */
	private static final int MSG_READ_CONTACT_END = 0;
	private static final int MSG_READ_CONTACT_ERROR = 1;
	private static final int MSG_BUSINESS_END = 2;
	private static final int MSG_BUSINESS_ERROR = 3;
	private static final int MSG_NO_SDCARD = 4;
	private static final int MSG_IS_SELECTED = 5;
	private static final int MSG_NULL_SELECTED = 6;
	/**
	 * Key and values of the intent extra that picks the mode. A bundle without the key falls back
	 * to send mode in onCreate; with no extras at all, flag stays null and every equality check
	 * against either value is false.
	 */
	public static String SEND_VCARD_ACIVITY = "send_vcard_activity";
	public static String JOIN_FRIEND_ACTIVITY = "join_friend_activity";
	public static String ACTIVITY_FLAG = "activity_flag";
	private ListView listVew;
	private View emptyView;
	// 发送名片
	private Button button;
	// 添加好友
	private TextView addFriendBtn;
	private TitleBar titleBar;
	private SelectLinkManListAdapter adapter;
	private Handler handler;
	List<ContactFriendPo> linkmanDetailList;
	private String flag;
	/**
	 * Assigned and rebuilt on the loader thread in initData and sortListData2, then read on the
	 * main thread by SelectHandler and passed to adapter.setList.
	 */
	private List<ContactFriendPo> list;
	// 首字母在列表中的位置
	private Map<String, Integer> positonMap;
	private NetPhoneDaoImpl dao;
	private NewFriendDao newFriendDao;
	/**
	 * Picked rows keyed by getSourcesId(), so two rows with the same id share one entry. Its size
	 * decides whether the next button is enabled and whether doClick goes ahead.
	 */
	private Map<String, ContactFriendPo> selectMap;
	private SideBar sideBar;
	private TextView mDialogText;
	private View dialogView;
	// 非法数据源量
	private int illegalDataCount = 0;
	// （数字、大写、小写）排序后最大的字符
	private String max = String.valueOf('\u00FF');
	// 暂时存储变换序列的 key
	private String currentSortKey = "";
	/**
	 * For each section letter, how many rows were pulled out of the list while that letter was
	 * currentSortKey. A worked example is in the second pass of sortListData2.
	 */
	private Map<String, Integer> subMap = new HashMap<String, Integer>();
	/**
	 * Used as a set of formatted numbers, with key and value both the number. Only the first row
	 * seen for a number is recorded here, together with its nube number in tempNubeNumber.
	 */
	private Map<String, String> tempLocalContact = new HashMap<String, String>();
	// 本地号码与nube的类
	private Map<String, String> tempNubeNumber = new HashMap<String, String>();
	/**
	 * Formatted number to the found friend's sources id; only sortListData fills it.
	 */
	private Map<String, String> tempNewfriendId = new HashMap<String, String>();
	/**
	 * Formatted number to the name stored in the local contact. It is handed to the adapter so
	 * that matched network rows can show the name used on this device.
	 */
	private Map<String, String> contactNameByNumber = new HashMap<String, String>();
	/**
	 * Wait dialog for the first load. SelectHandler dismisses it and sets it to null on the first
	 * message of any kind.
	 */
	private CommonWaitDialog dialog = null;
	/**
	 * Becomes true once a network search returns matches; after that the wait dialog is not shown
	 * again and no further search starts. nubeNumberMap, declared next, collects those matches
	 * keyed by formatted number.
	 */
	private boolean isSearch = false;
	// 网络查找到的号码与nube好友
	Map<String, ContactFriendPo> nubeNumberMap = new HashMap<String, ContactFriendPo>();

	/**
	 * Widgets are built first because the mode branch below changes the button and title bar they
	 * create. The bottom button is hidden in both modes. In send mode the title bar's right button
	 * starts disabled and is enabled by a row tap or by MSG_IS_SELECTED.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_vcard);
		logBegin("");
		initWidget();
		initializeVaivte();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			flag = bundle.getString(ACTIVITY_FLAG);
			if (null == flag) {
				flag = SEND_VCARD_ACIVITY;
			}
			if (SEND_VCARD_ACIVITY.equals(flag)) {
				button.setText(getString(R.string.send_vcard_title));
				titleBar.setTitle(getString(R.string.select_vcard_title1));
				titleBar.setTopRightBtn(false,
						getString(R.string.send_vcard_second),
						getResources().getColor(R.color.title_right_text_color),
						null);
				button.setVisibility(View.GONE);
			} else if (JOIN_FRIEND_ACTIVITY.equals(flag)) {
				titleBar.setTitle(getString(R.string.send_vcard_for_invitation));
				titleBar.setRightBtnVisibility(View.GONE);
				button.setVisibility(View.GONE);
			}
		}
		logEnd();
	}

	/**
	 * Creates the DAOs and marks new friends as read when there are any unread ones. SelectHandler
	 * is built here on the main thread, so messages posted from worker threads run on the main
	 * looper.
	 */
	private void initializeVaivte() {
		positonMap = new HashMap<String, Integer>();
		dao = new NetPhoneDaoImpl(this);
		newFriendDao = new NewFriendDao(this);
		// 置新朋友 已读状态
		int newFriendCount = newFriendDao.getNewFriendUnreadCount();
		if (newFriendCount > 0) {
			newFriendDao.setReadStatus();
			LogUtil.d("置新朋友 已读状态");
		}
		selectMap = new HashMap<String, ContactFriendPo>();
		handler = new SelectHandler();
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		titleBar = getTitleBar();
		titleBar.enableBack();
		listVew = (ListView) findViewById(R.id.lv_multi_select_linkman);
		listVew.setDivider(null);
		emptyView = findViewById(R.id.empty_view);
		addFriendBtn = (TextView) findViewById(R.id.add_friend);
		// Opens the share screen and closes this one; isFastDoubleClick drops repeated taps, so
		// only one screen is started.
		addFriendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("[添加好友] is onClick:");
				if (!CommonUtil.isFastDoubleClick()) {
					Intent i = new Intent(SendVcardActivity.this,
							GalnefenShareActivity.class);
					startActivity(i);
					SendVcardActivity.this.finish();
				}
			}
		});
		button = (Button) findViewById(R.id.send_vcard);
		button.setOnClickListener(this);
		adapter = new SelectLinkManListAdapter(this, false, true);
		adapter.setHasCatalog(true);
		adapter.setChangeDataListener(this);
		listVew.setAdapter(adapter);
		// Taps are not treated as selections in join mode, where each row has its own button. In
		// other modes the row's checkbox or radio button is toggled first. In single-select mode
		// every selection is then cleared, and the row is selected or deselected by the new
		// checked state. Example: tapping a checked radio unchecks it, clears all, then calls
		// select(position, false), which leaves nothing picked.
		listVew.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ViewHolder holder = (ViewHolder) view.getTag();
				if (!JOIN_FRIEND_ACTIVITY.equals(flag)) {
					if (adapter.isMultiSelected()) {
						holder.select.toggle();
					} else {
						holder.rbSignal.toggle();// 模拟手动点击单选框事件
					}
					if (!adapter.isMultiSelected()) {
						adapter.disSelectAll();
					}
					if (adapter.isMultiSelected()) {
						adapter.select(position, holder.select.isChecked());
					} else {
						adapter.select(position, holder.rbSignal.isChecked());
					}
					adapter.notifyDataSetChanged();
				}
				// Every tap in send mode enables the next button, even a tap that left nothing
				// picked; for an empty selection doClick shows a prompt.
				if (SEND_VCARD_ACIVITY.equals(flag)) {
					holder.acceptBtn.setVisibility(View.GONE);
					titleBar.setTopRightBtn(true,
							getString(R.string.send_vcard_second),
							getResources().getColor(R.color.color_white), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									logD("选择完名片点击下一步按钮");
									if (!CommonUtil.isFastDoubleClick()) {
										doClick();
									}
								}
							});
				} else if (JOIN_FRIEND_ACTIVITY.equals(flag)) {
				}
			}
		});
		initSideBar();
	}

	/**
	 * The side bar gets the popup text view that shows the touched letter, and the list that it
	 * scrolls.
	 */
	private void initSideBar() {
		sideBar = (SideBar) findViewById(R.id.linkman_sideBar);
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.linkman_list_position, null);
		mDialogText = (TextView) dialogView.findViewById(R.id.position_text);
		sideBar.setTextView(mDialogText);
		sideBar.setPopView(dialogView);
		sideBar.setListView(listVew);
	}

	/**
	 * Join mode turns on multi-select with a button on each row. In the callback, inviteType "1"
	 * writes the friend into the local linkman table and broadcasts SYNC_START_ACTION; any other
	 * value sends an SMS invite, which needs a SIM.
	 */
	private void addFriendOrInvite() {
		adapter.setMultiSelected(true);
		adapter.setisShowBtn(true);
		adapter.setSelectLinkManCallBack(new SelectLinkManCallBack() {
			@Override
			public void AcceptBtnClick(String phoneNumbe, String nubeNumber,
									   String newFriendId, ContactFriendPo contactFriendPo, String inviteType) {
				if("1".equals(inviteType)){//加为好友
					try {
						newFriendDao.updateFriendStatusByNubeNumber(nubeNumber, String.valueOf(6));
						if(dao.matchContactBynubenumber(nubeNumber)){
							dao.deleteLinkman(nubeNumber);
						}else{	
							// The name is cut to at most 20 by getSubStringByMaxLength. Deleting
							// by nube number before inserting keeps a single linkman row for that
							// nube number.
							contactFriendPo.setShowMoblie("visible");
							String subName = CommonUtil.getSubStringByMaxLength(contactFriendPo.getName(), 20);
							contactFriendPo.setName(subName);
							dao.deleteLinkman(contactFriendPo.getNubeNumber());
							dao.insertLinkman(contactFriendPo);
							CommonUtil.showToast(AndroidUtil.getString(R.string.contact_user_add_success));
							logD("Toast:添加联系人成功");
						}
						// Reached from both branches. An exception earlier in the block skips this
						// broadcast and shows the failure toast instead.
						Intent syncIntent = new Intent(BizConstant.SYNC_START_ACTION);
						SendVcardActivity.this.sendBroadcast(syncIntent);
						logD("发同步广播进行同步:"+BizConstant.SYNC_START_ACTION);
					} catch (Exception e) {
						logE("加为好友插入数据库失败",e);
						CommonUtil.showToast(AndroidUtil.getString(R.string.contact_user_add_failure));
						logD("Toast:添加联系人失败");
					}
				}else{//邀请好友
					Log.d("TAG", "phoneNumbe:"+phoneNumbe);
					boolean hassim = checkSimCard();
					if(hassim){//拥有sim卡
						sendSmsWithBody(phoneNumbe);
					}else{//没有检测到sim卡
						Toast.makeText(SendVcardActivity.this,getString(R.string.add_friend_cheak_sim) , Toast.LENGTH_SHORT).show();
						logD("没有检测到sim卡,请检查sim卡");
					}
				}
			}
		});
		titleBar.setRightBtnVisibility(View.GONE);
	}

	/**
	 * Runs on every return to this screen: it clears the selection, restores the disabled next
	 * button in send mode, reinstalls the join callback and reloads through initData. Picks made
	 * before leaving are not kept.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		logBegin();
		// 恢复状态
		if (adapter != null) {
			adapter.disSelectAll();
			adapter.notifyDataSetChanged();
			if (SEND_VCARD_ACIVITY.equals(flag)) {
				if(titleBar != null){
					titleBar.setTopRightBtn(false,
						getString(R.string.send_vcard_second),
						getResources().getColor(R.color.title_right_text_color),
						null);
				}
			} else if (JOIN_FRIEND_ACTIVITY.equals(flag)) {
				addFriendOrInvite();
			}
		}
		initData();
		logEnd();
	}

	/**
	 * A dialog is only created when none is open and no search has returned yet. handler is null
	 * after onDestroy, so a load that finishes after that posts nothing.
	 */
	private void initData() {
		// 添加好友列表加载动画
		if (dialog == null && !isSearch) {
			dialog = new CommonWaitDialog(this,
					getString(R.string.contact_user_wait_prompt));
			dialog.startAnimation();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 加载本地联系人
					list = dao.getLocationLinkmanData();
					// 转换成pingyin形式并排序
					sortListData2();
					if (handler != null) {
						handler.sendEmptyMessage(MSG_READ_CONTACT_END);
					}
				} catch (Exception e) {
					e.printStackTrace();
					logE("获取数据失败",e);
					LogUtil.d("获取数据失败");
					if (handler != null) {
						handler.sendEmptyMessage(MSG_READ_CONTACT_ERROR);
					}
				}
			}
		}).start();
	}

	/**
	 * 把数据转换成 拼 再排序
	 */
	private void sortListData2() {
		// Runs on the loader thread. A first backward pass turns each contact into a network
		// friend row when its formatted number is in nubeNumberMap or its stored status is "5";
		// the row's pym is the local contact's first letter. Other numbers with any stored status
		// are dropped. A second backward pass records section positions, moves unsectioned rows to
		// the end and counts them.
		LogUtil.begin("");
		Map<String, String> tempNumberMap = new HashMap<String, String>();
		// Formatted number to stored status. Any non-empty status removes the contact in the first
		// pass; only "5" also turns it into a friend row.
		tempNumberMap = dao.getAppLinkmanNumberStatusData();
		LogUtil.d("输出本地nube表中认证状态：");
		for (String key : tempNumberMap.keySet()) {
			LogUtil.d("key=" + key + "|value=" + tempNumberMap.get(key));
		}
		Map<String, ContactFriendPo> tempNubeNumberMap = new HashMap<String, ContactFriendPo>();
		// Formatted number to locally saved friend records; used for numbers whose status is "5".
		tempNubeNumberMap = dao.getNubeLoacalFindNewFriendsBean();
		tempLocalContact.clear();
		tempNubeNumber.clear();
		// 添加contactNameByNumber数据清空
		contactNameByNumber.clear();
		// subMap数据清空
		subMap.clear();
		positonMap.clear();
		// Reset here so that repeated loads do not add to earlier counts.
		illegalDataCount = 0;
		if (list != null) {
			List<String> phoneNumberSearch = new ArrayList<String>();
			List<ContactFriendPo> tempList = new ArrayList<ContactFriendPo>();
			List<ContactFriendPo> tempList2 = new ArrayList<ContactFriendPo>();
			// 存放找到的好友添加联系人
			List<ContactFriendPo> localFindList = new ArrayList<ContactFriendPo>();
			List<ContactFriendPo> localFindListSort = new ArrayList<ContactFriendPo>();
			// 抽取nube好友
			for (int count = list.size() - 1; count >= 0; count--) {
				String tempNumber = CommonUtil.simpleFormatMoPhone(list.get(count).getNumber());
				LogUtil.d("~tempNumber=" + tempNumber);
				if (nubeNumberMap.get(tempNumber) != null) {
					contactNameByNumber.put(tempNumber, list.get(count).getName());
					ContactFriendPo tempFriendPo = new ContactFriendPo();
					// This reuses the object held in nubeNumberMap, so the invite type, pym and
					// head URL set below stay on that shared record across reloads.
					tempFriendPo = nubeNumberMap.get(tempNumber);
					tempFriendPo.setInviteType("1");
					LogUtil.d("tempFriendPo.getNumber=" + tempNumber + "|tempFriendPo.getNube=" + tempFriendPo.getNubeNumber());
					String sortKey = list.get(count).getPym();
					// The first letter comes from the local contact's pym, not the network record,
					// so the name shown on this device decides the section. An empty pym stays
					// empty, and the later pass counts that row as illegal data.
					sortKey = TextUtils.isEmpty(sortKey) ? "" : sortKey.substring(0, 1).toUpperCase();
					// 添加头像和汉字信息
					tempFriendPo.setPym(sortKey);
					tempFriendPo.setHeadUrl(nubeNumberMap.get(tempNumber).getHeadUrl());
					// 查找sortkey出现的顺位，计数，与list删除。
					if (!("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ").contains(sortKey)) {
						localFindList.add(tempFriendPo);
					} else {
						localFindListSort.add(tempFriendPo);
					}
					list.remove(count);
				} else {
					if(!TextUtils.isEmpty(tempNumberMap.get(tempNumber))){
						logD("排重视频好友表中号码：" + tempNumber + "  状态值为："	+ tempNumberMap.get(tempNumber));
						// 找到联系人认证状态为5并且找到NUBE好友
						if ("5".equals(tempNumberMap.get(tempNumber))) {
							contactNameByNumber.put(tempNumber, list.get(count).getName());
							ContactFriendPo tempFriendPo = new ContactFriendPo();
							tempFriendPo = tempNubeNumberMap.get(tempNumber);
							tempFriendPo.setInviteType("1");
							String sortKey = list.get(count).getPym();
							sortKey = TextUtils.isEmpty(sortKey) ? "" : sortKey.substring(0, 1).toUpperCase();
							// 添加头像和汉字信息
							tempFriendPo.setPym(sortKey);
							tempFriendPo.setHeadUrl(tempNubeNumberMap.get(tempNumber).getHeadUrl());
							// 查找sortkey出现的顺位，计数，与list删除。
							if (!("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ").contains(sortKey)) {
								localFindList.add(tempFriendPo);
							} else {
								localFindListSort.add(tempFriendPo);
							}
						}
						// Any number with a non-empty status leaves the list, even when the status
						// is not "5" and no friend row is made.
						list.remove(count);
					}
				}
			}
			// The numbers still in the list had no match; they are gathered, last row first, for
			// the network search.
			for (int count = list.size() - 1; count >= 0; count--) {
				phoneNumberSearch.add(list.get(count).getNumber());
			}
			// After this clear the list stays empty, so the later addAll(list) adds nothing and
			// only matched rows are displayed.
			list.clear();
			// Rows were added last-first, so reversing restores their original order. Example:
			// matched A, B, C at indexes 0 to 2 are added as C, B, A and come back as A, B, C.
			// Rows without a letter key follow and remain in reverse order.
			Collections.reverse(localFindListSort);
			localFindListSort.addAll(localFindList);
			// 适配器的map数据
			if (!contactNameByNumber.isEmpty()) {
				adapter.setContactNameByNumber(contactNameByNumber);
			}
			// 返回的nube好友
			int tempsize = localFindListSort.size();
			// 把nube好友加入到list中
			if (tempsize > 0) {
				currentSortKey = "";
				// Second backward pass. A letter's position is the highest index at which it
				// appears, and rows removed after that are charged to it in subMap. Example: [A,
				// empty, B] records B at 2, then removes the empty row with subMap{B:1}, then
				// records A at 0. The list becomes [A, B] plus the empty row, and B now sits at 2
				// - 1 = 1.
				for (int tempcount = tempsize - 1; tempcount >= 0; tempcount--) {
					String tempNumberString = CommonUtil
							.simpleFormatMoPhone(localFindListSort.get(
									tempcount).getNumber());
					Log.d("TAG", "手机号：" + tempNumberString + "  序号："
							+ tempcount);
					// Only the first row seen for a number fills tempLocalContact and
					// tempNubeNumber.
					if (TextUtils.isEmpty(tempLocalContact
							.get(tempNumberString))) {
						tempLocalContact.put(tempNumberString, tempNumberString);
						tempNubeNumber.put(tempNumberString, localFindListSort
								.get(tempcount).getNubeNumber());
					}
					String sortKey = localFindListSort.get(tempcount).getPym();
					LogUtil.d("pym=" + sortKey);
					if (TextUtils.isEmpty(sortKey)) {
						// 字符不合法,判定为非法数据源
						LogUtil.d("sortKey is Empty:");
						tempList.add(localFindListSort.get(tempcount));
						localFindListSort.remove(tempcount);
						if (!TextUtils.isEmpty(currentSortKey)) {
							LogUtil.d("currentSortKey=" + currentSortKey);
							if (subMap.get(currentSortKey) != null) {
								subMap.put(currentSortKey,
										subMap.get(currentSortKey) + 1);
							} else {
								subMap.put(currentSortKey, 1);
							}
						}
					} else {
						// 首字母ASC排序提取
						sortKey = sortKey.substring(0, 1).toUpperCase();
						LogUtil.d("not empty |sortKey=" + sortKey);
						// Keys above max go to tempList2, which is appended before tempList below.
						if (sortKey.compareTo(max) > 0) {
							tempList2.add(localFindListSort.get(tempcount));
							localFindListSort.remove(tempcount);
							if (!TextUtils.isEmpty(currentSortKey)) {
								if (subMap.get(currentSortKey) != null) {
									subMap.put(currentSortKey,
											subMap.get(currentSortKey) + 1);
								} else {
									subMap.put(currentSortKey, 1);
								}
							}
						} else {
							if (!("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
									.contains(sortKey)) {
								// 如果不是字母开头
								tempList.add(localFindListSort.get(tempcount));
								localFindListSort.remove(tempcount);
								if (!TextUtils.isEmpty(currentSortKey)) {
									if (subMap.get(currentSortKey) != null) {
										subMap.put(currentSortKey,
												subMap.get(currentSortKey) + 1);
									} else {
										subMap.put(currentSortKey, 1);
									}
								}
							} else {
								// 如果是英文字母开头
								if (positonMap.get(sortKey) == null) {
									currentSortKey = sortKey;
									positonMap.put(sortKey, tempcount);
									LogUtil.d("currentSortKey=" + currentSortKey);
								}
							}
						}
					}
				}
				// 最大字符的存入
				if (tempList2 != null && tempList2.size() > 0) {
					illegalDataCount += tempList2.size();
					localFindListSort.addAll(tempList2);
				}
				if (tempList != null && tempList.size() > 0) {
					illegalDataCount += tempList.size();
					localFindListSort.addAll(tempList);
				}
			}
			localFindListSort.addAll(list);// 联系人显示非nube好友
			list.clear();
			// The list now holds the lettered friend rows followed by the unsectioned ones, in
			// display order.
			list.addAll(localFindListSort);
			// A search starts only while there are no network results and none has returned. If a
			// search returns nothing, isSearch stays false and the next onResume searches again.
			if (nubeNumberMap.isEmpty() && !isSearch) {
				// 开始查找添加联系人中的网聊好友
				// 网络查找的方法,查找添加联系人中nube好友
				DataSyncSearchContactWork importWork = new DataSyncSearchContactWork(
						SendVcardActivity.this, handler, phoneNumberSearch);
				new Thread(importWork).start();
				importWork
						.setdoPostImport(new DataSyncSearchContactWork.DoPostImport() {
							@Override
							public void reponseResult(
									Map<String, ContactFriendPo> map) {
								// Results are ignored when the activity is finishing or the map is
								// empty. Otherwise they are merged by formatted number and the
								// list is rebuilt by a second initData, which skips the dialog and
								// the search because isSearch is now true.
								if (!SendVcardActivity.this.isFinishing()
										&& map != null && !map.isEmpty()) {
									nubeNumberMap.putAll(map);
									for (String number : nubeNumberMap.keySet()) {
										LogUtil.d("number=" + number + "|nube="
												+ nubeNumberMap.get(number)
														.getNubeNumber());
									}
									isSearch = true;
									initData();
								}
							}
						});
			}
			LogUtil.end("");
		}
	}

	/**
	 * 把数据转换成 拼 再排序
	 */
	private void sortListData() {
		// Another way to build the list. In join mode the locally found new friends are counted
		// under the fixed key "xx". Contacts whose number matches one of those friends or appears
		// among the app linkman numbers leave the plain rows; the first contact for each
		// found-friend number comes back above them as a friend row. The same backward pass then
		// builds the sections from index tempsize onward.
		Map<String, String> tempNumberMap = new HashMap<String, String>();
		tempNumberMap = dao.getAppLinkmanNumberData();
		tempLocalContact.clear();
		tempNubeNumber.clear();
		tempNewfriendId.clear();
		// 添加contactNameByNumber数据清空
		contactNameByNumber.clear();
		// subMap数据清空
		subMap.clear();
		positonMap.clear();
		// 找到的网络好友
		List<ContactFriendPo> localFindList = new ArrayList<ContactFriendPo>();

		List<ContactFriendPo> tempList = new ArrayList<ContactFriendPo>();
		List<ContactFriendPo> tempList2 = new ArrayList<ContactFriendPo>();
		List<ContactFriendPo> localFindListSort = new ArrayList<ContactFriendPo>();
		if (list != null) {
			if (JOIN_FRIEND_ACTIVITY.equals(flag)) {
				// 本地找到的好友
				localFindList = newFriendDao.getLoacalFindNewFriendsBean();
			}
			// 当前数据总量
			int size = list.size();
			// 找到的网络好友
			int tempsize = localFindList.size();
			if (tempsize > 0) {
				for (int tempcount = tempsize - 1; tempcount >= 0; tempcount--) {
					String tempNumberString = CommonUtil
							.simpleFormatMoPhone(localFindList.get(tempcount)
									.getNumber());
					Log.d("TAG", "手机号：" + tempNumberString + "  序号："
							+ tempcount);
					if (TextUtils.isEmpty(tempLocalContact
							.get(tempNumberString))) {
						tempLocalContact.put(tempNumberString, tempNumberString);
						tempNubeNumber.put(tempNumberString, localFindList.get(
								tempcount).getNubeNumber());
						tempNewfriendId.put(tempNumberString, localFindList.get(
								tempcount).getSourcesId());
					}
					// Every found friend is counted under this one key, and positonMap keeps the
					// highest index seen for it.
					String sortKey = "xx";
					if (subMap.get(sortKey) != null) {
						subMap.put(sortKey, subMap.get(sortKey) + 1);
					} else {
						subMap.put(sortKey, 1);
					}
					// 查找sortkey出现的顺位，计数，与list删除。
					if (positonMap.get(sortKey) == null) {
						positonMap.put(sortKey, tempcount);
					}
				}
			}
			localFindList.clear();
			// 手机联系人
			for (int count = size - 1; count >= 0; count--) {
				String tempNumber = CommonUtil.simpleFormatMoPhone(list.get(count).getNumber());
				// 找到nube找到联系人
				if (!TextUtils.isEmpty(tempLocalContact.get(tempNumber))
						|| (tempNumberMap != null && !TextUtils
								.isEmpty(tempNumberMap.get(tempNumber)))) {
					if (!TextUtils.isEmpty(tempNumberMap.get(tempNumber))) {
						logD("排重视频好友中号码：" + tempNumber);
					}
					if (contactNameByNumber.get(tempNumber) == null) {
						contactNameByNumber.put(tempNumber, list.get(count)
								.getName());
						if (!TextUtils.isEmpty(tempLocalContact
								.get(tempNumber))) {
							ContactFriendPo tempFriendPo = new ContactFriendPo();
							// The contact object itself is reused, so the nube number, sources id
							// and invite type are written onto the row that is displayed.
							tempFriendPo = list.get(count);
							tempFriendPo.setNubeNumber(tempNubeNumber
									.get(tempNumber));
							tempFriendPo.setSourcesId(tempNewfriendId
									.get(tempNumber));
							tempFriendPo.setInviteType("1");
							String sortKey = list.get(count).getPym();
							sortKey = TextUtils.isEmpty(sortKey) ? "" : sortKey.substring(0, 1).toUpperCase();
							// 查找sortkey出现的顺位，计数，与list删除。
							if (!("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
									.contains(sortKey)) {
								localFindList.add(list.get(count));
							} else {
								localFindListSort.add(list.get(count));
							}
						}
					}
					list.remove(count);
				}
			}
			Collections.reverse(localFindListSort);
			localFindListSort.addAll(localFindList);
			localFindListSort.addAll(list);
			list.clear();
			list.addAll(localFindListSort);
			// 适配器的map数据
			if (!contactNameByNumber.isEmpty()) {
				adapter.setContactNameByNumber(contactNameByNumber);
			}
			// 转换成pingyin
			currentSortKey = "";
			// The first tempsize rows are skipped, one for each found friend.
			for (int count = list.size() - 1; count >= tempsize + 0; count--) {
				String sortKey = list.get(count).getPym();
				// 如果拼音是空，就不用排序了
				if (TextUtils.isEmpty(sortKey)) {
					tempList.add(list.get(count));
					list.remove(count);
					if (!TextUtils.isEmpty(currentSortKey)) {
						if (subMap.get(currentSortKey) != null) {
							subMap.put(currentSortKey,
									subMap.get(currentSortKey) + 1);
						} else {
							subMap.put(currentSortKey, 1);
						}
					}
				} else {
					sortKey = sortKey.substring(0, 1).toUpperCase();
					// 英文字符以外的数据不与字典比较大小，直接置入数据的最大字符之后
					if (sortKey.compareTo(max) > 0) {
						tempList2.add(list.get(count));
						list.remove(count);
						if (!TextUtils.isEmpty(currentSortKey)) {
							if (subMap.get(currentSortKey) != null) {
								subMap.put(currentSortKey,
										subMap.get(currentSortKey) + 1);
							} else {
								subMap.put(currentSortKey, 1);
							}
						}
					} else {
						if (!("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")
								.contains(sortKey)) {
							tempList.add(list.get(count));
							list.remove(count);
							if (!TextUtils.isEmpty(currentSortKey)) {
								if (subMap.get(currentSortKey) != null) {
									subMap.put(currentSortKey,
											subMap.get(currentSortKey) + 1);
								} else {
									subMap.put(currentSortKey, 1);
								}
							}
						} else {
							// 查找sortkey出现的顺位，计数，与list删除。
							if (positonMap.get(sortKey) == null) {
								currentSortKey = sortKey;
								positonMap.put(sortKey, count);
								Log.d("TAG", "currentSortKey:" + sortKey);
							}
						}
					}
				}
			}
			// 最大字符的存入
			if (tempList2 != null && tempList2.size() > 0) {
				// These counts add to the current illegalDataCount, which this method does not
				// reset.
				illegalDataCount += tempList2.size();
				list.addAll(tempList2);
			}
			if (tempList != null && tempList.size() > 0) {
				illegalDataCount += tempList.size();
				list.addAll(tempList);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Setting handler to null makes the null-checked posts from initData and doClick do
		// nothing after destroy.
		super.onDestroy();
		logBegin();
		if (dialogView != null) {
			dialogView = null;
		}
		if (handler != null) {
			handler = null;
		}
		logEnd();
		LogUtil.d("发送名片super.onDestroy()");
	}

	@Override
	public void onClick(View v) {
		// Only the send button is routed here; the fast double-click check drops repeated taps.
		if (!CommonUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.send_vcard:
				doClick();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * With nothing picked it shows a prompt and clears the adapter's marks. Send mode forwards the
	 * picks to SelectLinkManActivity; join mode posts MSG_BUSINESS_END so that SelectHandler
	 * builds the SMS recipient list.
	 */
	private void doClick() {
		if (selectMap.size() == 0) {
			Toast.makeText(SendVcardActivity.this,
					getString(R.string.send_vcard_for_select_contact),
					Toast.LENGTH_SHORT).show();
			logD("请至少选择一个联系人");
			adapter.disSelectAll();
			adapter.notifyDataSetChanged();
		} else {
			LogUtil.d("选择了：" + selectMap.size());
			if (SEND_VCARD_ACIVITY.equals(flag)) {
				transmitLinkManDetail(selectMap);
			} else if (JOIN_FRIEND_ACTIVITY.equals(flag)) {
				if (handler != null) {
					handler.sendEmptyMessage(MSG_BUSINESS_END);
				}
			}
		}
	}

	/**
	 * Joins the picked names after the prefix "vcardNames:" and drops the trailing comma. Names
	 * Ann and Bo give "vcardNames:Ann,Bo", in the map's iteration order. Null or empty input gives
	 * "".
	 */
	public static String getTitle(Map<String, ContactFriendPo> map) {
		if (map != null && map.size() > 0) {
			StringBuffer buf = new StringBuffer();
			buf.append("vcardNames:");
			Set<Entry<String, ContactFriendPo>> set = map.entrySet();
			Iterator<Map.Entry<String, ContactFriendPo>> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, ContactFriendPo> entry = it.next();
				buf.append(entry.getValue().getName()).append(",");
			}
			return buf.toString().substring(0, buf.toString().length() - 1);
		} else {
			return "";
		}
	}

	/**
	 * 转发联系人明细
	 * 
	 * @param vcardMap
	 */
	private boolean transmitLinkManDetail(
			Map<String, ContactFriendPo> vcardMap) {
		// keylist and valuelist are filled in one pass, so index i in each belongs to the same
		// entry. The bundle travels nested under "systemlinkman", and the result returns to
		// onActivityResult with request code 10001.
		if (vcardMap == null || vcardMap.isEmpty()) {
			return false;
		}
		Bundle extras = new Bundle();
		Set<Entry<String, ContactFriendPo>> set = vcardMap.entrySet();
		ArrayList<ContactFriendPo> valuelist = new ArrayList<ContactFriendPo>();
		ArrayList<String> keylist = new ArrayList<String>();
		Iterator<Map.Entry<String, ContactFriendPo>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String, ContactFriendPo> entry = it.next();
			valuelist.add(entry.getValue());
			keylist.add(entry.getKey());
		}
		extras.putStringArrayList("keylist", keylist);
		extras.putSerializable("valuelist", valuelist);
		// linkman_detail链接到选择联系人
		Intent intent = new Intent(this, SelectLinkManActivity.class);
		intent.putExtra("key_is_signal_select", true);
		if (extras != null) {
			intent.putExtra("systemlinkman", extras);
		}

		startActivityForResult(intent, 10001);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen only when the screen started with 10001 reports RESULT_OK.
		if (resultCode == RESULT_OK && requestCode == 10001) {
			finish();
		}
	}

	/**
	 * 检测SIM卡 true 表示有sim卡
	 */
	private boolean checkSimCard() {
		// Only an absent or unknown SIM state counts as having no card; every other state, locked
		// ones included, returns true.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		boolean hassim = true;
		int states = tm.getSimState();
		if (TelephonyManager.SIM_STATE_ABSENT == states
				|| states == TelephonyManager.SIM_STATE_UNKNOWN) {
			LogUtil.d("无sim卡或状态未知");
			hassim = false;
		}
		return hassim;
	}

	/**
	 * 调用短信号码的发送界面
	 * 
	 * @param phone
	 *            需要发送短信的号码列表
	 */
	public void sendSmsWithBody(String phone) {
		if (StringUtil.isEmpty(phone)) {
			Toast.makeText(SendVcardActivity.this,
					getString(R.string.invite_empty_telephone),
					Toast.LENGTH_SHORT).show();
			logD("邀请好友的手机号不能为空");
			return;
		}
		// Accepts a comma-separated list, so the join mode handler can pass all picked numbers in
		// one string.
		String[] phoneList = phone.split(",");
		Set<String> list = rowRepeatPhone(phoneList);
		if (list != null && list.size() != 0) {
			LogUtil.d("JoinFriendVerification调用系统发送短信界面");
			CommonUtil.hideSoftInputFromWindow(SendVcardActivity.this);
			String number = "";
			// Each number is followed by the separator from SmsSeparators, so the address ends
			// with one.
			for (String phoneItem : list) {
				number += phoneItem + SmsSeparators.getSmsSeparators();
			}
			String nubeNumber = NetPhoneApplication.getPreference().getKeyValue(
					PrefType.LOGIN_NUBENUMBER, "");
			// 邀请好友的话术，从数据库获取
			String smsbody = NetPhoneApplication.getPreference().getKeyValue(
					PrefType.KEY_GALNEFEN_INFO_7, "");
			// A stored text has its "#nube#" placeholder replaced by the user's nube number.
			// Without a stored text, the resource text is used as a format string with that
			// number.
			if (TextUtils.isEmpty(smsbody)) {
				smsbody = getResources().getString(
						R.string.invite_friend_sms_content);
				smsbody = String.format(smsbody, nubeNumber);
			} else {
				smsbody = smsbody.replace("#nube#", nubeNumber);
			}
			LogUtil.d("JoinFriendVerification调用系统发送短信界面:" + number + " "
					+ smsbody);
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(Uri.parse("smsto:" + number));
			sendIntent.putExtra("sms_body", smsbody);
			startActivity(sendIntent);
		} else {
			Toast.makeText(SendVcardActivity.this,
					getString(R.string.invite_illegal_telephone),
					Toast.LENGTH_SHORT).show();
			logD("没有合法的手机号，请选择合法的手机号码");
		}
	}

	/**
	 * 去重
	 * 
	 * @param phoneList
	 */
	private Set<String> rowRepeatPhone(String[] phoneList) {
		// Spaces and dashes are removed first. Only 11-digit numbers starting with 1, or the same
		// form prefixed with +86, are kept. The HashSet removes exact duplicates and does not keep
		// input order, so "1xx-xxxx-xxxx" and "+86 1xxxxxxxxxx" remain two entries because their
		// text differs.
		Set<String> list = new HashSet<String>();
		for (String s : phoneList) {
			String item = s.replace(" ", "").replace("-", "");
			if (item.matches("^1[0-9]{10}$")
					|| item.matches("^[+][8][6][1][0-9]{10}$")) {
				list.add(item);
			}
		}
		return list;
	}

	@Override
	public void disSelectItem(ContactFriendPo friend, int postion) {
		// Removes the entry by sources id, then posts MSG_IS_SELECTED or MSG_NULL_SELECTED so that
		// the next button follows the remaining count.
		if (selectMap.containsKey(friend.getSourcesId())) {
			selectMap.remove(friend.getSourcesId());
		}
		if (selectMap.size() > 0) {
			handler.sendEmptyMessage(MSG_IS_SELECTED);
		} else {
			handler.sendEmptyMessage(MSG_NULL_SELECTED);
		}
	}

	@Override
	public void selectItem(ContactFriendPo friend, int position) {
		// The map cannot be empty after put, so this always posts MSG_IS_SELECTED. A second row
		// with the same sources id replaces the first.
		selectMap.put(friend.getSourcesId(), friend);
		if (selectMap.size() > 0) {
			handler.sendEmptyMessage(MSG_IS_SELECTED);
		} else {
			handler.sendEmptyMessage(MSG_NULL_SELECTED);
		}
	}

	@Override
	public void disSelectAll() {
		// Clears only the map and posts no message, so the title bar button stays as it was.
		selectMap.clear();
	}

	@SuppressLint("HandlerLeak")
	private class SelectHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			logBegin();
			if (dialog != null) {
				dialog.clearAnimation();
				dialog = null;
			}
			switch (msg.what) {
			case MSG_BUSINESS_END:
				// Send mode shows any "info" text carried by the message, calls
				// releasePreActivity, opens MainFragmentActivity on tab index 2 and finishes.
				if (SEND_VCARD_ACIVITY.equals(flag)) {
					Bundle data = msg.getData();
					if (data != null) {
						String info = data.getString("info");
						if (!TextUtils.isEmpty(info)) {
							Toast.makeText(SendVcardActivity.this, info,
									Toast.LENGTH_SHORT).show();
							logD("消息信息");
						}
					}
					// 释放上一个activity
					releasePreActivity();
					Intent intent = new Intent();
					intent.setClass(SendVcardActivity.this,
							MainFragmentActivity.class);
					intent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX,
							2);
					startActivity(intent);
					finish();
				} else if (JOIN_FRIEND_ACTIVITY.equals(flag)) {
					// Join mode joins the picked numbers with commas for sendSmsWithBody. Without
					// a SIM it shows a toast and returns before logEnd.
					Iterator<String> iter = selectMap.keySet().iterator();
					ContactFriendPo po;
					StringBuffer strBuff = new StringBuffer();
					while (iter.hasNext()) {
						po = selectMap.get(iter.next());
						strBuff.append(po.getNumber() + ",");
					}
					boolean hassim = checkSimCard();
					if (hassim) {// 拥有sim卡
						sendSmsWithBody(strBuff.toString());
					} else {// 没有检测到sim卡
						Toast.makeText(SendVcardActivity.this,getString(R.string.add_friend_cheak_sim) , Toast.LENGTH_SHORT).show();
						logD("没有检测到sim卡,请检查sim卡");
						return;
					}
				}
				break;
			case MSG_READ_CONTACT_END:
				if (adapter != null) {
					// A missing or empty list shows the empty view and hides the list and side
					// bar. Otherwise the list and section data from the loader go to the adapter.
					if (list == null || list.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						listVew.setVisibility(View.GONE);
						sideBar.setVisibility(View.GONE);
					} else {
						listVew.setVisibility(View.VISIBLE);
						sideBar.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						adapter.setList(list, -1);
						adapter.setSection(positonMap, illegalDataCount, subMap);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case MSG_READ_CONTACT_ERROR:
				Toast.makeText(SendVcardActivity.this,
						getString(R.string.msg_read_contact_error),
						Toast.LENGTH_SHORT).show();
				logD("加载数据出错");
				break;
			case MSG_BUSINESS_ERROR:
				Toast.makeText(SendVcardActivity.this,
						getString(R.string.msg_business_error),
						Toast.LENGTH_SHORT).show();
				logD("加载数据出错");
				break;
			case MSG_IS_SELECTED:
				if (SEND_VCARD_ACIVITY.equals(flag)) {
					// Enables the next button and binds it to doClick.
					titleBar.setTopRightBtn(true,
							getString(R.string.send_vcard_second),
							getResources().getColor(R.color.color_white),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									logD("选择完点击下一步按钮");
									doClick();
								}
							});
				} else if (JOIN_FRIEND_ACTIVITY.equals(flag)) {
				}
				break;
			case MSG_NULL_SELECTED:
				// Disables the next button in send mode once the last pick is removed.
				if (SEND_VCARD_ACIVITY.equals(flag)) {
					if(titleBar != null){
						titleBar.setTopRightBtn(false,
								getString(R.string.send_vcard_second),
								getResources().getColor(R.color.color_gray), null);
					}
				} else if (JOIN_FRIEND_ACTIVITY.equals(flag)) {
				}
				break;
			case MSG_NO_SDCARD:
				Toast.makeText(SendVcardActivity.this, R.string.sd_unfound,
						Toast.LENGTH_SHORT).show();
				logD("存储卡没有准备完毕，请稍后重试");
				break;
			default:
				break;
			}
			logEnd();
		}
	}
}
