/*
 * Holds an invitation SMS text and a picture URL, with a default constructor that sets both to ""
 * and a copy constructor.
 */
package cn.obvolor.datacenter.meetingmanage.data;

/**
 * 会议直播邀请短信 数据结构
 */
public class MeetingZBInvitationInfo {
	/**
	 * 邀请短信 
	 */
	 public String invitationSMS;
	/**
	 * 会议介绍图片
	 */
	 public String meetingPictureURL;
	 public MeetingZBInvitationInfo(){
		 invitationSMS = "";
		 meetingPictureURL = "";
	 }
	 public MeetingZBInvitationInfo(MeetingZBInvitationInfo obj){
		 // A null argument leaves both fields null.
		 if(obj != null){
			 this.invitationSMS = obj.invitationSMS;
			 this.meetingPictureURL = obj.meetingPictureURL;
		 }
	 }
}
