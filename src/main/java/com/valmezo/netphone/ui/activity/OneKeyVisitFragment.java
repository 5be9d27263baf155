/*
 * Shows the user's family numbers as pages in a ViewPager and lets the user link a new 8-digit
 * number by scanning a QR code. Family numbers load on a pool thread through
 * QueryFamilyNumberTask; the result reaches myHandler, which rebuilds the adapter and may show a
 * one-time guide dialog. A scan result comes back through onActivityResult and, when valid, opens
 * a link dialog. A worker thread then inserts the contact, POSTs a message to the server and, if
 * the server accepts it, sends a SIP short message. Every UI change from worker threads, whether
 * toasts or dismissing the dialog, goes through myHandler's message codes.
 */
package com.valmezo.netphone.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.biz.work.OnekeyVisitHelper;
import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.QueryFamilyNumberTask;
import com.valmezo.netphone.bean.FamilyNumberBean;
import com.valmezo.netphone.bean.MessageBean;
import com.valmezo.netphone.commom.ThreadPoolManger;
import com.valmezo.netphone.component.CirclePageIndicator;
import com.valmezo.shouyiwang.base.BaseFragment;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.netphone.component.PageIndicator;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.FamilyNumberDao;
import com.valmezo.netphone.dao.NetPhoneDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.activity.onekeyvisit.FamilyNumberAdapter;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.R;
import com.zbar.lib.CaptureActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：一键回访的主界面
 */
public class OneKeyVisitFragment extends BaseFragment{
    /** 更新亲情号码广播*/
    public static final String ACTION_NEW_FAMILYNUMBER = "action_new_familynumber";
    /** 扫描二维码界面的请求码*/
    private final int REQUEST_CODE_SAN_ZBAR = 111;
    // Handler消息标识
    private final int MSG_SEND_MESSAGE_SUCCESS = 1;
    /**
     * Both send-result codes are posted with a 5000 ms delay from the link thread, so the link
     * dialog closes five seconds after the send attempt ends.
     */
    private final int MSG_SEND_MESSAGE_FAILURE = 2;
    private final int MSG_TOAST_SUCCESS = 3;
    private final int MSG_TOAST_FAILURE = 4;
    /**
     * Carries the queried list in obj, or null when the query failed; both cases go through the
     * same binding path.
     */
    private final int MSG_QUERY_FAMILYNUMBER_COMPLETE = 5;
    
    private ViewPager mPager;
    private PageIndicator mIndicator;
    /**
     * Replaced with a new instance on every bind; on restore it first holds only the saved
     * fragment tags.
     */
    private FamilyNumberAdapter mAdapter;
    /**
     * The link dialog; kept in a field so myHandler can dismiss it after the background send.
     */
    private CommonDialog dialog;
    private NetPhoneDao netphoneDao;
    private FamilyNumberDao familyNumberDao;
    /**
     * Stays null until onCreateView runs, which is why setLoadingVisible checks it.
     */
    private View contentView = null;
    private FragmentActivity mActivity = null;
    // 使用引导层
    private Dialog guideDlg = null;
    // 是否显示过步骤1使用引导
    private boolean isShowGuide1 = false;
    // 是否显示过步骤2使用引导
    private boolean isShowGuide2 = false;
    // 是否显示获取数据图标
    private boolean loadingFlg = false;
    
