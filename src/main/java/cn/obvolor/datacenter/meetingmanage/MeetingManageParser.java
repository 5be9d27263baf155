package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.Parser;

/** Reads the meeting management centre's answers; the shape is Parser's. */
public class MeetingManageParser extends Parser {
}
