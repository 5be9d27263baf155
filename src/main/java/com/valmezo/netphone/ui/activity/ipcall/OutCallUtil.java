/*
 * Checks and places outgoing calls (plain numbers, monitor calls with a password, and the
 * configured service lines) and turns finished call records into chat notices and dial-pad
 * history. Each call entry point runs the same gate first: the shared click timestamp, network
 * presence, the stored SIP-registration flag, and then number checks. Off Wi-Fi, unless the allow
 * setting is on, the data-use dialog defers the actual dial to its continue callback. A placed
 * call always stores call data and opens the call screen, then asks the P2P agent to dial, then
 * broadcasts the cancel-download intent. The only mutable state is lastClickTime, shared by every
 * call entry point and reset by one dialog.
 */
package com.valmezo.netphone.ui.activity.ipcall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.shouyiwang.communication.galnefen.AppP2PAgentManager;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonDialog.BtnClickedListener;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.dao.CallRecordsDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.dao.NoticesDao;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.sip.constant.CallManageConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拨打电话的Util
 */
public class OutCallUtil {
	
	/**
	 * 对端状态：离线。
	 */
	public static final int presence_offline = 1;
	/**
	 * IP语音呼叫。
	 */
	public static final int CT_SIP_AUDIO = 101;
	
	
	/**
	 * 视频呼叫。
	 */
	public static final int CT_SIP_AV = 102;
	//记录上次点击时间戳
	private static long lastClickTime = 0;
	
	
	
	/**
	 * 判断点击的频繁程度
	 * 比如在界面上频繁点击打电话按钮
	 * @param intervalTime 时间间隔
	 * @return true 间隔在时间间隔内,不响应
	 * 		   false 认为正常相应
	 */
	public static boolean isFastDoubleClick(int intervalTime) {
		 // The window is measured from the last accepted click only, because a rejected click
		 // returns before lastClickTime is updated. For example, with a last accepted click at
		 // 10000 ms and intervalTime 3, a click at 11500 is rejected, and so is one at 12900, but
		 // one at 13000 is accepted. On the very first call lastClickTime is 0, so the difference
		 // is huge and the click passes.
		 long time = System.currentTimeMillis();
		 long timeD = time - lastClickTime;
		 //间隔毫秒值
		 if ( 0 < timeD && timeD < (intervalTime*1000)) {   
			 LogUtil.d("OutCallUtil 防快速点击  返回 true");
		     return true;     
		 }     
		 lastClickTime = time;  
		 LogUtil.d("OutCallUtil 防快速点击  返回 false");
		 return false;   
	}
	
