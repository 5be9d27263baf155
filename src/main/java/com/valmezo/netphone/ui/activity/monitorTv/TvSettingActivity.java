/*
 * Shows and edits two per-device switches, auto-detect and receive-alerts, for the device whose
 * number arrives in the launching intent. On create the stored device row seeds both switches, and
 * a POST to the stored base URL plus "/houseKeeping" then refreshes the houseKeeping and
 * autoDetect values from the server. Flipping a switch posts the new value. On status "0" the
 * local row is updated and a SIP short message is sent to the device. On "-3" the device row is
 * deleted and the main screen is opened. Any other outcome flips the switch back and shows a
 * save-failure toast.
 */
package com.valmezo.netphone.ui.activity.monitorTv;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.RequestCallBack;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.bean.DeviceBean;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.SwitchButton;
import com.valmezo.netphone.dao.DeviceDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the switch listener itself, so both switches report to the one onCheckedChanged,
 * which tells them apart by view id.
 */
public class TvSettingActivity extends BaseActivity implements SwitchButton.OnCheckedChangeListener {
    /**
     * Created only by fetchAutoDetect; the fetch callbacks and onDestroy touch it only after a
     * null check, so it stays null when the fetch is skipped for lack of network.
     */
    private CommonWaitDialog waitingDlg = null;//等待对话框
    private DeviceDao deviceDao = null;//设备数据库操作对象
    /**
     * Key for every DAO call and request in this screen; the empty default is replaced in onCreate
     * by the intent extra.
     */
    private String deviceNubeNum = "";//设备绑定号码
    private SwitchButton autoDetectSw = null;
    private SwitchButton recvAlertSw = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tv_setting_layout);

        // 初始化数据
        Intent intent = this.getIntent();
        // getStringExtra returns null when the extra is absent, and that null is then used for the
        // lookup below and every later request.
        this.deviceNubeNum = intent.getStringExtra("device_nube_number");
        this.deviceDao = new DeviceDao(this);
        // Read before the widgets exist; a null result (no stored row) is handled by initData,
        // which then turns both switches on.
        DeviceBean defaultBean = deviceDao.queryDeviceByNubeNum(deviceNubeNum);

        // 初始化组件
        initWidget();

        // 初始化界面数据
        initData(defaultBean);

        // 从后台获取数据
        fetchAutoDetect();
    }

    /**
     * 初始化组件
     */
    private void initWidget() {
        this.getTitleBar().setTitle(R.string.device_setting_title);
        this.getTitleBar().enableBack();

        // Each switch gets its own on/off drawables but shares this activity as listener.
        this.autoDetectSw = (SwitchButton) this.findViewById(R.id.auto_monitor_sw);
        this.autoDetectSw.setOnBackgroundResource(R.drawable.switch_on);
        this.autoDetectSw.setOffBackgroundResource(R.drawable.switch_off);
        this.autoDetectSw.setOnCheckedChangeListener(this);

        this.recvAlertSw = (SwitchButton) this.findViewById(R.id.receive_alert_sw);
        this.recvAlertSw.setOnBackgroundResource(R.drawable.switch_on);
        this.recvAlertSw.setOffBackgroundResource(R.drawable.switch_off);
        this.recvAlertSw.setOnCheckedChangeListener(this);
    }

    /**
     * 初始化界面数据
     *
     * @param bean 数据库中得到的数据
     */
    private void initData(DeviceBean bean) {
        // Both default to on, so a device with no stored row shows both switches checked.
        boolean currentMonitorStatus = true;
        boolean curretAlertStatus = true;

        if (bean != null) {
            // Only an exact stored value of 1 counts as on; 0, 2 or any other number shows off.
            currentMonitorStatus = (bean.getAutoDetect() == 1) ? true : false;
            curretAlertStatus = (bean.getReceiveAlerts() == 1) ? true : false;
        }
        LogUtil.d("currentMonitorStatus=" + currentMonitorStatus + "|curretAlertStatus=" + curretAlertStatus);

        this.autoDetectSw.setChecked(currentMonitorStatus);
        this.recvAlertSw.setChecked(curretAlertStatus);
    }

    /**
     * 检查网络情况
     */
    private boolean checkNetwork() {
        // Returns false and shows a no-network toast when offline; the fetch then does nothing,
        // and a toggle instead reverts its switch.
        boolean connected = false;
        if (!NetWorkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.no_network_connect_for_scan, Toast.LENGTH_SHORT).show();
            LogUtil.d(getString(R.string.no_network_connect_for_scan));
        } else {
            connected = true;
        }
        return connected;
    }

    /**
     * 获取自动组建的设置
     */
    private void fetchAutoDetect() {
        if (this.checkNetwork()) {
            this.waitingDlg = new CommonWaitDialog(this, this.getString(R.string.device_setting_fetching));
            // With base B stored the request goes to B/houseKeeping; with nothing stored the URL
            // is just "/houseKeeping".
            String urlPath = NetPhoneApplication.getPreference()
                    .getKeyValue(DaoPreference.PrefType.KEY_NUBE_ACTIVITY_URL, "");
            String url = urlPath + "/" + "houseKeeping";
            String token = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID,
                    "");
            // Request fields are built by GetInterfaceParams from the device number and the stored
            // access token.
            RequestParams params = GetInterfaceParams.getAutoDetectParams(deviceNubeNum, token);
            HttpUtils utils = new HttpUtils();
            utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (waitingDlg != null) {
                        waitingDlg.clearAnimation();
                    }
                    LogUtil.d("fetch success:" + result);
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        String status = resultObj.optString("status");
                        // Status "0" applies the server values, "-3" goes to doUnRelated, and any
                        // other status only shows the fetch-failure toast.
                        if ("0".equals(status)) {
                            // optInt yields 0 when the key is missing, so a reply without
                            // houseKeeping stores 0; this write happens before autoDetect is
                            // checked, so it is kept even when autoDetect turns out invalid.
                            int houseKeeping = resultObj.optInt("houseKeeping");
                            ContentValues value = new ContentValues();
                            value.put("houseKeeping", houseKeeping);
                            deviceDao.updateDeviceByNube(deviceNubeNum, value);

                            // A missing autoDetect also reads as 0 and so turns the switch off; a
                            // value such as 2 is logged and the method returns with the switch and
                            // stored autoDetect unchanged.
                            int autoDetect = resultObj.optInt("autoDetect");
                            boolean mark;
                            if (autoDetect == 1) {
                                mark = true;
                            } else if (autoDetect == 0) {
                                mark = false;
                            } else {
                                LogUtil.d("开关值不合法");
                                return;
                            }
                            // The database is written only when the server value differs from what
                            // the switch shows, e.g. switch on and server 0 sets the switch off
                            // and stores 0.
                            if (autoDetectSw.isChecked() != mark) {
                                autoDetectSw.setChecked(mark);

                                ContentValues values = new ContentValues();
                                values.put("autoDetect", autoDetect);
                                deviceDao.updateDeviceByNube(deviceNubeNum, values);
                            }
                        } else if ("-3".equals(status)) {
                            doUnRelated();
                        } else {
                            toastFetchFail();
                        }
                    } catch (JSONException e) {
                        LogUtil.e("JSONException", e);
                        toastFetchFail();
                    }
                }

                @Override
                public void onFailure(Throwable error, String msg) {
                    super.onFailure(error, msg);
                    LogUtil.d("fetch fail:" + msg);
                    if (waitingDlg != null) {
                        waitingDlg.clearAnimation();
                    }
                    toastFetchFail();
                }

            });
        }
    }

    /**
     * 数据获取失败
     */
    private void toastFetchFail() {
        // Shared by the fetch path for unknown status, bad JSON and transport failure.
        LogUtil.d(getString(R.string.device_setting_fetch_fail));
        Toast.makeText(this, this.getString(R.string.device_setting_fetch_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the wait dialog's animation if a fetch created one.
        super.onDestroy();
        if (waitingDlg != null) {
            waitingDlg.clearAnimation();
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Ids other than the two switches are ignored.
        switch (id) {
            case R.id.auto_monitor_sw:
                this.setupAutoDetect(isChecked);
                break;
            case R.id.receive_alert_sw:
                this.setupRecvAlert(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * 设置自动组建家庭监控
     *
     * @param isChecked autoDetect的值
     */
    private void setupAutoDetect(boolean isChecked) {
        // Offline, the switch is set back to the state it had before the tap and no request is
        // sent.
        if (!this.checkNetwork()) {
            this.autoDetectSw.setChecked(!isChecked);
        } else {
            String urlPath = NetPhoneApplication.getPreference()
                    .getKeyValue(DaoPreference.PrefType.KEY_NUBE_ACTIVITY_URL, "");
            String url = urlPath + "/" + "houseKeeping";
            // The server gets 1 for on and 0 for off, sent as the string "1" or "0".
            final int autoDetect = isChecked ? 1 : 0;
            // An analytics event is recorded only when the switch is turned off.
            if (autoDetect == 0) {
                MobclickAgent.onEvent(TvSettingActivity.this, "10101");
            }
            RequestParams params = new RequestParams();
            // The body carries the service name, the access token, the logged-in user's number as
            // setupPhone, the device number and the new value.
            params.addBodyParameter("service", "setupAutoDetect");
            params.addBodyParameter("accessToken",
                    NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID, ""));
            params.addBodyParameter("setupPhone",
                    NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, ""));
            params.addBodyParameter("nubeNumber", this.deviceNubeNum);
            params.addBodyParameter("autoDetect", autoDetect + "");
            LogUtil.d("autoDetect:" + autoDetect);
            HttpUtils utils = new HttpUtils();
            utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    LogUtil.d("setup autodetect success:" + result);
                    String status = "";
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        status = resultObj.optString("status");
                        // On success the order is toast, local row update, then a message to the
                        // device, so the stored value already matches the server when the message
                        // goes out.
                        if ("0".equals(status)) {
                            Toast.makeText(TvSettingActivity.this,
                                    TvSettingActivity.this.getString(R.string.device_setting_save_success),
                                    Toast.LENGTH_SHORT).show();
                            ContentValues values = new ContentValues();
                            values.put("autoDetect", autoDetect);
                            deviceDao.updateDeviceByNube(deviceNubeNum, values);
                            // Turning auto-detect off sends "SM3HK:" followed by a JSON object
                            // with type 3 and status 0; turning it on sends status 1.
                            JSONObject jsonObj = new JSONObject();
                            try {
                                jsonObj.put("type", 3);
                                jsonObj.put("status", autoDetect);
                            } catch (JSONException e) {
                                logE("JSONException", e);
                            }
                            CommonUtil.sendSIPShortMSG(TvSettingActivity.this, deviceNubeNum,
                                    "SM3HK:" + jsonObj.toString());

                        } else if ("-3".equals(status)) {
                            doUnRelated();
                        } else {
                            // Any other status is treated as a failed save and reverts the switch.
                            setupAutoDetectFail();
                        }
                    } catch (JSONException e) {
                        LogUtil.e("JSONException", e);
                        setupAutoDetectFail();
                    }
                }

                @Override
                public void onFailure(Throwable error, String msg) {
                    super.onFailure(error, msg);
                    LogUtil.d("fetch fail:" + msg);
                    // A transport failure also reverts the switch, so it keeps showing the value
                    // the server last accepted.
                    setupAutoDetectFail();
                }

            });
        }
    }

    /**
     * 保存失败
     */
    private void setupAutoDetectFail() {
        // Flips whatever the switch shows now; because the user's tap already flipped it before
        // the request, this restores the state from before the tap.
        boolean ischecked = autoDetectSw.isChecked();
        autoDetectSw.setChecked(!ischecked);
        Toast.makeText(this, this.getString(R.string.device_setting_save_fail), Toast.LENGTH_SHORT).show();
        LogUtil.d(getString(R.string.device_setting_save_fail));
    }

    /**
     * 设置接收预警信息
     *
     * @param isChecked receiveAlerts的值
     */
    private void setupRecvAlert(boolean isChecked) {
        if (!this.checkNetwork()) {
            // Offline, the receive-alerts switch is set back to its state before the tap.
            this.recvAlertSw.setChecked(!isChecked);
        } else {
            String urlPath = NetPhoneApplication.getPreference()
                    .getKeyValue(DaoPreference.PrefType.KEY_NUBE_ACTIVITY_URL, "");
            String url = urlPath + "/" + "houseKeeping";
            // Same 1/0 mapping as auto-detect; the analytics event below fires only when alerts
            // are turned off.
            final int receiveAlerts = isChecked ? 1 : 0;
            if (receiveAlerts == 0) {
                MobclickAgent.onEvent(TvSettingActivity.this, "10102");
            }
            RequestParams params = new RequestParams();
            // Unlike auto-detect this posts a different service name, sends the user's number as
            // phoneNubeNumber, and adds fixed type "0" and operateType "2" fields.
            params.addBodyParameter("service", "saveHKRelation");
            params.addBodyParameter("accessToken",
                    NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID, ""));
            params.addBodyParameter("phoneNubeNumber",
                    NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, ""));
            params.addBodyParameter("nubeNumber", this.deviceNubeNum);
            params.addBodyParameter("type", "0");
            params.addBodyParameter("operateType", "2");
            params.addBodyParameter("receiveAlerts", receiveAlerts + "");
            LogUtil.d("receiveAlerts:" + receiveAlerts);
            HttpUtils utils = new HttpUtils();
            utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    LogUtil.d("setup recv alert success:" + result);
                    String status = "";
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        status = resultObj.optString("status");
                        if ("0".equals(status)) {
                            Toast.makeText(TvSettingActivity.this,
                                    TvSettingActivity.this.getString(R.string.device_setting_save_success),
                                    Toast.LENGTH_SHORT).show();
                            // The stored receiveAlerts column is what initData reads on the next
                            // visit.
                            ContentValues values = new ContentValues();
                            values.put("receiveAlerts", receiveAlerts);
                            deviceDao.updateDeviceByNube(deviceNubeNum, values);
                            JSONObject jsonObj = new JSONObject();
                            try {
                                // The device message uses type 4 for alerts, so it differs from
                                // the auto-detect message (type 3) only by type.
                                jsonObj.put("type", 4);
                                jsonObj.put("status", receiveAlerts);
                            } catch (JSONException e) {
                                logE("JSONException", e);
                            }
                            CommonUtil.sendSIPShortMSG(TvSettingActivity.this, deviceNubeNum,
                                    "SM3HK:" + jsonObj.toString());
                        } else if ("-3".equals(status)) {
                            doUnRelated();
                        } else {
                            // An unknown status reverts the alerts switch through
                            // setupRecvAlertFail.
                            setupRecvAlertFail();
                        }
                    } catch (JSONException e) {
                        LogUtil.e("JSONException", e);
                        setupRecvAlertFail();
                    }
                }

                @Override
                public void onFailure(Throwable error, String msg) {
                    super.onFailure(error, msg);
                    LogUtil.d("fetch fail:" + msg);
                    // The log text says fetch, but this path reverts the alerts switch after a
                    // transport failure.
                    setupRecvAlertFail();
                }

            });
        }
    }

    /**
     * 保存失败
     */
    private void setupRecvAlertFail() {
        // Same inversion as setupAutoDetectFail, applied to the alerts switch.
        boolean ischecked = recvAlertSw.isChecked();
        recvAlertSw.setChecked(!ischecked);
        Toast.makeText(this, this.getString(R.string.device_setting_save_fail), Toast.LENGTH_SHORT).show();
        LogUtil.d(getString(R.string.device_setting_save_fail));
    }

    /**
     * 处理解除绑定
     */
    private void doUnRelated() {
        // Reached from the fetch and both save callbacks whenever the server answers "-3".
        Toast.makeText(this, getString(R.string.device_setting_unrelated), Toast.LENGTH_SHORT).show();
        LogUtil.d(getString(R.string.device_setting_unrelated));
        // The local row for this device is removed before leaving, so the device is no longer
        // stored on this phone.
        deviceDao.deleteDevice(deviceNubeNum);
        Intent intent = new Intent(this, MainFragmentActivity.class);
        // Opens the main screen on tab index 1; with CLEAR_TOP an existing main instance is reused
        // and the activities above it, this one included, are closed.
        intent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 1);
        // 设置intent的Flag 清除掉上面的activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // finish also closes this screen when no earlier main instance was on the stack.
        finish();
    }
}
