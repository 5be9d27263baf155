/*
 * Shows a full-screen waiting page while an outgoing X1 call is being set up, and closes it when
 * either of its two broadcast actions arrives. onCreate clears all shared CallingData, records the
 * start time and registers the receiver. The receiver is unregistered in onDestroy. On a
 * disconnect broadcast, the carried reason code selects a toast, and for one code a further
 * broadcast, before the page finishes. The back key is swallowed, so the page ends only through
 * the hang-up button or a broadcast.
 */
package com.valmezo.netphone.ui.activity.ipcall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnefen.connectevent.base.CallingData;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.communication.galnefen.AppP2PAgentManager;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;

public class DetectX1Activity extends Activity {
	public static String X1_MD5_PWD = "com.valmezo.netphone.ui.DetectX1Avtivity.md5pwd";
	public static String X1_FINISH_ACTION_CONNECT = "com.valmezo.netphone.DetectX1Avtivity.finish.connect";
	public static String X1_FINISH_ACTION_DISCONNECT = "com.valmezo.netphone.DetectX1Avtivity.finish.disconnect";
	public static String X1_FINISH_REASON = "DetectX1Avtivity.finish.disconnect.reason";
	private Button cancel = null;
	private ImageView cameraOpening = null;
	private TextView hintTextView = null;
	private IntentFilter filter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceStated) {
		super.onCreate(savedInstanceStated);
		// Lets the page appear over the lock screen and keeps the display on while the call is
		// pending.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detect_x1_activity_layout);
		//每次呼叫前都将其CallingData的数据重置
		CallingData.reset(true);
		initData();
		initView();
		
		filter = new IntentFilter();
		filter.addAction(X1_FINISH_ACTION_DISCONNECT);
		filter.addAction(X1_FINISH_ACTION_CONNECT);
		// broadcastReceiver is set by a field initializer during construction, so it is already
		// non-null when onCreate runs.
		if(broadcastReceiver != null && filter != null){
			registerReceiver(broadcastReceiver, filter);
		}
		
		
	}
	
	/**
	 * The start time is set only when the launching intent carries extras; otherwise it stays 0
	 * after the reset, and CallingData.getDuration then returns 0.
	 */
	private void initData(){
		Intent startIntent = getIntent();
		Bundle bundle = startIntent.getExtras();
		if(bundle != null){
			CallingData.setStarttime(System.currentTimeMillis());
			CallingData.setCustomerservice(false);
		}
	}
	
	private void initView(){
		cameraOpening = (ImageView) findViewById(R.id.camera_opening);
		hintTextView = (TextView) findViewById(R.id.open_camera_txt_hint);
		cancel = (Button) findViewById(com.galnefen.p2p.R.id.btn_call_out_hang_up);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hangs up through the P2P agent before finishing, so the call is ended rather
				// than just leaving the page.
				AppP2PAgentManager.getInstance().HangupCall(0);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(broadcastReceiver != null){
			unregisterReceiver(broadcastReceiver);
		}
	}
	
	/**
	 * Doing nothing here stops the default finish, so a pending call cannot be left without
	 * hanging it up.
	 */
	@Override
	public void onBackPressed() {
		//屏蔽返回键
	}
	
	/**
	 * 处理X1看家断开呼叫的错误码
	 * @param reason
	 */
	public void handleDisconnectedReason(int reason){
		// Each known code maps to its own message string. Codes 0 and -6031 show nothing, and any
		// other code, including the -1 used when the extra is missing, gets a generic toast.
		if(60001 == reason){	//X1看家断开呼叫错误码：X1被抢占
			makeToast(getString(R.string.x1_disconnected_errcode_60001));
		}else if(60002 == reason){	//X1看家断开呼叫错误码：X1看家状态下，家庭主人接听，被动挂断。
			makeToast(getString(R.string.x1_disconnected_errcode_60002));
		}else if(60003 == reason){	//X1看家断开呼叫错误码：X1看家状态下，App主动挂断。
			makeToast(getString(R.string.x1_disconnected_errcode_60003));
		}else if(60004 == reason){	//X1看家断开呼叫错误码：X1未绑定
			makeToast(getString(R.string.x1_disconnected_errcode_60004));
			// The broadcast carries the number of the current call from CallingData, so that
			// number must still be set when the disconnect arrives.
			Bundle bundle = new Bundle();
			bundle.putString("nubeNumber", CallingData.getNumber());
			Intent bcIntent = new Intent(BizConstant.DEVICE_UNRELATED_ACTION);
			bcIntent.putExtras(bundle);
			sendBroadcast(bcIntent);
		}else if(60005 == reason){	//X1看家断开呼叫错误码：X1被解绑
			makeToast(getString(R.string.x1_disconnected_errcode_60005));
		}else if(60006 == reason){	//X1看家断开呼叫错误码：该功能暂未启用
			makeToast(getString(R.string.x1_disconnected_errcode_60006));
		}else if(-4850 == reason){	//CS2P错误码：CS2P服务发生未知错误
			makeToast(getString(R.string.x1_disconnected_errcode_4850));
		}else if(-4858 == reason){	//CS2P错误码：接口输入参数错误
			makeToast(getString(R.string.x1_disconnected_errcode_4850));
		}else if(-4860 == reason){	//CS2P错误码：该P2P在线列表中不存在
			makeToast(getString(R.string.x1_disconnected_errcode_4860));
		}else if(-4866 == reason){	//CS2P错误码：订单交易号相同错误码
			makeToast(getString(R.string.x1_disconnected_errcode_4860));
		}else if(0 == reason || -6031 == reason){
			//不提示
		}else{
			makeToast("X1看家已中断");
		}
	}
	
	private void makeToast(String text){
		Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
		LogUtil.d(text);
	}
	
	/**
	 * Both actions close the page; only the disconnect action reads a reason code and reports it
	 * first.
	 */
	private BroadcastReceiver  broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(X1_FINISH_ACTION_DISCONNECT.equals(action)){
				int reason = intent.getIntExtra(X1_FINISH_REASON, -1);
				handleDisconnectedReason(reason);
				finish();
			}else if(X1_FINISH_ACTION_CONNECT.equals(action)){
				finish();
			}
		}
	};
}
