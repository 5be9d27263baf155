/*
 * Holds the event ids passed as the second argument to MobclickAgent.onEvent; for example,
 * P2PService reports a notification callback with EVENT_P2P_NOTIFICATION_MISSCALL_CALLBACK. The
 * ids are strings, so leading zeros such as in "00039" are kept exactly. Some fields are final and
 * some are plain static, so the non-final ones can be reassigned at runtime.
 */
package com.valmezo.shouyiwang.constant;

/**
  * @ClassName: UmengEventConstant
  * @Description:友盟统计 EVENTID
  */
public class UmengEventConstant {
	//初始化
	public static String EVENT_NETPHONE_START = "10001";
	//注册
	public static String EVENT_REGISTER_NEW = "10002";
	/**
	 * Registration follows the start event with ids 10002 to 10004.
	 */
	public static String EVENT_REGISTER_NEW_SUCCESS = "10003";
	public static String EVENT_INFO_SUBMIT = "10004";
	//登录
	public static String EVENT_LOGINACTIVITY_LOGIN = "10005";
	public static String EVENT_LOGINACTIVITY_RESETPASSWORD = "10006";
	//设置
	public static String EVENT_RESETPASSWORD_SUCCESS = "10007";
	/**
	 * Settings ids are not consecutive or in order; each constant keeps its own fixed value.
	 */
	public static String EVENT_SETTING_CHECKUPDATE = "10084";
	public static String EVENT_SETTING_HEADICON = "10076";
	public static String EVENT_SETTING_NICKNAME = "10077";
	public static String EVENT_SETTING_SEX = "10078";
	public static String EVENT_SETTING_MODIFYPASSWORD = "10080";
	public static String EVENT_SETTING_INFO = "10072";
	public static String EVENT_SETTING_SET = "10074";
	public static String EVENT_SETTING_ABOUT = "10075";
	public static String EVENT_SETTING_OPEN234G = "10082";
	//医生
	public  static final String EVENT_DOCTORS_LIST = "00039";
	public  static final String EVENT_DOCTORS_DETAIL = "00040";
	//诊疗室
	public  static final String EVENT_DOCTORS_VIDEOCONSULT = "00041";
	public  static final String EVENT_DOCTORS_VIDEOCONSULT_VEDIO = "00042";
	public  static final String EVENT_DOCTORS_VIDEOCONSULT_VOICE = "00043";
	public  static final String EVENT_DOCTORS_VIDEOCONSULT_CANCEL = "00044";
	//快速提问
	public  static final String EVENT_DOCTORS_QUICKQUESTION = "00045";
	//聊天
	public  static final String EVENT_MESSAGE_MAIN = "00046";
	//我的
	public  static String EVENT_MAIN_ME = "00047";
	//培训
	public  static final String EVENT_PEIXUN = "00038";
	//一般视频
	public  static final String EVENT_P2P_VEDIOCALL = "20001";
	public  static final String EVENT_P2P_IPCALL = "20002";
	//语音
	public  static final String EVENT_P2P_CALL = "20003";
	//主叫挂断
	public  static final String EVENT_P2P_OUTCALL_HUNGUP = "20007";
	//ip来电
	public  static final String EVENT_P2P_IP_INCOMINGCALL_MSG = "20023";
	public  static final String EVENT_P2P_IP_INCOMINGCALL_ANSWER = "20022";
	public  static final String EVENT_P2P_IP_INCOMINGCALL_HUNGUP = "20024";
	
	//被叫
	public  static final String EVENT_P2P_INCOMINGCALL_ANSWER = "20004";
	public  static final String EVENT_P2P_INCOMINGCALL_HUNGUP = "20005";
	public  static final String EVENT_P2P_INCOMINGCALL_MSG_HUNGUP = "20006";
	
	//发送图片
	public  static final String EVENT_SEND_PIC = "10017";
	
	//视频控制
	public  static final String EVENT_P2P_VEDIO_CAM_OP = "20009";
	public  static final String EVENT_P2P_VEDIO_VOLUME_OP = "20013";
	public  static final String EVENT_P2P_VEDIO_SWITCH_CAM = "20008";
	public  static final String EVENT_P2P_VEDIO_MUTE_OP = "20010";
	
	//视频来电
	public  static final String EVENT_P2P_VEDIO_INCOMINGCALL_HUNGUP = "20021";
	public  static final String EVENT_P2P_VEDIO_INCOMINGCALL_MSG = "20020";
	public  static final String EVENT_P2P_VEDIO_INCOMINGCALL_IPANSWER = "20019";
	
	
	
	//语音功能控制
	public  static final String EVENT_P2P_IP_MUTE_OP = "20015";
	
	//视频控制
	
	public  static final String EVENT_P2P_VEDIO_SPEAKER_OP = "20014";
	
	public  static final String EVENT_P2P_VEDIOCALL_HUNGUP = "20016";
	public  static final String EVENT_P2P_IPCALL_HUNGUP = "20017";
	//消息列表聊天界面 发送图片操作日志
	/*点击转发按钮*/
	public static final String EVENT_PRE_FORWARD_PIC = "10028";
	/*点击保存按钮*/
	public static final String EVENT_PRE_SAVE_PIC = "10029";
	/*通知栏点击拨号按钮*/
	public static final String EVENT_P2P_NOTIFICATION_MISSCALL_CALLBACK = "20028";
	/*通知栏来未接来电条数*/
	public static final String EVENT_P2P_NOTIFICATION_MISSCALL_COUNT = "20027";
	
	/*来电时录音回放 ”"点击播放”事件*/
	public static final String EVENT_PLAY_AUDIO = "10031";
	/*来电时录音回放 ”"点击回拨”事件*/
	public static final String EVENT_REPLAY_CALL = "10032";
}
