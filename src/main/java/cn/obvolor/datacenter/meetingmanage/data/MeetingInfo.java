package cn.obvolor.datacenter.meetingmanage.data;

/** A meeting just created: its number and the phone id of its administrator. */
public class MeetingInfo {
	public String meetingId;
	public String adminPhoneId;
}