    /**
     * Given to each new adapter; the scan result returns to onActivityResult and is matched by
     * REQUEST_CODE_SAN_ZBAR.
     */
    private FamilyNumberAdapter.BtnClickedListener btnClickedListener = new FamilyNumberAdapter.BtnClickedListener() {
        
        @Override
        public void onScanZCode() {
            Intent intent = new Intent(mActivity,CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SAN_ZBAR);
        }
    };
    
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment; worker threads post here so that toasts and dialog changes happen there.
     */
    private Handler myHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SEND_MESSAGE_SUCCESS:
                // Success only needs the dialog to exist; failure also checks that it is still
                // showing before dismissing it.
                if(dialog != null){
                    dialog.dismiss();
                }
                break;
            case MSG_SEND_MESSAGE_FAILURE:
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                break;
            case MSG_TOAST_SUCCESS:
                // The receiver string built in sendMessage, which for a single receiver is just
                // the scanned number.
                String nube = (String) msg.obj;
                Toast.makeText(mActivity, "已关联 " + nube + " 号码，等待对方验证", Toast.LENGTH_SHORT).show();
                break;
            case MSG_TOAST_FAILURE:
                Toast.makeText(mActivity, "关联i回家账号失败，请重试", Toast.LENGTH_SHORT).show();
                break;
            // 亲情号码加载完毕后的结果处理
            case MSG_QUERY_FAMILYNUMBER_COMPLETE:
                @SuppressWarnings("unchecked")
                List<FamilyNumberBean> familyDataList = msg.obj == null ? null : (List<FamilyNumberBean>) msg.obj;
                // The message may arrive after the fragment is detached; bindFamilyData calls
                // getChildFragmentManager, which needs an attached fragment.
                if (isAdded()) {
                    bindFamilyData(familyDataList);
                }
                break;
            default:
                break;
            }
        }
    };
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        logD("onCreateView");
        mActivity = getActivity();
        contentView = inflater.inflate(R.layout.onekeyvisit_main_layout, container, false);
        mPager = (ViewPager) contentView.findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator)contentView.findViewById(R.id.indicator);
        // 默认显示数据加载中图标
        setLoadingVisible(true);
        loadingFlg = true;

        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    /**
     * 功能：通过异步任务查询亲情号码数据
     */
    private void queryData(){
        logD("queryData");
        // A new task is made on each call. The success and failure callbacks both post
        // MSG_QUERY_FAMILYNUMBER_COMPLETE, so the UI is always rebound, with a null list on
        // failure.
        QueryFamilyNumberTask task = new QueryFamilyNumberTask(mActivity);
        task.setQueryTaskListener(new QueryFamilyNumberTask.QueryTaskPostListener() {

            @Override
            public void onQuerySuccess(List<FamilyNumberBean> familyDataListQuery) {
                logD("queryData onQuerySuccess");
                // step4:通过异步任务加载数据成功后发送通知，并传递数据
                if (myHandler != null) {
                    Message msg = myHandler.obtainMessage();
                    msg.what = MSG_QUERY_FAMILYNUMBER_COMPLETE;
                    msg.obj = familyDataListQuery;
                    myHandler.sendMessage(msg);
                }
            }

            @Override
            public void onQueryFailure() {
                logD("亲情号码加载失败");
                // 传递数据为null，通过消息发送到Handler中通知
                if (myHandler != null) {
                    Message msg = myHandler.obtainMessage();
                    msg.what = MSG_QUERY_FAMILYNUMBER_COMPLETE;
                    msg.obj = null;
                    myHandler.sendMessage(msg);
                }
            }
            
        });
        // Runs on the shared pool executor rather than the default serial one, so it does not wait
        // behind other AsyncTasks.
        task.executeOnExecutor(ThreadPoolManger.THREAD_POOL_EXECUTOR, "");
    }
    
    /**
     * 功能：更新数据加载中图标的显示状态
     * @param visible true表示显示，false表示不显示
     */
    private void setLoadingVisible(boolean visible) {
        if (contentView != null) {
            if (visible) {
                // The view is looked up on each call instead of being cached; any value other than
                // true hides it with GONE, so it takes no layout space.
                contentView.findViewById(R.id.loading_layout).setVisibility(
                        View.VISIBLE);
            } else {
                contentView.findViewById(R.id.loading_layout).setVisibility(
                        View.GONE);
            }
        }
    }
    
    /**
     * 功能：根据最新的亲情号码数据，重绘列表
     * @param familyDataListQuery 新的亲情号码列表
     */
    private synchronized void bindFamilyData(List<FamilyNumberBean> familyDataListQuery) {
        logD("bindFamilyData begin");
        // step1:数据加载完毕，去除数据加载图标
        if (loadingFlg) {
            setLoadingVisible(false);
            loadingFlg = false;
        }
        // step2:重置FamilyNumberAdapter中保存的FragmentTag
        if (mAdapter != null) {
            // Lets the old adapter clear the child fragments it tracks by tag before a new adapter
            // replaces it, including tags restored in onActivityCreated.
            mAdapter.clearFragmentsByTags();
        }
        // step3:重绘视图
        mAdapter = new FamilyNumberAdapter(getChildFragmentManager(), familyDataListQuery);
        mAdapter.setBtnClickedListener(btnClickedListener);
        if (mPager != null) {
            // Old page views are cleared before the new adapter is set, and the indicator is then
            // rebound and moved to page 0.
            mPager.removeAllViews();
            mPager.setAdapter(mAdapter);
            mIndicator.setViewPager(mPager);
            mIndicator.setCurrentItem(0);
        }
        
        // step4:更新亲情号码的使用引导显示
        if (!isHiddenFragment) {
            // 判断是否需要显示新手引导
            if (familyDataListQuery == null || familyDataListQuery.size() == 0) {
                // 当亲情号码列表数据为空时，需要显示新手引导步骤1
                if (!isShowGuide1) {
                    isShowGuide1 = showGuideDlg(1);
                }
            } else {
                // 当亲情号码列表中数据有值时，如果之前没显示过滑动亲情号码的引导，需要显示新手引导步骤2
                if (!isShowGuide2) {
                    isShowGuide2 = showGuideDlg(2);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
       
     
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both DAOs must exist before a scan result or the link thread uses them; they are created
        // here, not in onCreateView.
        netphoneDao = new NetPhoneDaoImpl(mActivity);
        familyNumberDao = new FamilyNumberDao(mActivity);
        // On restore, the placeholder adapter has no data and holds only the saved tags, so the
        // first bind can clear those restored child fragments.
        if (savedInstanceState != null) {
            mAdapter = new FamilyNumberAdapter(getChildFragmentManager(), null);
            mAdapter.setFragmentTags(savedInstanceState.getStringArrayList("fragments"));
        }
        // Starts the first query; it only runs a query when the fragment is not hidden.
        initData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logD("onSaveInstanceState");
        if (mAdapter != null) {
            // Saved under "fragments", the key onActivityCreated reads back.
            outState.putStringArrayList("fragments", mAdapter.getFragmentTags());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible triggers a fresh query; hiding only moves the pager and indicator back
        // to the first page, and only if another page is showing.
        if (!hidden) {
            initData();
        } else {
            // Fragment隐藏时，将当前亲情号码重置到第一个
            if (mPager!= null && mIndicator != null){
                if (mPager.getCurrentItem() != 0) {
                    mPager.setCurrentItem(0);
                    mIndicator.setCurrentItem(0);
                }
            }
        }
        
    }

    /**
     * 功能：初始化数据，向AsyncTask发送请求
     */
    public void initData() {
        logD("initData");
        // When hidden, nothing is queried, so data is refreshed only on the next
        // onHiddenChanged(false).
        if (isHiddenFragment) {
            logD("initData 统计新亲情号码个数");
        } else {
            queryData();
        }
    }
    
    /**
     * 功能：显示使用引导
     * @param type 1，扫描二维码时的步骤提示；2，亲情号码滑动切换时的步骤提示
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean showGuideDlg(int type) {
        logD("showGuideDlg:" + type);
        // A stored "1" means this guide was shown before; the default "0" counts as never shown.
        boolean isGuided = false;
        if (type == 1) {
            isGuided = "1".equals(NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.ONEKEYVISIT_SCAN_GUIDED, "0"));
        } else if (type == 2) {
            isGuided = "1".equals(NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.ONEKEYVISIT_SWITCH_GUIDED, "0"));
        }
        if (!isGuided) {
            View diaView = View.inflate(mActivity, R.layout.guide_familynumber, null);
            if (type == 1) {
                diaView.findViewById(R.id.onekeyvisit_txt).setVisibility(View.INVISIBLE);
                diaView.findViewById(R.id.onekeyvisit_hand).setVisibility(View.INVISIBLE);
                ((ImageView) diaView.findViewById(R.id.switcher)).setImageResource(R.drawable.guide_familynumber_scan);
            } else if (type == 2) {
                diaView.findViewById(R.id.onekeyvisit_txt).setVisibility(View.VISIBLE);
                diaView.findViewById(R.id.onekeyvisit_hand).setVisibility(View.VISIBLE);
                ((ImageView) diaView.findViewById(R.id.switcher)).setImageResource(R.drawable.guide_familynumber_switch);
            }
            diaView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the guide closes it; touching outside also cancels it
                    // through setCanceledOnTouchOutside.
                    if (guideDlg != null && guideDlg.isShowing()) { 
                        guideDlg.dismiss();
                        logD("使用引导被手动关闭");
                    }
                }
            });
            // Any guide still on screen is closed first, so at most one guide dialog from this
            // fragment is open.
            if (guideDlg != null && guideDlg.isShowing()) {
                guideDlg.dismiss();
            }
            // Returns false so the caller's isShowGuide flag stays unset and the guide is tried
            // again on a later bind.
            if (isHiddenFragment) {
                return false;
            }
            guideDlg = new Dialog(mActivity, R.style.guideDialog);
            guideDlg.setContentView(diaView);
            guideDlg.setCanceledOnTouchOutside(true);
            guideDlg.show();
            logD("显示使用引导");
            
            // The flag is written only after the dialog is shown, so each guide appears once
            // across launches. The method then returns true, as it also does when the guide was
            // already seen.
            if (type == 1) {
                NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.ONEKEYVISIT_SCAN_GUIDED, "1");
            } else if (type == 2) {
                NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.ONEKEYVISIT_SWITCH_GUIDED, "1");
            }
        }
        return true;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Ignores cancelled scans and results for any other request.
      if(resultCode != Activity.RESULT_OK || requestCode != REQUEST_CODE_SAN_ZBAR){
          return;
      }
      // The scanned text is read from the scanner's result extra.
      String TVNumber = data.getStringExtra("INTENT_TAG_CODE_RESULT_DATA");
      if(!NetWorkUtil.isNetworkConnected(mActivity)){
          Toast.makeText(mActivity, R.string.no_network_connect, Toast.LENGTH_SHORT).show();
      }else{
          // The existing-number check comes first, then the format. Example: "12345678" opens the
          // link dialog, while "1234567" or "1234567a" fails the exactly-eight-digits pattern and
          // shows the format toast.
          if (familyNumberDao.existFamilyNumber(TVNumber)) {
              Toast.makeText(mActivity, TVNumber+" 已设置为i回家账号", Toast.LENGTH_SHORT).show();
          } else if (TVNumber.matches("^[0-9]{8}$")) {//符合格式，则显示关联对话框
              showLinkDialog(TVNumber);
          } else {
              Toast.makeText(mActivity, "视讯号格式不正确，请重试", Toast.LENGTH_SHORT).show();
          }
      }
    }

    private void showLinkDialog(final String nubeNumber) {
        // Assigned to the field before showing so the delayed handler messages can dismiss this
        // instance.
        dialog = new CommonDialog(mActivity,mActivity.getLocalClassName(),1010);
        dialog.getDialog().findViewById(com.galnefen.p2p.R.id.tv_title).setVisibility(View.GONE);
        dialog.getDialog().findViewById(com.galnefen.p2p.R.id.operation_layout).setVisibility(View.GONE);
        dialog.getDialog().findViewById(com.galnefen.p2p.R.id.line2).setVisibility(View.GONE);
        DisplayMetrics metric = new DisplayMetrics();
        int screenWidthDip = getResources().getDisplayMetrics().widthPixels;
        LayoutInflater flater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View linkDialogView = flater.inflate(R.layout.link_tv_phone, null);
        // The inflated view is set to the full screen width in pixels, with its height wrapping
        // its content.
        linkDialogView.setLayoutParams(new LinearLayout.LayoutParams(screenWidthDip, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView tvNumber = (TextView) linkDialogView.findViewById(R.id.tv_number);
        tvNumber.setText(nubeNumber);
        TextView selfNumber = (TextView) linkDialogView.findViewById(R.id.phone_number);
        // Shows the logged-in user's own number next to the scanned one, with "" if none is
        // stored.
        selfNumber.setText(NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, ""));
        dialog.addSpecialView(linkDialogView);
        // Not cancelable, so the dialog closes only through the MSG_SEND_MESSAGE_SUCCESS or
        // MSG_SEND_MESSAGE_FAILURE handler path.
        dialog.getDialog().setCancelable(false);
        dialog.showDialog();
        // The contact insert and the synchronous HTTP send both block, so they run off the UI
        // thread; results return through myHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 插入联系人的结果不为1时发送同步广播
                if(1 != netphoneDao.insertContactIfNotExist(nubeNumber)){
                    Intent syncIntent = new Intent(BizConstant.SYNC_START_ACTION);
                    mActivity.sendBroadcast(syncIntent);
                }
                // The toast comes right away from sendMessage; the dialog closes 5000 ms later
                // whatever the outcome.
                if(sendMessage(nubeNumber)){
                    myHandler.sendEmptyMessageDelayed(MSG_SEND_MESSAGE_SUCCESS, 5000);
                }else{
                    myHandler.sendEmptyMessageDelayed(MSG_SEND_MESSAGE_FAILURE, 5000);
                }
            }
        }).start();
    }

    /**
     * 功能描述：发送一条短消息
     * 
     */
    private boolean sendMessage(String nubeNumber) {
        // The body is JSON with type 1 and the sender's own number and mobile, and the scanned
        // number is the only receiver.
        MessageBean msg = new MessageBean();
        //设置消息内容
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", 1);
            //设置nubeNumber
            jsonObj.put("nubeNumber",
                    NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, ""));
            //设置mobileNumber
            jsonObj.put("mobileNumber",
                    NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_MOBILE, ""));
        } catch (JSONException e) {
            // A JSON error is only logged; the body is still sent with whatever fields were put
            // before it.
            e.printStackTrace();
        }
        
        msg.setBody(jsonObj);
        msg.setReceivers(new String[]{nubeNumber});
        // A null result from createParameter skips the request and falls through to the failure
        // toast at the end.
        RequestParams requestParams = OnekeyVisitHelper.createParameter(msg, "onekeyvisit", "netphone");
        if(requestParams != null){
            HttpUtils httpUtils = new HttpUtils();
            // Blocking POST to the message-share URL; "-15" is passed through to sendSync as
            // given.
            SyncResult result = httpUtils.sendSync(HttpRequest.HttpMethod.POST, UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_MESSAGE_SHARE_URL), requestParams,"-15");
            if(result != null && result.isOK()){
                JSONObject resultJsonObject;
                try {
                    resultJsonObject = new JSONObject(result.getResult());
                    //返回结果为0为正常
                    if(resultJsonObject.getInt("status") == 0){
                        //发送m3关联视讯号
                        logD("sendMessage 消息发送成功，开始发送sip消息");
                        // Joins all receivers with ';'. Example: {"12345678","87654321"} becomes
                        // "12345678;87654321"; here there is one receiver, so it is just the
                        // scanned number.
                        String receiver = msg.getReceivers()[0];
                        if(msg.getReceivers().length > 1){
                            for(int i= 1;i<msg.getReceivers().length;i++){
                                receiver += (";" + msg.getReceivers()[i]);
                            }
                        }
                        // The SIP short message is sent only after the server accepts the HTTP
                        // message.
                        OnekeyVisitHelper.sendSIPShortMSG(mActivity, receiver, "SM3OK:");
                        Message handlerMsg = myHandler.obtainMessage();
                        handlerMsg.what = MSG_TOAST_SUCCESS;
                        handlerMsg.obj = receiver;
                        myHandler.sendMessage(handlerMsg);
                        return true;
                    }else{
                        myHandler.sendEmptyMessage(MSG_TOAST_FAILURE);
                        return false;
                    }
                }
                catch (JSONException e) {
                    // A result that cannot be parsed, or that has no int "status", leaves the try
                    // block and reaches the failure toast below.
                    e.printStackTrace();
                }
            }
        }
        // Reached when the parameters are null, the HTTP result is null or not OK, or the response
        // JSON cannot be read.
        myHandler.sendEmptyMessage(MSG_TOAST_FAILURE);
        return false;
    }
}
