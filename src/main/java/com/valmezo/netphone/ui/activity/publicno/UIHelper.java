/*
 * Static helpers that open the screens reached from a public account: video playback, chat with
 * its service number, its main page, a web page and a service call. clickPublicNoCs picks among
 * call, web and chat by the service bean's action string, and every path with missing input shows
 * a long toast that is also logged instead of starting a screen.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.valmezo.netphone.bean.PublicNoContent;
import com.valmezo.shouyiwang.chat.ChatActivity;
import com.valmezo.netphone.ui.activity.EmbedWebViewActivity;
import com.valmezo.netphone.ui.activity.ShowNameUtil;
import com.valmezo.netphone.ui.activity.ipcall.OutCallUtil;
import com.valmezo.shouyiwang.utils.LogUtil;

public class UIHelper {	
	/**
	 * 启动视频播放器
	 * @param context
	 * @param publicNoId  公众号id
	 * @param bean  某一个视频内容  
	 */
	public static void startVideoActivity(Context context,int publicNoId,PublicNoContent bean){
		// A null bean starts nothing and shows no message.
		if (bean != null) {
			Intent intent = new Intent(context,GalnefenVideoViewActivity.class);
			intent.putExtra("contentid",bean.getId());
			intent.putExtra("publicno",publicNoId);
			context.startActivity(intent);
		}
	}
	/**
	 * 启动聊天界面
	 * @param activity
	 * @param publicNoCs
	 */
	public static void startChatActivity(Activity activity, String publicNoCs){
		LogUtil.begin("");
		if(TextUtils.isEmpty(publicNoCs)){
			showToast(activity,"暂未设置客服号");
		}else{
			// The display name is derived from the service number alone, with the other name parts
			// empty.
			String name = ShowNameUtil.getShowName(ShowNameUtil.getNameElement("", "", "", publicNoCs));
			Intent i = new Intent(activity,ChatActivity.class);
			// These extras open a conversation keyed by the service number, with its back-handling
			// flag turned off.
			i.putExtra("key_notice_frame_type", 3);
			i.putExtra("key_conversation_type", 1);
			i.putExtra("key_conversation_nubes", publicNoCs);
			i.putExtra("key_chat_back_flag", false);
			i.putExtra("key_conversation_shortname", name);
			activity.startActivity(i);
			LogUtil.end("");
		}
	}		
	
	/**
	 * 跳转到公众号主页
	 * @param context
	 * @param publicNoId
	 */
	public static void jumpToVChannel(Context context, String publicNoId){

		 // goToPublicNoMainActivity returns false for an empty id or one that is not an integer,
		 // for example "abc", and the user is sent to the account list instead.
		 if(!goToPublicNoMainActivity(context,publicNoId,"","")){
		    	//跳转失败，则到公众号列表页面
		    	context.startActivity(new Intent(context,PublicNoListActivity.class));	
		    	LogUtil.d("跳转到PublicNoMainActivity失败，跳转到列表页面");
		 }
	}
	
	
	
	
	/**
	 * 跳转到公众号主Activity
	 * @param context
	 * @param publicNoId
	 */
	public static boolean goToPublicNoMainActivity(Context context, String publicNoId, String publicNoName,String publicNoCs){
		// A null context or empty id returns false without launching anything.
		if(context!=null&&!TextUtils.isEmpty(publicNoId)){
			LogUtil.d("publicNoId="+publicNoId+"|publicNoName="+publicNoName+"|publicNoCs="+publicNoCs);
			int id  = 0;
			try {
				// The id must parse as an int, for example "42" becomes 42; a failure is logged
				// and reported as false.
				id = Integer.parseInt(publicNoId);
			} catch (Exception e) {
				LogUtil.e("传入数据出错",e);
				return false;
			}
			Intent i = new Intent(context, PublicNoMainActivity.class);
			i.putExtra("publicNoId",id);
			i.putExtra("publicNoName",publicNoName);
			i.putExtra("publicNoCS",publicNoCs);
			context.startActivity(i);
			return true;
		}
		return false;
		 	  
	}

	
	/**
	 * 处理点击客服
	 * @param activity
	 * @param csBean
	 * @param name  网页标题
	 */
	public static void clickPublicNoCs(Activity activity, CustomerNOBean csBean, String name){
		LogUtil.begin("");
		if(csBean==null){
			showToast(activity,"暂未设置");
		}else{
			// Matching is exact and case-sensitive: "call" dials, "url" opens a web page titled
			// with name, "im" opens chat, and the bean's value is the number, link or chat target
			// for that action.
			if(csBean.getAction().equals("call")){
				//音/视频通话
				callPublicCs(activity,csBean.getValue());
			}else if(csBean.getAction().equals("url")){
				//webview中打开链接
				gotoWebViewActivity(activity,csBean.getValue(),name);
			}else if(csBean.getAction().equals("im")){
				//IM
				startChatActivity(activity,csBean.getValue());
			}else{
				showToast(activity,"客服数据设置有误");
			}
			LogUtil.end("");
		}
	}
	
	/**
	 * 跳转到通用的WEBVIEW界面
	 * @param activity
	 * @param url
	 * @param title
	 */
	public static void gotoWebViewActivity(Activity activity,String url,String title){
		LogUtil.begin("");
		if(TextUtils.isEmpty(url)){
			showToast(activity,"暂未设置链接");
		}else{
			Intent intent = new Intent(activity,EmbedWebViewActivity.class);
			intent.putExtra(EmbedWebViewActivity.KEY_PARAMETER_URL,url);
			intent.putExtra(EmbedWebViewActivity.KEY_PARAMETER_TITLE,title);
			activity.startActivity(intent);
			LogUtil.end("");
		}
		
	}

	
	/**
	 * 拨号给客服
	 * @param activity
	 * @param publicNoCs
	 */
	public static void callPublicCs(Activity activity, String publicNoCs){
		LogUtil.begin("");
		if(TextUtils.isEmpty(publicNoCs)){
			showToast(activity,"暂未设置客服号");
		}else{
			// Starts an audio/video call to the service number through OutCallUtil.
			OutCallUtil.makeNormalCall(activity, publicNoCs,OutCallUtil.CT_SIP_AV);
			LogUtil.end("");
		}
		
	}

	
	
	
	/**
	 * Every user message is shown for the long duration and also written to the debug log.
	 */
	private static void showToast(Context context,String toast){
		Toast.makeText(context,toast,Toast.LENGTH_LONG).show();
		LogUtil.d(toast);		
	} 
	
}
