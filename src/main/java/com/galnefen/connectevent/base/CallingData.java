package com.galnefen.connectevent.base;

import com.valmezo.netphone.ui.activity.ShowNameUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 主叫|被叫通话数据
 * 
 *
 */
public class CallingData {
	//被叫方性别
	private static String sex = "";
	//被叫(或主叫服务号码)
	private static String number = "";
	//主叫或被叫标识
	private static  int calltype = -1;
	//呼叫方式(视频|音频)
	private static  int type = -1;
	//当前状态
	private static  int status = -1;
	//通话发起时间 单位毫秒
	private static long starttime = 0;
	//主叫接通时间
	private static long connectedtime = 0;
	//通话结束时间
	private static long endtime = 0;
	//第一帧视频数据分辨率
	private static int videoformat = 0;
	//被叫方的姓名
	private static String name = "";
	//被叫方的头像url
	private static String imageUrl = "";
	//被叫方是否处于勿扰模式
	private static boolean silent = false;
	//被叫方是否拒绝接收该呼叫
	private static boolean refuse = false;
	//对方旋转角度
	private static int remoterotate = -1;
	//通话结束原因
	private static int disconnectReason = 0;
	//旋转角度
	private static int localrotate = -1;
	//是否是客服
	private static boolean customerservice = false;
	//是否被Destroy
	private static boolean isDestroyed = false;
	//是否收到I帧
	private static boolean recieverdIFrame = false;
	//是否是监机X1呼出状态
	private static boolean monitorX1 = false;
	//是否是400/800拨号
	private static boolean prefix400800 = false;
	//是否再次重拨
	private static boolean tryAgain = false;
	//当tryAgain为true时，用户输入的号码。
	private static String phoneNum = "";
	//服务号码
	private static List<String> serviceNumbers = null;
	
	/**
	 * Position in serviceNumbers of the number currently in use; reset puts it back to 0.
	 */
	private static  int index = 0;
	
	/**
	 * Not cleared by reset.
	 */
	private static HashMap<Integer, Integer> mErrorMessageMap = null;
	
	/**
	 * 重置所有数据
	 * @param fource true强制重置,false呼叫结束状态下重置
	 */
	public static void reset(boolean fource){
		//只有呼叫结束状态或者强制重置的情况下才重置
		if(fource || status==-1){
			number = "";
			calltype = -1;
			type = -1;
			status = -1;
			starttime = 0;
			connectedtime = 0;
			endtime = 0;
			customerservice = false;
			index = 0;
			serviceNumbers = null;
			videoformat = 0;
			name = "";
			imageUrl = "";
			silent = false;
			refuse = false;
			remoterotate = -1;
			localrotate = -1;
			isDestroyed = false;
			recieverdIFrame = false;
			sex = "";
			monitorX1 = false;
			prefix400800 = false;
			tryAgain = false;
			phoneNum = "";
		}
	}
	/**
	 * @return the sex
	 */
	public static String getSex() {
		return sex;
	}
	/**
	 * @param sex the sex to set
	 */
	public static void setSex(String sex) {
		CallingData.sex = sex;
	}
	/**
	 * @return the number
	 */
	public static String getNumber() {
		return number;
	}
	/**
	 * @param number the number to set
	 */
	public static void setNumber(String number) {
		CallingData.number = number;
	}
	/**
	 * @return the calltype
	 */
	public static int getCalltype() {
		return calltype;
	}
	/**
	 * @param calltype the calltype to set
	 */
	public static void setCalltype(int calltype) {
		CallingData.calltype = calltype;
	}
	/**
	 * @return the type
	 */
	public static int getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public static void setType(int type) {
		CallingData.type = type;
	}
	/**
	 * @return the status
	 */
	public static int getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public static void setStatus(int status) {
		CallingData.status = status;
	}
	/**
	 * @return the starttime
	 */
	public static long getStarttime() {
		return starttime;
	}
	/**
	 * @param starttime the starttime to set
	 */
	public static void setStarttime(long starttime) {
		CallingData.starttime = starttime;
	}
	/**
	 * @return the connectedtime
	 */
	public static long getConnectedtime() {
		return connectedtime;
	}
	/**
	 * @param connectedtime the connectedtime to set
	 */
	public static void setConnectedtime(long connectedtime) {
		CallingData.connectedtime = connectedtime;
	}
	/**
	 * @return the endtime
	 */
	public static long getEndtime() {
		return endtime;
	}
	/**
	 * @param endtime the endtime to set
	 */
	public static void setEndtime(long endtime) {
		CallingData.endtime = endtime;
	}
	/**
	 * @return the customerservice
	 */
	public static boolean isCustomerservice() {
		return customerservice;
	}
	/**
	 * @param customerservice the customerservice to set
	 */
	public static void setCustomerservice(boolean customerservice) {
		CallingData.customerservice = customerservice;
	}
	/**
	 * @return the index
	 */
	public static int getIndex() {
		return index;
	}
	/**
	 * @param index the index to set
	 */
	public static void setIndex(int index) {
		CallingData.index = index;
	}
	/**
	 * @return the serviceNumbers
	 */
	public static List<String> getServiceNumbers() {
		return serviceNumbers;
	}
	/**
	 * @param serviceNumbers the serviceNumbers to set
	 */
	public static void setServiceNumbers(List<String> serviceNumbers) {
		CallingData.serviceNumbers = serviceNumbers;
	}
	/**
	 * 获得当前服务号码
	 */
	public static String getCurServiceNumber(){
		// Also overwrites number as a side effect. With a null list or an index past the end, it
		// returns the previous number unchanged.
		if(serviceNumbers!=null){
			if(index < serviceNumbers.size()){
				number = serviceNumbers.get(index);
			}
		}
		return number;
	}
	/**
	 * 获得下一个服务号码
	 */
	public static String getNextServiceNumber(){
		// Advances only while a later entry exists. With 3 entries at index 2, index stays 2 and
		// the current number is returned again.
		if(serviceNumbers!=null){
			if(index < (serviceNumbers.size() - 1)){
				index = index + 1;
				number = serviceNumbers.get(index);
			}
		}
		return number;
	}
	/**
	 * 是否有下一个服务号码
	 */
	public static boolean hasNextServiceNumber(){
		if(serviceNumbers!=null){
			// With 3 entries, this is true at index 0 and 1 and false at 2. An empty list gives
			// size-1 = -1, so false.
			if(index < (serviceNumbers.size() - 1)){
				return true;
			}
		}
		return false;
	}
	/**
	 * 获得通话时长
	 */
	public static long getDuration(){
		// Measured from starttime to now, not to endtime. Returns 0 while starttime is unset.
		if(starttime>0){
			return (System.currentTimeMillis() - starttime);
		}
		return 0;
	}
	/**
	 * @return the videoformat
	 */
	public static int getVideoformat() {
		return videoformat;
	}
	/**
	 * @param videoformat the videoformat to set
	 */
	public static void setVideoformat(int videoformat) {
		CallingData.videoformat = videoformat;
	}
	/**
	 * @return the name
	 */
	public static String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public static void setName(String name) {
		CallingData.name = name;
	}
	/**
	 * 对方的昵称(即被叫方的姓名)
	 */
	public static String getDstNickName() {
		return name;
	}
	/**
	 * @return the imageUrl
	 */
	public static String getImageUrl() {
		return imageUrl;
	}
	/**
	 * @param imageUrl the imageUrl to set
	 */
	public static void setImageUrl(String imageUrl) {
		CallingData.imageUrl = imageUrl;
	}
	
