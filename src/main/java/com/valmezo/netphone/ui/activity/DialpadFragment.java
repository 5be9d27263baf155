/*
 * Runs the dial-pad screen: it lists call records and contacts, filters them live by the digits
 * typed on its own keypad, and places calls from the typed number or from a tapped row. onCreate
 * builds the DAOs and lists, then registers a content observer on the call-records URI and a
 * broadcast receiver; onDestroy unregisters both. onCreateView loads both lists into
 * CallRecordAdapter and wires each keypad key to onClick and input(). Every text change re-filters
 * the adapter with the "-" separators removed, while customSplitString and the two cursor helpers
 * regroup the display and keep the caret in place. Worker threads report back through myHandler,
 * which shows toasts and closes the wait dialog.
 */
package com.valmezo.netphone.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.QueryPhoneNumberHelper;
import com.valmezo.netphone.asyncTask.UploadLogFileAsyncTask;
import com.valmezo.netphone.bean.CallRecordBean;
import com.valmezo.netphone.commom.ThreadPoolManger;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonDialog.BtnClickedListener;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.CallRecordsDao;
import com.valmezo.netphone.dao.NetPhoneDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.NubeContacts.GalnefenContactDetailActivity;
import com.valmezo.netphone.ui.activity.ipcall.OutCallUtil;
import com.valmezo.netphone.ui.adapter.CallRecordAdapter;
import com.valmezo.netphone.ui.adapter.CallRecordAdapter.ViewCallBack;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.netphone.utils.Data2SDCard;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.netphone.utils.SyncLoginAction;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.valmezo.shouyiwang.base.BaseFragment;
import com.valmezo.shouyiwang.chat.ChatActivity;
import com.valmezo.sip.constant.CallManageConstant;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 拨号盘界面
 */
