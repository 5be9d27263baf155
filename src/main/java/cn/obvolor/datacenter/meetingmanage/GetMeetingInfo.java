package cn.obvolor.datacenter.meetingmanage;

/** One meeting of a GetNowMeetings list; count is the list's count as the centre gave it. */
public class GetMeetingInfo {
	public String createTime;
	public String creatorName;
	public int meetingId;
	public String phoneId;
	public String topic;
	public int meetingType;
	public int count;
}