	/**
	 * @return the silent
	 */
	public static boolean isSilent() {
		return silent;
	}
	/**
	 * @param silent the silent to set
	 */
	public static void setSilent(boolean silent) {
		CallingData.silent = silent;
	}
	/**
	 * @return the refuse
	 */
	public static boolean isRefuse() {
		return refuse;
	}
	/**
	 * @param refuse the refuse to set
	 */
	public static void setRefuse(boolean refuse) {
		CallingData.refuse = refuse;
	}
	
	/**
	 * 获取远端视频的旋转角度
	 */
	public static int getRemoterotate(){
		return remoterotate;
	}
	/**
	 * 设置远端视频的旋转角度
	 * @param rotate
	 */
	public static void setRemoterotate(int rotate){
		remoterotate = rotate;
	}
	
	/**
	 * @return the localrotate
	 */
	public static int getLocalrotate() {
		return localrotate;
	}
	/**
	 * 设置本地视频的旋转角度
	 * @param localrotate the localrotate to set
	 */
	public static void setLocalrotate(int localrotate) {
		CallingData.localrotate = localrotate;
	}
	/**
	 * @return the isDestroyed
	 */
	public static boolean isDestroyed() {
		return isDestroyed;
	}
	/**
	 * @param isDestroyed the isDestroyed to set
	 */
	public static void setDestroyed(boolean isDestroyed) {
		CallingData.isDestroyed = isDestroyed;
	}
	/**
	 * @return the recieverdIFrame
	 */
	public static boolean isRecieverdIFrame() {
		return recieverdIFrame;
	}
	/**
	 * @param recieverdIFrame the recieverdIFrame to set
	 */
	public static void setRecieverdIFrame(boolean recieverdIFrame) {
		CallingData.recieverdIFrame = recieverdIFrame;
	}
	/**
	 * @return the monitorX1
	 */
	public static boolean isMonitorX1() {
		return monitorX1;
	}
	/**
	 * @param monitorX1 the monitorX1 to set
	 */
	public static void setMonitorX1(boolean monitorX1) {
		CallingData.monitorX1 = monitorX1;
	}
	
	public static boolean isPrefix400800() {
		return prefix400800;
	}
	public static void setPrefix400800(boolean prefix400800) {
		CallingData.prefix400800 = prefix400800;
	}
	
	/**
	 * @return the tryAgain
	 */
	public static boolean isTryAgain() {
		return tryAgain;
	}
	/**
	 * @param tryAgain the tryAgain to set
	 */
	public static void setTryAgain(boolean tryAgain) {
		CallingData.tryAgain = tryAgain;
	}
	public static void setDisconnectReason(int reason) {
		disconnectReason = reason;
	}
	/**
	 * @param num the phoneNum to set
	 */
	public static void setPhoneNum(String num){
		phoneNum = num;
	}
	/**
	 * @return phoneNum
	 */
	public static String getPhoneNum() {
		return phoneNum;
	}
	/**
	 * 获取显示的呼叫号码
	 */
	public static String getCallShowNum(){
		// Builds the display text from phoneNum and number only; the name arguments are passed as
		// null.
		return ShowNameUtil.getShowName(ShowNameUtil.getNameElement(null, null, phoneNum, number));
	}
}
