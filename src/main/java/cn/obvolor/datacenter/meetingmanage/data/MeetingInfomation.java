/*
 * Holds one meeting's details as public mutable fields. One constructor fills defaults and the
 * other copies another instance field by field.
 */
package cn.obvolor.datacenter.meetingmanage.data;

public class MeetingInfomation {
	/**
	 * 会议号(int)
	 */
	public int meetingId;
	/**
	 * 企业Id
	 */
	public String enterpriseId;
	/**
	 * 创建会议者的手机号
	 */
	public String terminalAccount;
	/**
	 * 创建会议者的姓名
	 */
	public String terminalAccountName;
	/**
	 * 预计会议开始时间
	 */
	public String expectStarttime;
	/**
	 * 预计会议结束时间
	 */
	public String expectEndtime;
	/**
	 * 会议真实开始时间
	 */
	public String realStarttime;
	/**
	 * 会议真实结束时间
	 */
	public String realEndtime;
	/**
	 * 会议方数(int)
	 */
	public int numberOfsquares;
	/**
	 * 会议主题
	 */
	public String meetingName;
	/**
	 * 会议状态(int)
	 */
	public int meetingStatus;
	/**
	 * 会议类型(int)
	 */
	public int meetingType;
	/**
	 * 会议Topic串
	 */
	public String topic;
	public MeetingInfomation()
	{
		// Every String starts as "" and every int as 0, so a fresh instance never exposes a null
		// field.
		meetingId = 0;
		enterpriseId = "";
		terminalAccount = "";
		terminalAccountName = "";
		expectStarttime = "";
		expectEndtime = "";
		realStarttime = "";
		realEndtime = "";
		numberOfsquares = 0;
		meetingName = "";
		meetingStatus = 0;
		meetingType = 0;
		topic = "";
	}
	public MeetingInfomation(MeetingInfomation obj)
	{
		// With a null argument nothing is copied, so the String fields stay null and the ints 0,
		// unlike the no-arg constructor. Strings are shared by reference, which is harmless
		// because String is immutable.
		if (obj != null) {
			meetingId = obj.meetingId;
			enterpriseId = obj.enterpriseId;
			terminalAccount = obj.terminalAccount;
			terminalAccountName = obj.terminalAccountName;
			expectStarttime = obj.expectStarttime;
			expectEndtime = obj.expectEndtime;
			realStarttime = obj.realStarttime;
			realEndtime = obj.realEndtime;
			numberOfsquares = obj.numberOfsquares;
			meetingName = obj.meetingName;
			meetingStatus = obj.meetingStatus;
			meetingType = obj.meetingType;
			topic = obj.topic;
		}
	}

}