	/**
	 * 拨打I看家
	 * @param number 拨打号码
	 * @param pwd 密码
	 * @return 是否呼叫
	 */
	public static boolean makeISeeCall(Activity context,String number,String pwd){
		LogUtil.d("makeISeeCall I看家");
		// The checks run in a fixed order: clicks, network, SIP flag, network generation, then the
		// number. The first one that fails shows its toast and ends the attempt, so a blocked
		// click shows no toast at all.
		if(isFastDoubleClick(3)){
			return false;
		}
		if(!NetWorkUtil.isNetworkConnected(context)){
			//无可用网络
			tipToast(context.getString(R.string.no_network_connect));
			return false;
		}
		//检测sip注册是否OK
		if(NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_FOR_SIP_REG_OK, "false")
				.equals("false")){
			tipToast("正在连接服务，请稍候");
			return false;
		}
		//判断网络是否可能呼叫
		int checkNetworkType = NetWorkUtil.checkNetworkType(context);
		// Only the three 2G generations are refused here. Any other value returned by
		// checkNetworkType lets the monitor call go ahead.
		if(checkNetworkType == NetWorkUtil.NETWORK_TYPE_2G_CDMA || checkNetworkType == NetWorkUtil.NETWORK_TYPE_2G_EDGE
				|| checkNetworkType == NetWorkUtil.NETWORK_TYPE_2G_GPRS){
			tipToast(context.getString(R.string.call_util_toast_Isee_2g));
			return false;
		}
		String nubeNumber = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
		if(TextUtils.isEmpty(number)){
			tipToast(AndroidUtil.getString(R.string.call_util_toast_number_empty));
			return false;
		}
		if(number.equals(nubeNumber)){
			tipToast(AndroidUtil.getString(R.string.call_util_toast_not_self));
			return false;
		}
		// The number must be exactly 8 characters long. Both the empty case and the own-number
		// case are tested first, each with its own message.
		if(number.length()!=8){
			tipToast(AndroidUtil.getString(R.string.call_util_toast_number_noexist));
			return false;
		}
		//封装呼叫开始时所需数据
		JSONObject obj = new JSONObject();
		// The password is the only entry in the call data. If put throws, the exception is printed
		// and the call still proceeds with an object that lacks it.
		try {
			obj.put(CallManageConstant.NEW_CALL_DATA_SUB_KEY_MONITOR_PWD, pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String cad = obj.toString();
		// The call screen is opened with the call data set before the agent's MonitorCall starts
		// dialing. Type 2 is passed to both, and the same type is used by internalMakecall for
		// anything other than audio.
		openCallScreen(context, number, 2);
		AppP2PAgentManager.getInstance().MonitorCall(number, 2, cad);
		//取消下载功能
		context.sendBroadcast(new Intent(BizConstant.CANCEL_DOWNLOAD_BY_CALL));
		return true;
	}
	
	
	/**
	 * 拨打普通电话
	 * @param nubeNum 拨打的小号
	 * @param type 呼叫类型（网络电话/可视对讲）
	 * @return 是否能够进行呼叫
	 */
	public static boolean makeNormalCall(final Activity context,final String nubeNum,int type){
		LogUtil.d("makeNormalCall 普通呼叫 nubeNum ="+nubeNum);
		// A final copy of the resolved type is needed because type may be reassigned below, and
		// the anonymous dialog listener can only capture a final local.
		final int lastType;
		//检查间隔时间内，是否频繁操作
		if(isFastDoubleClick(3)){
			return false;
		}
		//检测网络是否存在
		if(!NetWorkUtil.isNetworkConnected(context)){
			tipToast(context.getString(R.string.no_network_connect));
			return false;
		}
		//检测sip注册是否OK
		if(NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_FOR_SIP_REG_OK, "false")
				.equals("false")){
			tipToast("正在连接服务，请稍候");
			return false;
		}
		//仅当呼叫类型为网络电话和可视对讲两种方式时才可以呼叫
		if(CT_SIP_AUDIO!=type && CT_SIP_AV!=type){
			tipToast(AndroidUtil.getString(R.string.call_util_toast_error_type));
			return false;
		}
		String nubeNumber = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
		if(TextUtils.isEmpty(nubeNum)){
			tipToast(AndroidUtil.getString(R.string.call_util_toast_number_empty));
			return false;
		}
		if(nubeNum.equals(nubeNumber)){
			tipToast(AndroidUtil.getString(R.string.call_util_toast_not_self));
			return false;
		}
		//小号长度为8位
		if(nubeNum.length()!=8){
			tipToast(AndroidUtil.getString(R.string.call_util_toast_number_noexist));
			return false;
		}
		//可视对讲：若不支持 改为网络电话
		if(CT_SIP_AV==type){
			if(!BizConstant.isSupportVideoCall()){
				if(BizConstant.isSupportIPCall()){
					//进行语音呼叫
					type=CT_SIP_AUDIO;
					tipToast(AndroidUtil.getString(R.string.call_util_toast_A_vedio_2_audio));
				}else{
					//无呼叫功能
					tipToast(AndroidUtil.getString(R.string.call_util_toast_nocall_featrue));
					return false;
				}
			}
		}else if(CT_SIP_AUDIO==type){
			//网络电话判断
			if(!BizConstant.isSupportIPCall()){
				//无呼叫功能
				tipToast(AndroidUtil.getString(R.string.call_util_toast_nocall_featrue));
				return false;
			}
		}
		//记录呼叫类型
		lastType = type;
		
		String alert = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_ALLOWED_CALL_2G3G4G, "0");
		boolean wifi = NetWorkUtil.isWifiConnected(context);
		LogUtil.d("makeNormalCall wifi:"+wifi+"|alert:"+alert);
        //非wifi网络，弹出 流量使用确定，对话框
        if(!wifi && alert.equalsIgnoreCase("0") ){
        	alertDataConsumeDialog(context, new BtnClickedListener() {
				@Override
				public void onBtnClicked() {
					//去提醒流量确认弹出对话框
					LogUtil.d("非Wifi网络下，流量使用确认对话框 中，点击‘确定’");
					internalMakecall(context, nubeNum, lastType);
				}
			},null);
        	// false here means the call was not placed yet; it is placed later from the dialog's
        	// continue callback with lastType, or never if the user cancels.
        	return false;
        }else{
        	internalMakecall(context, nubeNum, type);
        	return true;
        }
    }

	
	/**
	 * Builds call data holding the stored mobile and nickname, then opens the call screen, starts
	 * makeCall, and sends the cancel-download broadcast, in that order.
	 */
	private static void internalMakecall(Context context,String number,int calltype){
		String nickname = NetPhoneApplication.getPreference().getKeyValue(PrefType.USER_NICKNAME, "");
		String mobile = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_MOBILE, "");
		JSONObject obj = new JSONObject();
		try {
			obj.put(CallManageConstant.NEW_CALL_DATA_SUB_KEY_MOBILE, mobile);
			obj.put(CallManageConstant.NEW_CALL_DATA_SUB_KEY_NICKNAME, nickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String cad = obj.toString();
		
		// Maps the app's call type to the agent's type: CT_SIP_AUDIO (101) gives 1, and every
		// other value, including 102, gives 2.
		int i = 2;
		if(CT_SIP_AUDIO==calltype){
			i=1;
		}
		openCallScreen(context, number, i);
		AppP2PAgentManager.getInstance().makeCall(number, i, cad);
		//取消下载功能
		context.sendBroadcast(new Intent(BizConstant.CANCEL_DOWNLOAD_BY_CALL));
	}

	/**
	 * The call goes through the app's call screen as the app's own calls do: the call data of this
	 * number (no vet), then VoiceCallActivity, which shows it and ends the call.
	 */
	private static void openCallScreen(Context context, String number, int calltype) {
		AppP2PAgentManager.getInstance().setMakeCallData(null, number, calltype, "", "", null);
		com.valmezo.shouyiwang.communication.galnefen.OutCallUtil.openCallScreen(context);
	}
	/**
	 * 拨打客服号码
	 * @return 是否能够进行呼叫
	 */
	public static boolean makeServiceNumberCall(final Activity context){
		LogUtil.d("makeServiceNumberCall 拨打客服 ");
		final int lastType;
		//检查间隔时间内，是否频繁操作
		if(isFastDoubleClick(3)){
			return false;
		}
		//检测网络是否存在
		if(!NetWorkUtil.isNetworkConnected(context)){
			tipToast(context.getString(R.string.no_network_connect));
			return false;
		}
		//检测sip注册是否OK
		if(NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_FOR_SIP_REG_OK, "false")
				.equals("false")){
			tipToast("正在连接服务，请稍候");
			return false;
		}
	
		String phone = NetPhoneApplication.getPreference().getKeyValue(PrefType.CUSTOM_SERVICE_PHONE, "");
		
		if(!TextUtils.isEmpty(phone)){
			// A setting of only '#' characters splits to an empty array. That skips this block and
			// reaches the final return false with no toast.
			String[] phones = phone.split("\\#");
			if(phones!=null && phones.length>0){
				final List<String> phoneList = new ArrayList<String>();
				for(String phoneItem :phones){
					phoneList.add(phoneItem);
				}
				//(读取sp中的客服号码，做随机排序)
				List<String> randomList = new ArrayList<String>();
		        // Shuffles the numbers by repeatedly moving a random element from phoneList into
		        // randomList until phoneList is empty, then copying them back. For example,
		        // "A#B#C" with indices 1, 0, 0 yields B, A, C. The do-while is safe because the
		        // list holds at least one item here.
		        int index=0; 
		        do{
		            index = (int)(Math.random() * phoneList.size());
		            randomList.add(phoneList.get(index));
		            phoneList.remove(index);
		            LogUtil.d("makeServiceNumberCall 随机数index="+index);
		        } while(phoneList.size()>0);
		        // phoneList must be refilled in place, not replaced, since the final list is what
		        // the dialog callback below captured.
		        phoneList.addAll(randomList);
	
		        if(phoneList.size()>0){
		        	for(String phoneItem :phoneList){
			        	 LogUtil.d("makeServiceNumberCall 随机后的客服号="+phoneItem);
			        }
		        }
				// The service call type depends only on the platform level: API 14 and above asks
				// for video, and older ones ask for audio. Unlike makeNormalCall, the video and
				// IP-call support flags are not consulted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					//API14及以上 视频通话
					lastType=CT_SIP_AV;
				} else {
					//小于API14 仅支持语音通话
					lastType=CT_SIP_AUDIO;
				}
	
				String alert = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_ALLOWED_CALL_2G3G4G, "0");
				boolean wifi = NetWorkUtil.isWifiConnected(context);
				LogUtil.d("makeServiceNumberCall wifi:"+wifi+"|alert:"+alert);
		        //非wifi网络，弹出 流量使用确定，对话框
		        if(!wifi && alert.equalsIgnoreCase("0") ){
		        	alertDataConsumeDialog(context, new BtnClickedListener() {
						@Override
						public void onBtnClicked() {
							//去提醒流量确认弹出对话框
							LogUtil.d("非Wifi网络下，流量使用确认对话框 中，点击‘确定’");
							internalMakeSNCall(context, phoneList, lastType);
						}
					},null);
		        	return false;
		        }else{
		        	internalMakeSNCall(context,phoneList, lastType);
		        	return true;
		        }
			}
		}else{
			tipToast(AndroidUtil.getString(R.string.call_util_toast_server_busy));
			return false;
		}
		// Reached only when the split produced no items; a non-empty list always returns from
		// inside the block above.
		return false;
		
	}
	
	private static void internalMakeSNCall(Context context,List<String> phoneList,int calltype){
		LogUtil.d("internalMakeSNCall 拨打客服 ");
		// Only the first number of the shuffled list is dialed, so each service call picks a
		// random configured line. The list must not be empty.
		internalMakecall(context, phoneList.get(0), calltype);
	}
	
	
	
	public static void convertCDR2Chat(String cdrInfo){
		if(TextUtils.isEmpty(cdrInfo)){
			return;
		}
		// The record must split into exactly 10 '|'-separated fields. Because split drops trailing
		// empty strings, a record whose last fields are empty is rejected too. Non-numeric fields
		// 4, 7, 8 or 9 make Integer.parseInt throw NumberFormatException out of this method.
		String[] info = cdrInfo.split("\\|");
		if(info.length!=10){
			LogUtil.d("cdrInfo 数据格式不正确 ");
			return;
		}
		//通话记录类型：info[5] 为 "2" 时为 1，否则为 0
		int type = 0;
		if(info[5].equals("2")){
			type = 1;
		}
			
		//连接时间
		int connectedTime = Integer.parseInt(info[4]);
		//服务端挂机原因
		int reason = Integer.parseInt(info[7]);
		
		//对端原因码
		int peerReason = Integer.parseInt(info[8]);
		//本地端的挂机原因码
		int realReason = Integer.parseInt(info[9]);
		String number_caller = info[0];
		String number_callee = info[1];
		
		//是否来电
		String content = "";
		// The wording is chosen by field 6, while the storage path below is chosen by whether the
		// callee equals the logged-in number. The two are computed independently.
		if(info[6].equals("1")){
			//来电
			content = getCallinRecordContent(reason,connectedTime,realReason);
		}else{
			//去电
			content = getCallOutRecordContent(reason, connectedTime,realReason);
		}
			
		Context context = NetPhoneApplication.getContext();
		NoticesDao dao = new NoticesDao(context);
		String body = dao.createRecRecordMsgBody(content, type);
		String owner = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
		String sendTime = System.currentTimeMillis() + "";
		boolean callIn = number_callee.equals(owner);
		if(callIn){
			//来电记录
			String uuid = dao.createReceiveMsgNotice("", number_caller, number_callee, body,
					10, "来电通话记录", "", sendTime, "");
			// Only a connected incoming call gets updateNewStatus on its notice. Missed or refused
			// incoming records keep the status createReceiveMsgNotice gave them.
			if(connectedTime>0){
				//connectedTime大于0 说明通话成功
				dao.updateNewStatus(uuid);
			}
		}else{
			//去电记录
			dao.createSendFileNotice(number_caller,number_callee, null, "去电通话记录",
					10, content, "", type);
		}
		//拨号盘的通话记录：去电 0，接通的来电 1，未接来电 2
		String peer = callIn ? number_caller : number_callee;
		// Record direction is 0 for outgoing, 1 for incoming with connectedTime > 0, and 2
		// otherwise. For example, an incoming call with 0 seconds is stored as 2. The media type
		// is CT_SIP_AV only when field 5 was "2". The last argument is 2 when the peer matches a
		// configured service number, otherwise 0.
		new CallRecordsDao(context).insertRecord(peer, callIn ? (connectedTime > 0 ? 1 : 2) : 0,
				type == 1 ? CT_SIP_AV : CT_SIP_AUDIO, isGalnefenServiceNumber(peer) ? 2 : 0);
		
	}

	/**
	 * 来电记录到对话描述
	 * @param reason
	 * @param connectedTime
	 * @return
	 */
	private static String getCallinRecordContent(int reason,
			int connectedTime,int realReason) {
		LogUtil.begin("来电 reason="+reason+"|connectedTime="+connectedTime);
		String content="";
		// Any positive duration wins over the reason code. For example, 65 seconds gives the
		// duration text regardless of the reason.
		if(connectedTime>0){
			//通话时长
			content = "通话时长"+CommonUtil.secToTime(connectedTime);
		}else{
			switch (reason) {
			case 0:
				//通话时长
				content = "通话时长"+CommonUtil.secToTime(connectedTime);
				break;
			case 4:
				//对方已取消
			case 11:
				//对方已取消
				content = "对方已取消";
				break;
			case 5:
				//SLIT_CALLEE_NOANSWER:  //被叫无应答 （本端不在线，应该收不到这样的错误码）
			case 7:
				//"本端无应答" 来电,看做是已取消 
				content = "已取消";
				LogUtil.d("本端不在线，应该收不到这样的错误码");
				break;
			case 6:
				//SLIT_CALLEE_BUSY  //被叫忙 （主叫忙-动作-对方在忙）
				content = "对方已取消";
				break;
			case 8:
			case 12:
				//通话中断
				content = "通话中断00:00";
				break;
			case 10:
			case 13:
				// For reasons 10 and 13 the passed-in realReason is ignored and replaced by the
				// agent's auto-refuse status: 0 shows "已拒绝", and any other value shows "对方已取消".
				realReason = AppP2PAgentManager.getInstance().GetAutoRefuseIncomingCallStatus();
				if(realReason == 0){
					content = "已拒绝";
				}else{
					content = "对方已取消";
				}
				break;
			default:
				/**
				 * SLIT_CALLER_CANCEL //主动取消呼叫
				 * SLIT_CALLEE_NOANSWER:  //被叫无应答 （本端不在线，应该收不到这样的错误码）
				 * SLIT_CALLEE_BUSY  //被叫忙 （主叫忙-动作-对方在忙）
				 * SLIT_UNUSED400 呼叫没有响应（一般不会有这个错误）
				 */
				content = "已取消";
				break;
			}
		}
		return content;
	}
	
	
	/**
	 * 去电记录到对话描述
	 * @param reason
	 * @param connectedTime
	 * @param realReason 
	 * @return
	 */
	private static String getCallOutRecordContent(int reason,
			int connectedTime, int realReason) {
		LogUtil.begin("去电 reason="+reason+"|connectedTime="+connectedTime+"|realReason="+realReason);
		String content="";
		// Duration takes priority here as well; the reason code only matters for calls that never
		// connected.
		if(connectedTime>0){
			//通话时长
			content = "通话时长"+CommonUtil.secToTime(connectedTime);
		}else{
			switch (reason) {
			case 0:
				content = "已取消";
				// Reason 0 is refined by the local reason code. For example, realReason -100001
				// gives "对方已拒绝", -9000 gives "对方忙线中", and any other value keeps "已取消".
				if(-100000 == realReason
						||-100001 == realReason
						||-100002 == realReason){
					//被叫拒绝
					content = "对方已拒绝";
				}else if(-999 == realReason
						|| -9000 == realReason){
					//被叫忙
					content = "对方忙线中";
				}
				break;
			case 1:
			case 2:
			case 3:
			case 9:
				//本端已取消
				content = "已取消";
				break;
				case 4:
				case 11:
				case 12:
				/**
				 * 本端呼叫摘机前被取消（此时对端已收到呼叫）
				 * 对端停止振铃, 主叫收到取消响应, 提示未应答. 当主叫回应CANCEL响应后，则进行挂机状态
				 * SLIT_CALLER_CANCEL //主动取消呼叫
				 */
				//副叫已挂机
				//主叫已取消
				content = "已取消";
				break;
			case 5:
			case 7:
				/**
				 * 本端发起INVITE_REQ或INFO_REQ后, 尝试到底但是没有收到任何消息时，会释放该路呼叫
				 * 对端无响应，原因码为SLIT_CALLEE_NOANSWER 被叫无应答, 显示提示未应答
				 * SLIT_CALLEE_BUSY  //被叫忙 （主叫忙-动作-对方在忙）
				 */
				content = "对方无应答";
				break;
			case 6:
				/**
				 * 对端忙时，会返回无媒体响应SLIT_CALLEE_BUSY
				 * 但如果用户被拉黑的话，也会返回此原因码（-4865）
				 */
				//被叫忙
				content = "对方忙线中";
				// Reason 6 normally reads as busy, but local reason -4865 turns it into "对方已拒绝".
				if(-4865 == realReason){
					//被叫拒绝
					content = "对方已拒绝";
				}
				break;
			case 10:
			case 13:
				//被叫拒绝
				content = "对方已拒绝";
				break;
			case 8:
				content = "对方无应答";
				break;
			default:
				/**
				 * 以下在主叫测理论不可能出现的原因
				 * SLIT_CALLEE_DISCONNECT //被叫已挂机
				 * SLIT_CALLEE_REDIRECT //被叫转移 （入呼叫-机呼-跳转）
				 * SLIT_CALLEE_CANCEL //被叫已取消
				 * SLIT_CALLED_LIMIT //被叫受限
				 * SLIT_CALLER_DISCONNECT //主叫已挂机
				 * SLIT_TIME_ENOUGH //通话时间足够  走到该逻辑里，说明语音通道都没建立就已经释放（失败通话）
				 * SLIT_RECEIVE_BYE 会话直接被对方删除
				 */
				content = "已取消";
				break;
			}
		}
		return content;
	}

	
	/**
	 * 非Wifi网络下，流量使用确认对话框
	 * @param activity  上下文activity
	 * @param btnOkLister 点击“继续”后执行的回调
	 * @param btnCancleLister 点击“取消”或返回键后执行的回调
	 * */
	public static void alertDataConsumeDialog(Activity activity,final BtnClickedListener btnOkLister,final BtnClickedListener btnCancleLister){
		LogUtil.begin("show 非Wifi网络下，流量使用确认对话框");
		CommonDialog dialog = new CommonDialog(activity, activity.getLocalClassName(), 301);
		dialog.setMessage(R.string.not_wifi_hint);
		
		// The positive slot carries the cancel label and runs the cancel callback, while the slot
		// set by setCancleButton carries the continue label and runs btnOkLister. Callers get the
		// continue action only through the latter.
		dialog.setPositiveButton(new BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				if(btnCancleLister!=null){
					btnCancleLister.onBtnClicked();
				}
				LogUtil.d("非Wifi网络下，流量使用确认对话框 中，点击‘取消");
			}
		}, R.string.btn_cancle);
		
		dialog.setCancleButton(new BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				if(btnOkLister!=null){
					btnOkLister.onBtnClicked();
				}
				LogUtil.d("非Wifi网络下，流量使用确认对话框 中，点击‘继续");
			}
		}, R.string.galnefen_setting_set_netdlg_continue);
		
		// The back key runs the same cancel callback as the cancel-labelled button. Passing null
		// for btnCancleLister makes both do nothing but log.
		dialog.setOnCancelListener(new OnCancelListener() {
			//返回键，回调
			@Override
			public void onCancel(DialogInterface dialog) {
				if(btnCancleLister!=null){
					btnCancleLister.onBtnClicked();
				}
				LogUtil.d("非Wifi网络下，流量使用确认对话框 中，点击‘back返回’");
			}
		});
		dialog.showDialog();
		LogUtil.end("show 非Wifi网络下，流量使用确认对话框");
	}
	
	public static void alertDataConsumeDialog1(Activity activity,final BtnClickedListener btnOkLister){
		View view = LayoutInflater.from(activity).inflate(R.layout.wifi_check_layout, null);
		TextView check_hint_tv = (TextView) view.findViewById(R.id.check_hint_tv);
		check_hint_tv.setText(R.string.not_wifi_hint);
		
		final CheckBox cb = (CheckBox) view.findViewById(R.id.cb_alert);
		// The "don't remind" box starts checked, so confirming without touching it stores "false"
		// for NOT_WIFI_DATACONSUME_ALERT. This dialog writes that key, not the
		// KEY_ALLOWED_CALL_2G3G4G key the call methods read before showing a dialog.
		cb.setChecked(true);
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LogUtil.d("非Wifi网络下，流量使用确认对话框 中，点击‘不在提醒’ 后状态："+isChecked);
			}
		});
		CommonDialog dialog = new CommonDialog(activity, activity.getLocalClassName(), 801);
		dialog.setPositiveButton(new BtnClickedListener() {
			
			@Override
			public void onBtnClicked() {
				if(cb.isChecked()){
					//选中本次不在提醒 下次将不再弹出
					NetPhoneApplication.getPreference().setKeyValue(
							PrefType.NOT_WIFI_DATACONSUME_ALERT, "false");
				}else{
					NetPhoneApplication.getPreference().setKeyValue(
							PrefType.NOT_WIFI_DATACONSUME_ALERT, "true");
				}
				
				// The preference is written before the callback runs, so a callback that reads it
				// sees the new value.
				if(btnOkLister!=null){
					btnOkLister.onBtnClicked();
				}
			}
		}, R.string.is_change_login_number_yes);
		
		dialog.setCancleButton(new BtnClickedListener() {
			
			@Override
			public void onBtnClicked() {
				//重置点击时间，避免取消后再次呼叫被防快速点击拦截
				lastClickTime = 0;
				LogUtil.d("非Wifi网络下，流量使用确认对话框 中，点击‘取消’");
			}
		}, R.string.is_change_login_number_no);
		
		
		dialog.addView(view);
		dialog.showDialog();
		LogUtil.d("show 非Wifi网络下，流量使用确认对话框");
	}
	
	/**
	 * Shows the text as a toast and logs the same text, so every refused call attempt leaves a log
	 * line.
	 */
	private static void tipToast(String txt){
		CommonUtil.showToast(txt);
		LogUtil.d(txt);
	}
	
	/**
	 * 判断拨打的号码是否客服号码
	 * @param number 要判断的电话号码
	 * @return 客服号码,返回 true 否则false
	 **/
	public static boolean isServiceNumber(String number){
		boolean isServiceNumber = false;
		if(!TextUtils.isEmpty(number)){
			// This is a prefix test only, with no length check. For example, "4001234" and "800"
			// both count as service numbers.
			if(number.startsWith("800") || number.startsWith("400")){
				isServiceNumber = true;
			}
		}
		
		LogUtil.d("isServiceNumber return "+isServiceNumber);
		return isServiceNumber;
	}
	
	/**
	 * 判断拨打的号码是否为配置的客服电话号码
	 * @param number 要判断的电话号码
	 * @return
	 */
	public static boolean isGalnefenServiceNumber(String number){
		boolean isServiceNumber = false;
		if(!TextUtils.isEmpty(number)){
			String servicephone = NetPhoneApplication.getPreference()
					.getKeyValue(PrefType.CUSTOM_SERVICE_PHONE, "");
			if(!TextUtils.isEmpty(servicephone)){
				// The stored setting may hold several numbers joined by '#'; any one of them matches.
				for(String phoneItem : servicephone.split("\\#")){
					if(phoneItem.equals(number)){
						isServiceNumber = true;
					}
				}
			}
		}
		LogUtil.d("isGalnefenServiceNumber return "+isServiceNumber);
		return isServiceNumber;
	}
	
	/**
	 * 挂断电话后震动
	 * */
	public static void vibratorWhenEndCall(){
		Vibrator vibrator = (Vibrator)NetPhoneApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates once for 200 ms. The system service is used without a null check.
		vibrator.vibrate(200);
	}
	
	/**
	 * 判断是否允许与该网络小号通信
	 * 允许通信返回true
	 */
	public static boolean recieverCallAndMsg(String nubeNumber){
		boolean isServiceNumber = false;
		boolean allowCommuWithNoFriends = true;
		String private_setting = NetPhoneApplication.getPreference().
				getKeyValue(PrefType.PRIVATE_SETTING_NEW,"1");
		// Any stored value other than "0", including the default "1", allows non-friends. In that
		// case this method returns true for every number, whatever the lookups below find.
		if(private_setting.equals("0")){
			allowCommuWithNoFriends = false;
		}else{
			allowCommuWithNoFriends = true;
		}
		
		NetPhoneDaoImpl netDaoImpl = new NetPhoneDaoImpl(NetPhoneApplication.getContext());
		boolean exist = netDaoImpl.matchContactBynubenumber(nubeNumber);
		if(!exist){
			String serviceNumber = NetPhoneApplication.getPreference().getKeyValue(PrefType.CUSTOM_SERVICE_PHONE, "");
			// This is a substring test on the raw '#'-joined setting, unlike
			// isGalnefenServiceNumber. For example, "1234" passes against "12345678#87654321". The
			// nubeNumber must be non-null here.
			if(!TextUtils.isEmpty(serviceNumber) && serviceNumber.contains(nubeNumber)){
				isServiceNumber = true;
			}
		}
		
		// The public-number comparison runs only when the number is neither a contact nor found in
		// the service setting. An empty stored public number matches only an empty nubeNumber.
		if(!exist && !isServiceNumber){
			String galnefenPublicNo = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_GALNEFEN_PUBLIC_NO, "");
			if(nubeNumber.equals(galnefenPublicNo)){
				isServiceNumber = true;
			}
		}
		
		return exist || isServiceNumber || allowCommuWithNoFriends;
	}
}