public class DialpadFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "DialpadFragment";
    // 显示拨号盘
    public static final String ACTION_UP_DIALPAGE = "ACTION_UP_DIALPAGE";
    // 号码盘标题改变
    public static final String ACTION_CHANGE_TITLE_TXT = "ACTION_DIALPAD_CHANGE_TITLE_TXT";
    // 数据库拷贝成功
    public static final int COPY_ROM2SD_SUCCESS_USER = 1;
    /**
     * 语音电话
     */
    private static final int callType = 0;
    /**
     * 云视屏电话
     */
    private static final int recalledType = 1;

    /**
     * Separator that customSplitString inserts into displayed numbers and that every filter, call
     * and cursor step strips again; changing it changes both the display and all the strip calls.
     */
    private static final String PHONE_SPLITE = "-";

    /**
     * 合法纽泊买电话号码
     */
    public static final int LEGAL_NUBE_NUMBER = 8;

    /**
     * 电话号码长度
     */
    private static final int MAX_NUBE_NUMBER = 13;

    /**
     * 清除记录的对话框实例
     */
    public static CommonDialog dialogClear = null;

    /**
     * 通话记录列表适配器
     */
    private CallRecordAdapter mAdapter;
    /**
     * 通话记录数据库操作类
     */
    private CallRecordsDao mDao;
    /**
     * All Records List
     */
    private CopyOnWriteArrayList<CallRecordBean> mRecordList;
    /**
     * Contact rows from NetPhoneDao. getAllNubeFriendDate refills this same instance with clear
     * and addAll instead of replacing it, so the adapter's reference stays current.
     */
    private CopyOnWriteArrayList<CallRecordBean> mFriendList;

    // 通话记录列表
    private ListView mCallLogListView;

    // 号码盘
    private LinearLayout mDialPad;

    // 号码输入框
    private EditText mPhoneNumText;

    // 隐藏拨号盘按钮
    private ImageButton mDialPadHideBtn;

    // TitleBar
    private TitleBar titleBar;

    /**
     * Labels of the built-in management menu, loaded from a string array. The index the user picks
     * selects a branch in callAudio's listener, so the array order must match the which == n
     * branches.
     */
    private String[] codeItems;

    /**
     * Non-null while a wait dialog is showing. openWaitDialog creates one only when this is null,
     * so repeated opens share a single dialog until closeWaitDialog resets the field.
     */
    private CommonWaitDialog waitDialog;

    /**
     * Registered in onCreate. onDestroy unregisters it and sets it to null, and the null check
     * there keeps it from being unregistered twice.
     */
    private MyCallRecordContentObserver mRecordObserver;

    /**
     * Shown in place of the list when there is no call history to display; onCreateView and
     * updateList toggle it opposite to the list.
     */
    private TextView mEmptyCallLogText;

    /**
     * Source of the contact rows merged into the dial list through getCallLogContactData.
     */
    private NetPhoneDao mNpDao;

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The DAOs and both lists must exist before onCreateView runs, because that method loads
        // data through them straight away.
        super.onCreate(savedInstanceState);
        logBegin();
        // 初始化成员变量
        this.logD("dao初始化");
        this.mDao = new CallRecordsDao(this.getActivity());

        this.mNpDao = new NetPhoneDaoImpl(this.getActivity());

        // getAllRecordsDate loads data only while this list is non-null, so it must be created
        // here first.
        this.mRecordList = new CopyOnWriteArrayList<CallRecordBean>();

        this.mFriendList = new CopyOnWriteArrayList<CallRecordBean>();

        // Created here because onClick and deleteChar read it as soon as keys are pressed.
        this.devCodeBuff = new StringBuffer();
        // 注册 数据表变化 观察者
        this.logD("注册 数据观察者");
        // The observer posts onChange through a Handler made on this thread, so recordDataChange
        // runs on the main thread and may update views.
        mRecordObserver = new MyCallRecordContentObserver();
        // Passing true for notifyForDescendants means changes to URIs below the call-records URI
        // also trigger a reload.
        this.getActivity()
                .getContentResolver()
                .registerContentObserver(ProviderConstant.NETPHONE_CALLRECORDS_URI, true,
                        mRecordObserver);

        // 注册广播
        IntentFilter filter = new IntentFilter();
        // Each action registered here is dispatched in mReceiver.onReceive. An action left out of
        // this filter never reaches the receiver.
        filter.addAction(ACTION_CLEAR_NUMBER);
        filter.addAction(ACTION_UPDATE_FRIEND);
        filter.addAction(ACTION_CHANGE_TITLE_TXT);
        filter.addAction(ACTION_UP_DIALPAGE);
        this.logD("广播注册");
        // The receiver is registered on the activity, not the fragment, so onDestroy must
        // unregister it to avoid leaking this fragment.
        this.getActivity().registerReceiver(mReceiver, filter);

        this.logEnd();
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreate. Each field is set to null so a repeated call
        // skips the unregister step.
        super.onDestroy();
        // 退出时解除广播注册
        this.logBegin();
        if (mRecordObserver != null) {
            this.getActivity()
                    .getContentResolver()
                    .unregisterContentObserver(mRecordObserver);
            mRecordObserver = null;
        }
        if (mReceiver != null) {
            this.getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        this.logEnd();
    }

    /**
     * Returns false before onCreateView has created the field and whenever the field is empty.
     * Separators count as text here.
     */
    public boolean hasInputChar() {
        return (this.mPhoneNumText != null && !TextUtils.isEmpty(this.mPhoneNumText.getText().toString()));
    }

    /**
     * Keeps the system keyboard from appearing so digits come only from the on-screen keypad. On
     * API 16 and later it calls setShowSoftInputOnFocus(false) by reflection, on 14–15
     * setSoftInputShownOnFocus, and below 14 it falls back to setting TYPE_NULL input.
     */
    private void hiddenSystemDial(EditText edittext) {
        // 隐藏软键盘
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //判断SDK>=4.0
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        String methodName = null;
        if (currentVersion >= 16) {
            // 4.1

            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            // 4.0

            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            edittext.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                // Looked up by name so the same code runs on SDK levels where the method is absent
                // at compile time. Any reflection failure is only logged, and the window-level
                // hidden soft-input mode set above still applies.
                setShowSoftInputOnFocus = cls.getMethod(methodName,
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(edittext, false);
            } catch (Exception e) {
                e.printStackTrace();
                this.logE("隐藏系统弹出键盘异常:", e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates the page, loads call records and contacts into the adapter, and wires the list,
        // the 13 keys, the number field and the hide button.
        this.logBegin();
        // 布局填充器把dial_page中定义的布局转换为View
        View view = inflater.inflate(R.layout.dial_page, container, false);
        // 获取界面的组件

        // 通话记录最近列表
        this.mCallLogListView = (ListView) view.findViewById(R.id.call_log_list);

        // 显示拨号盘与隐藏拨号盘
        this.mDialPad = (LinearLayout) view.findViewById(R.id.dial_pad);

        // 号码输入框
        this.mPhoneNumText = (EditText) view.findViewById(R.id.call_phone_text);
        // Suppressed right after lookup, before the field can take focus. onResume repeats this
        // each time the page returns.
        this.hiddenSystemDial(mPhoneNumText);
        this.mEmptyCallLogText = (TextView) view.findViewById(R.id.empty_calllog_tv);

        // Any touch on the page background asks MainFragmentActivity, by broadcast, to hide the
        // dial pad. Returning false leaves the touch unconsumed.
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                Intent broadcast_intent = new Intent(
                        MainFragmentActivity.TAG_INVISABLE_DIAL_PAD);
                getActivity().sendBroadcast(broadcast_intent);
                return false;
            }
        });

        // getAllRecordsDate may replace mRecordList with a new list from the DAO, so the adapter
        // must receive the list only after that call.
        mAdapter = new CallRecordAdapter(this.getActivity());
        // 数据库与CallRecordBean对应的Adapter
        getAllRecordsDate();
        mAdapter.Initialize(this.mRecordList);
        mAdapter.setRecordList(this.mRecordList);

        // Contacts are passed separately from records. The adapter's filter works over both lists.
        getAllNubeFriendDate();
        mAdapter.setContactFriendList(this.mFriendList);

        // With no records, the empty-history text is shown in place of the list.
        if (mRecordList != null && mRecordList.size() > 0) {
            this.mCallLogListView.setVisibility(View.VISIBLE);
            this.mEmptyCallLogText.setVisibility(View.INVISIBLE);
        } else {
            this.mCallLogListView.setVisibility(View.INVISIBLE);
            this.mEmptyCallLogText.setVisibility(View.VISIBLE);
        }
        mCallLogListView.setAdapter(mAdapter);
        mCallLogListView.setTextFilterEnabled(true);
        // When the user starts dragging the list while the pad is visible, the adapter position is
        // reset and a broadcast asks the activity to hide the pad.
        mCallLogListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reacts only to the start of a finger drag; fling and idle states change nothing.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    if (mDialPad.getVisibility() == View.VISIBLE) {

                        if (TextUtils.isEmpty(mPhoneNumText.getEditableText()
                                .toString().trim())) {
                            mAdapter.initPostion(1);

                        } else {
                            mAdapter.initPostion(0);
                        }

                        Intent broadcast_intent = new Intent(
                                MainFragmentActivity.TAG_INVISABLE_DIAL_PAD);
                        getActivity().sendBroadcast(broadcast_intent);

                        logD("发送广播：["+MainFragmentActivity.TAG_INVISABLE_DIAL_PAD+"]切换底部拨号盘图标状态");
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });
        // Row callbacks from CallRecordAdapter. Each one turns a tap inside a list row into a
        // call, a navigation or a deletion.
        mAdapter.setViewCallBack(new ViewCallBack() {
            @Override
            public void dialClick(CallRecordBean crb, boolean fromRecordBtn) {
                // 没有输入号码或输入号码无效

                if (TextUtils.isEmpty(mPhoneNumText.getEditableText().toString()
                        .trim())) {
                    // With an empty field a tap dials. Data type "2" calls the service line, while
                    // "0" (record) and "1" (contact) go through dialVoicePhone; any other type
                    // does nothing.
                    if (crb.getDataType().equals("2")) {
                        OutCallUtil.makeServiceNumberCall(getActivity());
                        logD("回拨客服");
                    } else {
                        // 电话记录、联系人数据类型
                        if (crb.getDataType().equals("0")
                                || crb.getDataType().equals("1")) {
                            // start call
                            dialVoicePhone(crb, fromRecordBtn);
                            logD("回拨电话");
                        }
                    }
                } else {
                    // With digits already typed, a tap copies the row's number into the field
                    // instead of calling. For example, "13812345678" is shown as "138-1234-5678".
                    String nubeNumbers = customSplitString(crb
                            .getDisplayNumber(), PHONE_SPLITE);
                    // 赋值拨号框
                    mPhoneNumText.setText(nubeNumbers);
                    // 显示号码盘
                    mDialPad.setVisibility(View.VISIBLE);
                    getActivity();
                    mPhoneNumText.setFocusable(true);
                    mPhoneNumText.requestFocusFromTouch();
                    // Puts the caret at the end so further keypad input appends.
                    mPhoneNumText.setSelection(mPhoneNumText.getText().length());

                    logD("号码筛选显示");
                }
            }

            @Override
            public void dialClick(CallRecordBean crb) {
                // The one-argument form passes false, so dialVoicePhone keeps the record's own
                // call type.
                dialClick(crb, false);
            }

            // No list update happens here. The rows change only when the call-records URI reports
            // a change and recordDataChange reloads them.
            @Override
            public void delBtnClick(CallRecordBean crb) {
                // 删除通话记录
                deleteRecordByNubeNumAndTime(crb.getNubeNumber(),
                        crb.getCallTime());
                logD("删除通话记录");
            }

            // Opens the contact card for the row's number. The detail activity receives it under
            // the "nube_number" extra.
            @Override
            public void toContactDetailClick(CallRecordBean crb) {
                logD("跳转到名片页");

                // 查看联系人详情
                Intent intent = new Intent(DialpadFragment.this.getActivity(),
                        GalnefenContactDetailActivity.class);
                intent.putExtra("nube_number", crb.getNubeNumber());
                startActivity(intent);
            }

            @Override
            public void addClick(CallRecordBean crb) {
                // Passes the row's number and true to the shared insert-contact helper.
                CommonUtil.InsertLinkmanByNubeNumble(getActivity(),
                        crb.getNubeNumber(), true);
            }

            // Opens ChatActivity with the frame type 3 and the number and name as extras.
            @Override
            public void sendMessageClick(String NubeNumber, String name) {
                LogUtil.d("拨号界面点击消息");
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("key_notice_frame_type", 3);
                intent.putExtra("key_conversation_nubes", NubeNumber);
                intent.putExtra("key_conversation_shortname", name);
                startActivity(intent);

            }

            // Scrolls only when the list has child views laid out, and goes to the position the
            // adapter stored.
            @Override
            public void scrollLast() {
                if (mCallLogListView.getChildCount() > 0) {
                    mCallLogListView.smoothScrollToPosition(mAdapter.getmPostion());
                }
            }

            // Called after filtering with the result count.
            @Override
            public void updateList(int size) {
                logD("筛选数据后，更新列表的可视状态");

                if (size > 0) {
                    mCallLogListView.setVisibility(View.VISIBLE);
                    mEmptyCallLogText.setVisibility(View.INVISIBLE);

                } else {
                    // Zero matches with typed input keeps the (empty) list visible. The
                    // empty-history text is reserved for the case where nothing is typed.
                    if (TextUtils.isEmpty(mPhoneNumText.getEditableText()
                            .toString().trim())) {
                        mCallLogListView.setVisibility(View.INVISIBLE);
                        mEmptyCallLogText.setVisibility(View.VISIBLE);
                    } else {
                        mCallLogListView.setVisibility(View.VISIBLE);
                        mEmptyCallLogText.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Same broadcast as the background touch and the hide button: MainFragmentActivity
            // decides how the pad is hidden.
            @Override
            public void hideDial() {
                Intent broadcast_intent = new Intent(
                        MainFragmentActivity.TAG_INVISABLE_DIAL_PAD);
                getActivity().sendBroadcast(broadcast_intent);

            }
        });

        // 每个键盘的监听接口（13个连续的资源id）
        for (int i = 0; i < 13; i++) {
            // Relies on the generated ids from dialNum1 onward being consecutive. An id not listed
            // in onClick's switch is only logged there.
            View subView = view.findViewById(R.id.dialNum1 + i);
            subView.setOnClickListener(this);
        }

        // 输入号码框事件
        mPhoneNumText.setOnClickListener(new OnClickListener() {

            // Tapping the field reopens the pad. The system keyboard stays hidden by
            // hiddenSystemDial.
            @Override
            public void onClick(View v) {
                mDialPad.setVisibility(View.VISIBLE);
                getActivity();

            }
        });

        // 号码输入框监听器
        mPhoneNumText.addTextChangedListener(new TextWatcher() {

            // Fires for every setText as well as for keys, so input() and delete() each trigger
            // filtering too.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                // 显示输入时的光标样式
                if (count == 0) {
                    // count is the number of characters inserted, so a pure deletion or a clear
                    // hides the caret and typing shows it again.
                    mPhoneNumText.setCursorVisible(false);
                } else {
                    mPhoneNumText.setCursorVisible(true);
                }
                // 自动筛选
                String filterString = mPhoneNumText.getText().toString()
                        .replace(PHONE_SPLITE, "");
                // Filtering uses bare digits. For example, "138-12" filters on "13812".
                mAdapter.getFilter().filter(filterString);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            // Empty text switches the adapter to type 1 and hides the field itself. The first
            // typed character makes it visible again, and input() then sets type 0.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mPhoneNumText.getEditableText()
                        .toString().trim())) {
                    // list type 0 拨号页， 1 电话类型

                    mAdapter.setType(1);
                    mPhoneNumText.setVisibility(View.GONE);
                    getActivity();

                } else if (mPhoneNumText.getVisibility() == View.GONE){
                    // Restores the field hidden above once text arrives, for example from a row
                    // tap or a key press.
                    mPhoneNumText.setVisibility(View.VISIBLE);
                    getActivity();
                }
            }

        });

        // 隐藏按钮的监听接口
        this.mDialPadHideBtn = (ImageButton) view.findViewById(R.id.dial_hide);
        // The hide button does not hide the pad itself; the broadcast lets the main activity
        // toggle the pad and its bottom icon together.
        this.mDialPadHideBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 通知主页切换底部图标状态
                Intent broadcast_intent = new Intent(MainFragmentActivity.TAG_INVISABLE_DIAL_PAD);
                getActivity().sendBroadcast(broadcast_intent);
            }
        });
        return view;
    }

    /**
     * Clearing through setText also runs the watcher, so the filter resets and the field is
     * hidden.
     */
    public void clearInput() {
        this.mPhoneNumText.setText("");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets up the title bar with a clear-history button.
        super.onActivityCreated(savedInstanceState);
        this.logBegin();
        // 设置标题栏右按钮
        titleBar = this.getTitleBar();
        titleBar.setTitle(this.getResources().getString(R.string.bottom_tab_crd));
        titleBar.enableRightBtn("", R.drawable.btn_clear_record,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logD("点击：清除通话记录");
                        // Acts only when this fragment is the one MainFragmentActivity reports as
                        // current, so a click is ignored while another tab is shown.
                        if(MainFragmentActivity.isCurrentFragment(DialpadFragment.class.getName())) {
                            // A list holding only contact rows counts as empty, so the user gets a
                            // toast instead of the delete dialog.
                            if (mRecordList != null && isRecordEmpty()) {
                                CommonUtil.showToast(
                                        R.string.dial_list_empty_toast,
                                        getActivity());
                                logD("提示:"+getString(R.string.dial_list_empty_toast));
                            } else {
                                showDeleteAllDialog();
                            }
                        }
                    }
                });
        logEnd();
    }

    /**
     * Refreshes the contact rows and restores keypad-only input on every resume, then starts the
     * one-off phone-number fill for old records if it has not finished.
     */
    @Override
    public void onResume() {
        this.logBegin();
        // The same empty/non-empty choice of adapter position as in the scroll listener.
        if (TextUtils.isEmpty(this.mPhoneNumText.getEditableText().toString()
                .trim())) {
            this.mAdapter.initPostion(1);

        } else {
            this.mAdapter.initPostion(0);
        }

        // Contacts are reloaded on each resume because the receiver only covers explicit
        // ACTION_UPDATE_FRIEND broadcasts.
        nubeFriendChange();

        if (mPhoneNumText != null) {
            mPhoneNumText.clearFocus();
            hiddenSystemDial(mPhoneNumText);
        }
        this.logEnd();
        super.onResume();

        // An empty preference means the fill has not completed. myHandler stores "true" when the
        // thread reports UPDATE_PHONE_COMPLETE, so later resumes skip it.
        String completed = NetPhoneApplication.getPreference()
                .getKeyValue(PrefType.KEY_UPDATE_PHONENUMBER_COMPLETE, "");
        if (TextUtils.isEmpty(completed)) {
            openWaitDialog();
            updateOldCRPhoneNumberThread();
        }
    }

    /**
     * Returns true when the list is empty or every entry has data type "1". For example, [contact,
     * record] gives false at the second entry.
     */
    private boolean isRecordEmpty() {
        boolean flag = true;
        for (CallRecordBean cb : mRecordList) {
            if (!cb.getDataType().equals("1")) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    // 如果确定才删除记录
    private void showDeleteAllDialog() {

        // Kept in a public static field until OK or cancel sets it back to null.
        dialogClear = new CommonDialog(this.getActivity(), this.getActivity()
                .getLocalClassName(), 201);
        dialogClear.setMessage(R.string.dial_layout_dialog_cleartips);
        dialogClear.setPositiveButton(new BtnClickedListener() {
            @Override
            public void onBtnClicked() {
                logD("点击确定:清除通话记录");
                // Only the database is cleared here. The visible list empties when the observer's
                // reload runs.
                deleteAllRecords();
                dialogClear = null;

            }
        }, android.R.string.ok);
        // A null listener means cancel just closes the dialog. The cancel listener below resets
        // dialogClear.
        dialogClear.setCancleButton(null, android.R.string.cancel);
        dialogClear.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogClear = null;
                logD("点击取消:清除通话记录");
            }
        });

        dialogClear.showDialog();
        logD("弹框：清除通话记录");
    }

    /**
     * Clears the list instance the adapter currently holds, then points the field at the DAO's new
     * list. If the DAO returns null, the cleared list stays in place, so callers must hand
     * mRecordList to the adapter again afterwards.
     */
    private void getAllRecordsDate() {
        this.logD(" 获取通话记录数据");
        if (mRecordList != null) {
            mRecordList.clear();
            CopyOnWriteArrayList<CallRecordBean> nubeFriendList = mDao.getAllRecordsBean();
            if (nubeFriendList != null) {
                this.mRecordList = nubeFriendList;
            }
        }
    }

    /**
     * Unlike the records, this keeps the same list instance. A null DAO result leaves the previous
     * entries untouched.
     */
    private void getAllNubeFriendDate() {
        this.logD(" 获取联系人数据");
        List<CallRecordBean> nubeFriendList = mNpDao.getCallLogContactData();
        if (mFriendList != null && nubeFriendList != null) {
            mFriendList.clear();
            mFriendList.addAll(nubeFriendList);
        }
    }

    /**
     * 删除所有通话记录
     */
    private void deleteAllRecords() {
        // Deletes in the DAO only. The screen updates through the content observer.
        mDao.deleteAllRecords();

    }

    /**
     * 根据百酷号和呼叫时间删除记录
     *
     * @param num
     * @param time
     */
    private void deleteRecordByNubeNumAndTime(String num, String time) {
        // Identifies one record by number and call time together; the adapter supplies both from
        // the row.
        mDao.deleteRecordByNubeNumAndTime(num, time);
    }

    // 切换拨号盘显示状态
    public void dialPadShow() {
        // Toggles between VISIBLE and GONE. Unlike INVISIBLE, GONE frees the pad's layout space.
        if (this.mDialPad.getVisibility() == View.VISIBLE) {
            this.mDialPad.setVisibility(View.GONE);
        } else {
            this.mDialPad.setVisibility(View.VISIBLE);
        }
    }

    // 语音拨号
    private void dialVoicePhone(CallRecordBean crb, boolean fromCallBtn) {
        // Calls the row's number using the row's stored type. A non-numeric type falls back to
        // CT_SIP_AV.
        String number = crb.getNubeNumber();
        int type;
        try {
            type = Integer.parseInt(crb.getCallType());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            type = OutCallUtil.CT_SIP_AV;
        }

        // The call button inverts the type: CT_SIP_AUDIO becomes CT_SIP_AV, and any other value
        // becomes CT_SIP_AUDIO.
        if (fromCallBtn) { // 取反逻辑
            type = type == OutCallUtil.CT_SIP_AUDIO ? OutCallUtil.CT_SIP_AV : OutCallUtil.CT_SIP_AUDIO;
        }

        // Below API 14 every call is forced to audio, whatever was chosen above.
        if (Build.VERSION.SDK_INT < 14) {
            type = OutCallUtil.CT_SIP_AUDIO;
        }

        OutCallUtil.makeNormalCall(getActivity(), number, type);

    }

    /**
     * 按键哨兵
     */
    @Override
    public void onClick(View v) {
        // Handles keypad clicks; each key's tag holds the character it types.
        this.logBegin("响应拨号盘点击事件");
        switch (v.getId()) {
            // 号码盘
            case R.id.dialNum1:
            case R.id.dialNum2:
            case R.id.dialNum3:
            case R.id.dialNum4:
            case R.id.dialNum5:
            case R.id.dialNum6:
            case R.id.dialNum7:
            case R.id.dialNum8:
            case R.id.dialNum9:
            case R.id.dialx:
            case R.id.dialNum0:
            case R.id.dialj:
                // The limit counts displayed characters including separators. An 11-digit mobile
                // shown as "138-1234-5678" already has 13, so a further key is refused with a
                // toast and its tag goes only into devCodeBuff.
                if (mPhoneNumText.getText().length() >= MAX_NUBE_NUMBER) {
                    this.devCodeBuff.append(v.getTag().toString());
                }
                // Below the limit the tag is inserted at the cursor.
                if (mPhoneNumText.getText().length() < MAX_NUBE_NUMBER) {
                    input(v.getTag().toString());
                } else {
                    CommonUtil.showToast(R.string.dialpad_input_error,
                            getActivity());
                    this.logD("提示:"+getString(R.string.dialpad_input_error));
                }
                break;
        }
        this.logEnd("响应拨号盘点击事件");
    }

    /**
     * 删除光标前的字符
     */
    public void deleteChar() {

        // Either branch ends in delete(), which removes one digit before the cursor or the
        // selected range.
        if (TextUtils.isEmpty(this.devCodeBuff.toString())) {
            this.devCodeBuff.delete(0, this.devCodeBuff.length());
            delete();
        } else {
            delete();
        }

    }

    /**
     * 拨打电话(视频、数据)
     */
    public void callVideo() {
        // Strips separators, for example "138-1234-5678" to "13812345678", and calls with
        // CT_SIP_AV.
        StringBuffer buff = new StringBuffer(this.mPhoneNumText.getText()
                .toString());
        if (buff.toString().contains(PHONE_SPLITE)) {
            buff = new StringBuffer(buff.toString().replace(PHONE_SPLITE, ""));
        }
        makeCall(buff.toString(), OutCallUtil.CT_SIP_AV);
    }

    /**
     * 语音呼叫；输入*#8888#*时弹出内置管理功能
     */
    @TargetApi(11)
    public void callAudio() {

        // Strips separators like callVideo. The stripped text is then compared with the management
        // code before any call is made.
        StringBuffer buff = new StringBuffer(this.mPhoneNumText.getText()
                .toString());
        if (buff.toString().contains(PHONE_SPLITE)) {
            buff = new StringBuffer(buff.toString().replace(PHONE_SPLITE, ""));
        }
        // The comparison uses the stripped text, because customSplitString displays the
        // 8-character code with a separator inserted after its fourth character.
        if ("*#8888#*".equals(buff.toString())) {

            codeItems = NetPhoneApplication.getContext().getResources()
                    .getStringArray(R.array.miji_name);
            AlertDialog.Builder builder;
            // The themed Builder constructor exists only from API 11, so older devices use the
            // plain one.
            if (Build.VERSION.SDK_INT < 11) {
                builder = new AlertDialog.Builder(getActivity());
            } else {
                builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
            }
            builder.setItems(codeItems,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 uploads logs: at once on Wi-Fi, after a data-usage
                            // confirmation on other connections, or with a network error when
                            // offline. Items 1–4 store bandwidth steps 0–3, one below their index.
                            if (which == 0) {
                                // 上传日志文件
                                if (!NetWorkUtil.isWifiConnected(getActivity())) {
                                    if (!NetWorkUtil
                                            .isNetworkConnected(getActivity())) {
                                        NetWorkUtil
                                                    .networkError(getActivity());
                                    } else {
                                        CommonDialog uploadDlg = new CommonDialog(
                                                getActivity(),
                                                getActivity()
                                                            .getLocalClassName(),
                                                211);
                                        uploadDlg.setTitle(null);
                                        uploadDlg
                                                    .setMessage("当前网络连接不是wifi，上传日志文件将消耗您的手机流量，确定继续上传？");
                                        uploadDlg.setCancleButton(null,
                                                R.string.btn_cancle);
                                        uploadDlg
                                                    .setPositiveButton(
                                                            new BtnClickedListener() {

                                                                @Override
                                                                public void onBtnClicked() {
                                                                    startUploadLogFile();
                                                                }
                                                            },
                                                            R.string.btn_ok);
                                        uploadDlg.showDialog();
                                    }
                                } else {
                                    startUploadLogFile();
                                }
                            } else if (which == 1) {
                                // 0:设置最小码率
                                setUploadBwStep(0);
                            } else if (which == 2) {
                                // 1:设置25%码率
                                setUploadBwStep(1);
                            } else if (which == 3) {
                                // 2:设置50%码率
                                setUploadBwStep(2);
                            } else if (which == 4) {
                                // 3:设置75%码率
                                setUploadBwStep(3);
                            } else if (which == 5) {
                                // copy用户数据库文件
                                Thread copyDbThread = new Thread(new Runnable() {
                                    // Copies the logged-in user's database file to external
                                    // storage off the main thread. The outcome is posted to
                                    // myHandler, which shows the toast on the main thread.
                                    @Override
                                    public void run() {
                                        try {
                                            // The database name comes from the login number, and
                                            // myHandler reads the same preference to name the file
                                            // in its toast.
                                            DaoPreference dao = NetPhoneApplication.getPreference();
                                            String loginUserId = dao.getKeyValue(
                                                    DaoPreference.PrefType.LOGIN_NUBENUMBER,
                                                    "");
                                            String userDBName = CommonUtil.getDBPathName(loginUserId);
                                            Data2SDCard.copyDataFromRom2SDCard(
                                                    "data/data/com.valmezo.shouyiwang/files/",
                                                    userDBName);
                                            if (myHandler != null) {
                                                myHandler
                                                            .sendEmptyMessage(COPY_ROM2SD_SUCCESS_USER);
                                            }
                                        } catch (Exception e) {
                                            // 复制文件失败
                                            if (myHandler != null) {
                                                myHandler
                                                            .sendEmptyMessage(COPY_ROM2SD_FAILURE);
                                            }
                                            LogUtil.e(
                                                    "Data2SDCard.copyDataFromRom2SDCard()",
                                                    e);
                                        }
                                    }
                                });
                                copyDbThread.start();

                            } else if (which == 6) { // copy配置数据库文件
                                // Item 6 copies the settings database file instead of the user
                                // database file, using the same off-thread and handler pattern.
                                Thread copyDbThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String settingDBName = "setting.sqlite";
                                            Data2SDCard.copyDataFromRom2SDCard(
                                                    "data/data/com.valmezo.shouyiwang/databases/",
                                                    settingDBName);
                                            if (myHandler != null) {
                                                myHandler
                                                            .sendEmptyMessage(COPY_ROM2SD_SUCCESS_SETTING);
                                            }
                                        } catch (Exception e) {
                                            // 复制文件失败
                                            if (myHandler != null) {
                                                myHandler
                                                            .sendEmptyMessage(COPY_ROM2SD_FAILURE);
                                            }
                                            LogUtil.e(
                                                    "Data2SDCard.copyDataFromRom2SDCard()",
                                                    e);
                                        }
                                    }
                                });
                                copyDbThread.start();
                            } else if (which == 7) { // SpeexQuality 设置
                                // Offers the quality levels 1 to 10 as text items.
                                final String[] SpeexQualityItems = { "1", "2",
                                        "3", "4", "5", "6", "7", "8", "9", "10" };
                                AlertDialog.Builder builder2;
                                if (Build.VERSION.SDK_INT < 11) {
                                    builder2 = new AlertDialog.Builder(getActivity());
                                } else {
                                    builder2 = new AlertDialog.Builder(getActivity(), R.style.dialog);
                                }
                                builder2.setItems(SpeexQualityItems, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                // which is zero-based, so the item labelled "1"
                                                // (index 0) stores 1, matching its label.
                                                setSpeexQuality(which + 1);
                                                dialog.dismiss();
                                            }
                                        }).show();
                            } else if (which == 8) { // 打开自动码率调节开关
                                // Items 8 and 9 store 1 (on) and 0 (off) for automatic bitrate
                                // adjustment.
                                changeMediaAutoAdjustStatus(1);
                            } else if (which == 9) { // 关闭自动码率调节开关
                                changeMediaAutoAdjustStatus(0);
                            } else if (which == 10) { // 设置上传方向恒定码率
                                // Items 10 and 11 store steps 4 and 5, so the stored step is not
                                // the menu index for any bandwidth item.
                                setUploadBwStep(4);
                            } else if (which == 11) { // 设置上传方向最大码率
                                setUploadBwStep(5);
                            }
                        }
                    }).show();
        } else {
            makeCall(buff.toString(), OutCallUtil.CT_SIP_AUDIO);
        }
    }

    /**
     * IP Call
     */
    private void makeCall(String inputNumber, final int calltype) {
        // Copied into a final variable so the listeners can use the number. An empty number does
        // nothing at all.
        final String inputNum = inputNumber;
        if(!TextUtils.isEmpty(inputNumber)) {
            // Fewer than 8 characters is an error. For example, "1234567" shows the input-error
            // toast.
            if(inputNumber.length() < 8) {
                CommonUtil.showToast(AndroidUtil.getString(R.string.dialpad_input_error));
            } else if(inputNumber.matches("^[0-9]{8}$")){
                // Exactly 8 digits, for example "12345678", looks up a phone number. The number
                // itself is then dialled either from the returned value or from onFinished; which
                // path fires depends on QueryPhoneNumberHelper.
                String phonenumber = QueryPhoneNumberHelper.getPhoneNumberByNubeNumer(inputNumber, false, new QueryPhoneNumberHelper.QueryNumberLister() {
                    @Override
                    public void onStarted() {
                        openWaitDialog();
                    }
                    @Override
                    public void onFinished(boolean succ, String data) {
                        closeWaitDialog();
                        if(succ) {
                            OutCallUtil.makeNormalCall(getActivity(), inputNum, calltype);
                        } else {
                            OutCallUtil.makeNormalCall(getActivity(), inputNum, calltype);
                        }
                    }
                });

                if (phonenumber != null) {
                    OutCallUtil.makeNormalCall(getActivity(), inputNumber, calltype);
                }
            } else if(inputNumber.matches("^[1][3-8]\\d{9}$")) {
                // An 11-digit number starting 1 then 3–8, for example "13812345678", looks up its
                // counterpart number and dials "input#counterpart".
                String nubenumber = QueryPhoneNumberHelper.getNebuNumberByPhone(inputNumber, false, new QueryPhoneNumberHelper.QueryNumberLister() {
                    @Override
                    public void onStarted() {
                        openWaitDialog();
                    }
                    @Override
                    public void onFinished(boolean succ, String data) {
                        closeWaitDialog();
                        // A failed lookup or an empty result gives the invalid-phone toast instead
                        // of a call.
                        if(succ && !TextUtils.isEmpty(data)) {
                            OutCallUtil.makeNormalCall(getActivity(), inputNum+"#"+data, calltype);
                        } else {
                            CommonUtil.showToast(AndroidUtil.getString(R.string.dialpad_input_invalid_phone));
                        }
                    }
                });
                if (!TextUtils.isEmpty(nubenumber)) {
                    OutCallUtil.makeNormalCall(getActivity(), inputNumber+"#"+nubenumber, calltype);
                }
            }  else if(inputNumber.length() == 11) {
                // Any other 11-character input, for example "12012345678", gets its own toast.
                // Every remaining length, such as 9 characters, gets the general error.
                CommonUtil.showToast(AndroidUtil.getString(R.string.dialpad_input_invalid_11number));
            } else  {
                CommonUtil.showToast(AndroidUtil.getString(R.string.dialpad_input_error));
            }
        }
    }
    /**
     * 上传日志文件
     */
    private void startUploadLogFile() {
        // Runs the upload as an AsyncTask, so this method returns at once.
        new UploadLogFileAsyncTask(getActivity()).execute();
    }

    /**
     * 关闭等待对话框
     */
    private void closeWaitDialog() {
        // Stops the animation and drops the reference, so it is harmless when no dialog is open
        // and the next open creates a new one.
        if (waitDialog != null) {
            waitDialog.clearAnimation();
            waitDialog = null;
        }
    }

    /**
     * 出现等待对话框
     */
    private void openWaitDialog() {
        // Shows the please-wait text while a number lookup or the phone-number fill runs.
        if (waitDialog == null) {
            waitDialog = new CommonWaitDialog(this.getActivity(),
                    getString(R.string.ip_call_please_waiting));
            waitDialog.startAnimation();
        }

    }

    /**
     * 设置Speex压缩格式
     */
    private void setSpeexQuality(int value) {
        // Accepts 1 to 10 only. The value is saved as a string preference, and the broadcast sent
        // afterwards carries no extras.
        if (value < 1 || value > 10) {
            CommonUtil.showToast("设置 SpeexQuality 值非法，请重新输入");
            this.logD("提示:设置 SpeexQuality 值非法，请重新输入");
        } else {
            CommonUtil.showToast("设置 SpeexQuality 值=" + value);
            this.logD("提示:设置 SpeexQuality 值=" + value);
            NetPhoneApplication.getPreference().setKeyValue(
                    PrefType.VALUE_SPEEX_QUALITY_SET, String.valueOf(value));
            Intent intent0 = new Intent(CallManageConstant.SPEEX_QUALITY_SET_ACTION);
            this.getActivity().sendBroadcast(intent0);
        }
    }

    /**
     * 设置上传码率级别
     */
    private void setUploadBwStep(int step) {
        // Same pattern as setSpeexQuality: the preference holds the step as text, and a bare
        // broadcast of VEDIO_FORMAT_SET_ACTION follows.
        NetPhoneApplication
                .getPreference()
                .setKeyValue(PrefType.VALUE_UPLOAD_BWSTEP_SET, String.valueOf(step));
        Intent intent0 = new Intent(CallManageConstant.VEDIO_FORMAT_SET_ACTION);
        this.getActivity().sendBroadcast(intent0);
    }

    /**
     * 修改媒体码率自动调节状态
     *
     * @param open
     */
    private void changeMediaAutoAdjustStatus(int open) {
        // open is written as "1" or "0", followed by a broadcast without extras.
        NetPhoneApplication.getPreference().setKeyValue(
                PrefType.MEDIA_AUTOADJUST_STATUS_SET, String.valueOf(open));
        Intent intent0 = new Intent(
                CallManageConstant.CHANGE_MEDIA_AUTOADJUST_STATUS);
        this.getActivity().sendBroadcast(intent0);
    }

    private void giveUpAccountThread() {
        Thread giveUpThread = new Thread(new Runnable() {

            @Override
            public void run() {
                String token = NetPhoneApplication.getPreference().getKeyValue(
                        PrefType.LOGIN_ACCESSTOKENID, "");
                HttpUtils httpUtils = new HttpUtils();

                com.valmezo.common.xutils.http.SyncResult resultObject = httpUtils
                        .sendSync(
                                HttpMethod.POST,
                                UrlConstant
                                        .getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL),
                                GetInterfaceParams.getGiveUpAccountParams(token),
                                "-201");
                if (resultObject.isOK()) {
                    Log.v(TAG, "giveUpAccountThread ok");
                } else {
                    Log.v(TAG, "giveUpAccountThread not ok");
                }
            }
        });
        giveUpThread.start();
    }

    private void verifyTokenThread() {
        Thread verifyThread = new Thread(new Runnable() {

            @Override
            public void run() {
                String token = NetPhoneApplication.getPreference().getKeyValue(
                        PrefType.LOGIN_ACCESSTOKENID, "");

                boolean valid = SyncLoginAction.verifyToken(token);
                if (valid) {
                    Log.v(TAG, "verifyTokenThread ok");
                } else {
                    Log.v(TAG, "verifyTokenThread not ok");
                }
            }
        });
        verifyThread.start();
    }

    /**
     * 在光标处输出文字，并指定隐藏键盘事件
     */
    private void input(String str) {
        // c is the cursor in the displayed text. The new character is spliced in there, then the
        // whole number is regrouped and the cursor moved to the value predicted from the old text.
        int c = mPhoneNumText.getSelectionStart();// 获取
        String p = mPhoneNumText.getText().toString();
        mPhoneNumText.setText(p.substring(0, c) + str
                + p.substring(mPhoneNumText.getSelectionStart(), p.length()));
        // 将添加的字符串插入到光标前面
        mPhoneNumText.setSelection(c + 1, c + 1);

        // Requesting focus keeps the caret visible at the new position.
        mPhoneNumText.setFocusable(true);
        mPhoneNumText.requestFocusFromTouch();
        // Computed from the text before insertion. For example, "138" with the cursor at 3 and key
        // "1" becomes "138-1", and the cursor goes to 5.
        int cursorPosition = culCursorPositionAfterInput(p, c, str);
        String adjustDisply = customSplitString(mPhoneNumText.getText().toString()
                .replace(PHONE_SPLITE, ""), PHONE_SPLITE);
        mPhoneNumText.setText(adjustDisply);
        mPhoneNumText.setSelection(cursorPosition);

        // The first character switches the adapter to type 0 and position 1. Later characters set
        // position 0.
        if (mPhoneNumText.getText().toString().length() == 1) {
            // 切换历史列表
            mAdapter.setType(0);
            mAdapter.initPostion(1);

        } else {
            mAdapter.initPostion(0);
        }

    }

    /**
     * Deletes one digit before the cursor, or the selected range, then regroups the digits and
     * places the cursor with culCursorPositionAfterDelete.
     */
    private void delete() {
        int start = mPhoneNumText.getSelectionStart();
        int end = mPhoneNumText.getSelectionEnd();
        String editStr = mPhoneNumText.getText().toString();
        String numStr = editStr.replace(PHONE_SPLITE, "");
        StringBuffer sb = new StringBuffer(numStr);
        StringBuffer editString = new StringBuffer(editStr);
        // 字符前面有分隔符时一并删除
        int move;
        if (start == end) {
            // With the cursor at the very start there is nothing before it to delete.
            if (start <= 0) {
                return;
            }
            // If the character before the cursor is a separator, the digit before that separator
            // is removed with it. For example, in "138-1" with the cursor at 4, both "8" and "-"
            // go.
            if (String.valueOf(editStr.charAt(start - 1)).equals(PHONE_SPLITE)) {
                move = 2;
            } else {
                move = 1;
            }
            editString.delete(start - move, end);

        } else {
            // A selection is removed as-is, including any separators inside it.
            editString.delete(start, end);
        }

        String delcNubeNumber = sb.toString();
        String newStr = editString.toString().replace(PHONE_SPLITE, "");

        // For example, "138-1" with the cursor at 5 becomes "138", and the cursor moves to 3.
        int cursorPosition = culCursorPositionAfterDelete(editStr, newStr, start, end);
        String adjustDisply = customSplitString(newStr, PHONE_SPLITE);
        mPhoneNumText.setText(adjustDisply);
        mPhoneNumText.setSelection(cursorPosition);
    }

    /**
     * Reloads the visible list whenever the call-records URI reports a change, including deletions
     * made from this page.
     */
    private class MyCallRecordContentObserver extends ContentObserver {

        public MyCallRecordContentObserver() {
            // A Handler made here binds to the constructing thread's looper, which is onCreate's
            // thread, so onChange runs there.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // 通话记录表数据发生变化，更新显示
            recordDataChange();
        }
    }

    /**
     * 通话记录改变
     */
    private void recordDataChange() {
        // Reloads the records and re-applies the current input as a filter, so the visible rows
        // stay matched to what is typed.
        logBegin("通话记录有变化,更新数据开始");
        // getAllRecordsDate may swap in a new list, so the list is passed to the adapter again
        // right after it.
        getAllRecordsDate();
        // 数据库与CallRecordBean对应的Adapter
        this.mAdapter.setRecordList(this.mRecordList);
        String filter = this.mPhoneNumText.getText().toString();
        if (filter.contains(PHONE_SPLITE)) {
            filter = filter.replace(PHONE_SPLITE, "");
        }
        this.mAdapter.getFilter().filter(filter);
        logEnd("通话记录有变化,更新数据结束");
    }

    private void nubeFriendChange() {
        logBegin("更新拨号盘数据显示");
        // Contacts are refreshed in place, then the current input is re-applied as a filter.
        getAllNubeFriendDate();
        this.mAdapter.setContactFriendList(this.mFriendList);

        String filter = this.mPhoneNumText.getText().toString();
        if (filter.contains(PHONE_SPLITE)) {
            filter = filter.replace(PHONE_SPLITE, "");
        }
        this.mAdapter.getFilter().filter(filter);
        logEnd("更新拨号盘数据显示");

    }

    /**
     * 广播监听
     */
    public static final String ACTION_CLEAR_NUMBER = "ACTION_DIALPAD_CLEAR_NUMBER";

    public static final String ACTION_UPDATE_FRIEND = "ACTION_DIALPAD_UPDATE_FRIEND";

    /**
     * Data-type codes for list rows. dialClick compares against the same values written as
     * literals.
     */
    public static final String TYPE_CALLLOG_DATA_RECORD = "0";
    public static final String TYPE_CALLLOG_DATA_CONTACT = "1";
    public static final String TYPE_CALLLOG_DATA_SERVICE = "2";

    /**
     * Registered in onCreate, so it can run before onCreateView. The null checks on the field and
     * the pad cover that case.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_UPDATE_FRIEND)) {
                logD("广播接收-更新拨号盘数据显示:"+ACTION_UPDATE_FRIEND);
                nubeFriendChange();
            }else if (intent.getAction().equals(ACTION_CLEAR_NUMBER)) {
                logD("广播接收-号码盘数据清空:"+ACTION_CLEAR_NUMBER);
                if (mPhoneNumText != null) {
                    // Clearing only non-empty text avoids running the watcher and filter for
                    // nothing.
                    if(!TextUtils.isEmpty(mPhoneNumText.getText().toString())) {
                        mPhoneNumText.setText("");
                    }

                }
            } else if (intent.getAction().equals(
                    ACTION_CHANGE_TITLE_TXT)) {
                // The title-change action is only logged; the title stays as set in
                // onActivityCreated.
                logD("广播接收-标题文字显示变更:"+ACTION_CHANGE_TITLE_TXT);

            } else if (intent.getAction().equals(ACTION_UP_DIALPAGE)) {
                // Only shows the pad. Hiding it is done by dialPadShow or by MainFragmentActivity.
                if (mDialPad != null) {
                    mDialPad.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Message codes for myHandler, along with the public COPY_ROM2SD_SUCCESS_USER = 1. They must
     * stay distinct.
     */
    private final int COPY_ROM2SD_SUCCESS_SETTING = 2;
    private final int COPY_ROM2SD_FAILURE = 3;
    // 旧通话记录手机号更新完成
    private final int UPDATE_PHONE_COMPLETE = 4;

    /**
     * Created with the thread of fragment construction, so messages sent from the worker threads
     * are handled there and may show toasts.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COPY_ROM2SD_SUCCESS_SETTING:
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(NetPhoneApplication.getContext(),
                            "数据库copy成功。\nipNetphone/sqlite/setting.sqlite",
                            0).show();
                    logD("提示:数据库copy成功。\nipNetphone/sqlite/setting.sqlite");
                    break;
                case COPY_ROM2SD_FAILURE:
                    Toast.makeText(NetPhoneApplication.getContext(), "数据库copy失败", 0)
                            .show();
                    logD("提示:数据库copy失败");
                    break;
                case COPY_ROM2SD_SUCCESS_USER:
                    DaoPreference dao = NetPhoneApplication.getPreference();
                    String loginUserId = dao.getKeyValue(
                            DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
                    Toast.makeText(
                            NetPhoneApplication.getContext(),
                            "数据库copy成功。\nipNetphone/sqlite/netphone_"
                                    + loginUserId + ".sqlite", 0).show();
                    logD("提示:数据库copy成功。\nipNetphone/sqlite/netphone_"
                                    + loginUserId + ".sqlite");
                    break;
                // Ends the phone-number fill: the wait dialog closes and the flag that onResume
                // checks is set to "true".
                case UPDATE_PHONE_COMPLETE:
                    closeWaitDialog();
                    NetPhoneApplication
                            .getPreference()
                            .setKeyValue(
                                    PrefType.KEY_UPDATE_PHONENUMBER_COMPLETE,
                                    "true");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 计算输入字符后的光标位置（考虑分隔符）
     *
     * @param rawString
     * @param position
     * @param inputString
     * @return 新的光标位置
     */
    public static int culCursorPositionAfterInput(String rawString, int position, String inputString) {
        // Predicts where the cursor lands after one character is inserted and customSplitString
        // regroups. Mobile-like prefixes split after the 3rd and 7th digit, so a digit typed at
        // display position 3 or 8 crosses a new separator and moves 2.
        int cursorPosition = 0;
        if (!TextUtils.isEmpty(rawString)) {
            // Matches 1, then 3–8, then 1 to 8 more digits, that is 3 to 10 digits in all before
            // the new one.
            boolean rawStringIsNube = rawString.replace(PHONE_SPLITE, "").matches("^[1][3-8]\\d{1,8}$");
            if (rawStringIsNube) {
                if ((position == 3 || position == 8) && inputString.matches("^[0-9]$")) {
                    cursorPosition = position + 2;

                } else {
                    cursorPosition = position + 1;
                }
            } else {
                // Other numbers are grouped by four, so typing at display position 4 or 9 moves 2.
                // For example, "1234" with the cursor at 4 plus "5" becomes "1234-5", and the
                // cursor goes to 6.
                if ((position == 4 || position == 9)) {
                    cursorPosition = position + 2;

                } else {
                    cursorPosition = position + 1;
                }
            }
        } else {
            // The first character always puts the cursor at 1.
            cursorPosition = position + 1;
        }

        return cursorPosition;
    }

    /**
     * Chooses the cursor after a deletion by comparing whether the digits were mobile-like before
     * (rawtype) and after (donetype). A change in type regroups the whole number, so the
     * separators move.
     */
    public static int culCursorPositionAfterDelete(String rawString, String doneString,
            int position_s, int position_e) {
        int cursorPosition = 0;
        // Here the pattern allows 3 to 11 digits. The result string is tested without stripping
        // because delete() passes it already stripped.
        boolean rawtype = rawString.replace(PHONE_SPLITE, "").matches("^[1][3-8]\\d{1,9}$");
        boolean donetype = doneString.matches("^[1][3-8]\\d{1,9}$");
        int length = doneString.length();

        // 多删
        if (position_s < position_e) {
            // For a range deletion with an unchanged type the cursor stays at the range start, one
            // further back if a separator precedes it. A change from other to mobile keeps the
            // start, and mobile to other resets to 0.
            if (rawtype == donetype) {
                if (position_s > 0) {
                    cursorPosition = (String.valueOf(rawString.charAt(position_s - 1)).equals(PHONE_SPLITE)) ?
                            position_s - 1 : position_s;
                } else {
                    cursorPosition = 0;
                }

            } else {
                if (!rawtype && donetype) {

                    cursorPosition = position_s;

                } else {
                    cursorPosition = 0;
                }
            }

            // 单删
        } else if (rawtype == donetype) {
            // Single-character deletion with an unchanged type.
            if (position_s > 0) {

                // A separator before the cursor means the digit and the separator both went, so
                // the cursor moves back 2.
                if (String.valueOf(rawString.charAt(position_s - 1))
                        .equals(PHONE_SPLITE)) {
                    cursorPosition = position_s - 2;

                } else if (donetype && (length == 3 || length == 7)) {
                    // A mobile result of 3 or 7 digits loses a trailing separator, so the cursor
                    // moves back 2. For example, "138-1" at 5 becomes "138" at 3.
                    cursorPosition = position_s - 2;

                } else if (!donetype && ((length == 4 && position_s > 4) || (length == 8 && position_s > 9))) {
                    // Grouped-by-four results of 4 or 8 digits likewise drop a separator, but only
                    // when the cursor was past it.
                    cursorPosition = position_s - 2;

                } else {
                    cursorPosition = position_s - 1;
                }
            } else {
                cursorPosition = 0;
            }

        } else {
            if (!rawtype && donetype) {

                // When the result turns mobile-like, positions 5 and 10 stay where they are
                // because regrouping shifts the separator onto the cursor's side.
                if (position_s == 5 || position_s == 10) {
                    cursorPosition = position_s;

                } else {
                    cursorPosition = position_s - 1;
                }
            } else {
                // Any other type change moves the cursor back one, never below 0.
                if (position_s > 0) {
                    cursorPosition = position_s - 1;
                } else {
                    cursorPosition = 0;
                }
            }
        }
        return cursorPosition;
    }

    /**
     * 按号码类型插入分隔符（输入框显示用）
     *
     * @param src
     * @param split
     * @return 分隔后的字符串
     */
    public static String customSplitString(String src, String split) {
        // Formats input-field text: empty or null gives "", and up to 3 characters are unchanged.
        String dest = "";
        if (TextUtils.isEmpty(src)) {
            src = "";
        } else if (src.length() > 3) {
            // Mobile-like text of 4 to 11 digits gets separators before indices 3 and 7. For
            // example, "1381" gives "138-1" and "13812345678" gives "138-1234-5678".
            if (src.matches("^[1][3-8]\\d{2,9}$")) {
                for (int i = 0; i < src.length(); i++) {
                    if (i == 3 || i == 7) {
                        dest += split;
                        dest += src.charAt(i);
                    } else {
                        dest += src.charAt(i);
                    }
                }
                src = dest;
            } else if (src.length() == 4) {

            } else {
                // Only non-mobile text of 5 or more characters gets here, because 4-character text
                // takes the empty branch above. It is grouped by four: "123456789" gives
                // "1234-5678-9".
                for (int i = 0; i < src.length(); i++) {
                    if (i != 0 && i % 4 == 0) {
                        dest += split;
                        dest += src.charAt(i);
                    } else {
                        dest += src.charAt(i);
                    }
                }
                src = dest;
            }

        }

        return src;
    }

    /**
     * 按号码类型插入分隔符（列表显示用）
     *
     * @param src
     * @param split
     * @return 分隔后的字符串
     */
    public static String customSplitStringForList(String src, String split) {
        // List version of customSplitString: 4 characters or fewer are returned as-is, and only a
        // full 11-digit mobile gets the 3-4-4 split.
        String dest = "";
        if (TextUtils.isEmpty(src)) {
            // 空串直接返回""

        } else if (src.length() > 4) {
            if (src.length() == 11 && src.matches("^[1][3-8]\\d{9}$")) {
                for (int i = 0; i < src.length(); i++) {
                    if (i == 3 || i == 7) {
                        dest += split;
                        dest += src.charAt(i);
                    } else {
                        dest += src.charAt(i);
                    }
                }
                src = dest;

            } else {
                // Everything else longer than 4 is grouped by four. For example, "1381234" gives
                // "1381-234", not the input field's "138-1234".
                for (int i = 0; i < src.length(); i++) {
                    if (i != 0 && i % 4 == 0) {
                        dest += split;
                        dest += src.charAt(i);
                    } else {
                        dest += src.charAt(i);
                    }
                }
                src = dest;
            }

        } else {
            // The result is returned through dest, so this copy carries short strings through
            // unchanged and null or empty input returns "".
            dest = src;
        }

        return dest;
    }

    /**
     * Collects the tags of keys pressed after the field reached MAX_NUBE_NUMBER; created in
     * onCreate.
     */
    private StringBuffer devCodeBuff;

    // 为旧通话记录补全phone字段
    private void updateOldCRPhoneNumberThread() {
        // Fills the phone field of old call records off the main thread. It always ends by posting
        // UPDATE_PHONE_COMPLETE, even when no records need updating, so the flag is set.
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<String> numberList = mDao.getOldRecordNumber();
                if (numberList != null && numberList.size() > 0) {
                    int length = numberList.size();
                    for (int i = 0; i < length; i++) {
                        String nube =  numberList.get(i);
                        // Each number is looked up with the second argument true and no listener,
                        // and the result is written back whatever it is.
                        String phone = QueryPhoneNumberHelper.getPhoneNumberByNubeNumer(nube, true, null);
                        mDao.updatePhoneNumberByNubeNumber(nube, phone);
                    }
                }
                // The handler turns completion into closing the wait dialog and setting the
                // preference on the main thread.
                if (myHandler != null) {
                    myHandler.sendEmptyMessage(UPDATE_PHONE_COMPLETE);
                }
            }
        }).start();

    }

}
