/*
 * Lists the alarm messages of one device, identified by the device_nube_number extra, through a
 * cursor adapter backed by AlarmMsgDao. queryRunnable is the single refresh path; it is posted on
 * onResume and whenever the adapter reports a change. Each run reloads the cursor, updates the
 * device's new status, toggles the empty view and the clear button, and cancels the new-message
 * notification once no unread alarm remains. The clear button opens a confirmation dialog whose
 * confirm action deletes the device's messages on a background thread.
 */
package com.valmezo.netphone.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.dao.AlarmMsgDao;
import com.valmezo.netphone.ui.adapter.AlarmMsgAdapter;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NotificationUtil;
import com.valmezo.shouyiwang.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Show alarm messages of a device
 */
public class AlarmMsgActivity extends BaseActivity {
    public static final String TAG = "AlarmMsgActivity";

    /**
     * Static, and cleared to null by either dialog button, so it only refers to a dialog while one
     * is waiting for an answer.
     */
    public static CommonDialog dialogClear; // 提示用户确认清空的对话框

    private AlarmMsgAdapter adapter;

    /* 报警ListView */
    private ListView alertMsgList;

    private View noAlarmView;

    private int alarmMsgCount;

    private String deviceNumber = "";

    private TitleBar titlebar;

    private AlarmMsgDao dao = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_msg_layout);
        noAlarmView = findViewById(R.id.no_alarm);
        dao = new AlarmMsgDao(this);
        deviceNumber = getIntent().getStringExtra("device_nube_number");
        LogUtil.d("关联设备号：" + deviceNumber);
        alertMsgList = (ListView) findViewById(R.id.alert_list);
        // Starts with a null cursor; rows appear only after queryRunnable hands one over through
        // changeCursor.
        adapter = new AlarmMsgAdapter(this, null, dao);
        adapter.setUIChangeListener(new AlarmMsgAdapter.UIChangeListener() {

            @Override
            public void onRefreshProgress() {
                LogUtil.d("onRefreshProgress:");
                // Posting through mHandler queues the query and view updates on the main thread's
                // message queue instead of running them inside the adapter's callback.
                mHandler.post(queryRunnable);
            }
        });
        alertMsgList.setAdapter(adapter);

        initTitleBar();
    }

    private Handler mHandler = new Handler();

    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d("queryRunnable");
            Cursor cursor = dao.getAllAlertInfoByDeveiceNube(deviceNumber);
            // Because this update runs before queryAlarmNumber below, the unread count checked
            // there is taken after this device's status change.
            dao.updateIsNewStatus(deviceNumber);
            alarmMsgCount = cursor.getCount();
            // With zero rows the clear button is hidden, so the confirm dialog can only be opened
            // when there is something to delete.
            if (alarmMsgCount == 0) {
                titlebar.setRightBtnVisibility(View.GONE);
                noAlarmView.setVisibility(View.VISIBLE);
            } else {
                titlebar.setRightBtnVisibility(View.VISIBLE);
                noAlarmView.setVisibility(View.GONE);
            }

            LogUtil.d("设备 " + deviceNumber + " 的报警消息共有 " + alarmMsgCount + " 条");

            if (cursor != null && adapter != null) {
                adapter.changeCursor(cursor);
            }

            // 查询未读消息数量
            int count = dao.queryAlarmNumber();
            LogUtil.d("报警消息表中所有未读消息：count=" + count);
            // queryAlarmNumber takes no device, so the notification is cancelled only when no
            // unread alarm remains in the whole table. One unread alarm on another device keeps
            // it.
            if (count <= 0) {
                NotificationUtil.cancelNewMsgNotifacation("90000000");
            }
        }

    };

    @Override
    protected void onResume() {
        LogUtil.begin("");
        super.onResume();
        if (mHandler != null) {
            mHandler.post(queryRunnable);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.begin("");
    }

    /*
     * 初始化标题栏右侧布局
     */
    public void initTitleBar() {
        titlebar = getTitleBar();
        if (titlebar != null) {
            titlebar.setTitle(getResources().getString(R.string.x1_alert_info));
            titlebar.enableBack();
            titlebar.enableRightBtn(null, R.drawable.clear_all_alarm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getBaseContext(), "10099");
                    showDeleteAllDialog();
                }
            });
        }
    }

    /**
     * 弹出确认
     */
    public void showDeleteAllDialog() {
        dialogClear = new CommonDialog(this, getLocalClassName(), 201);
        dialogClear.setMessage(getString(R.string.make_sure_clear_all));
        dialogClear.setPositiveButton(new CommonDialog.BtnClickedListener() {
            @Override
            public void onBtnClicked() {
                // 删除全部数据
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        LogUtil.d("clear all alarm item <<< start...");
                        // Deletion runs on its own thread to keep database work off the UI thread.
                        // The dialog reference is cleared right away without waiting for the
                        // deletion to finish.
                        dao.deleteAllAlertMsg(deviceNumber);
                        LogUtil.d("clear all alarm item <<< end...");
                    }
                }).start();
                dialogClear = null;
            }
        }, R.string.btn_ok);

        dialogClear.setCancleButton(new CommonDialog.BtnClickedListener() {
            @Override
            public void onBtnClicked() {
                dialogClear = null;
            }
        }, R.string.btn_cancle);

        dialogClear.showDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.begin("");
        if (adapter != null) {
            adapter.onDestoryView();
        }
    }

}
