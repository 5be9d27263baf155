package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.Parser;

/** Reads the answer to EditMeeting; the shape is Parser's. */
public class EditMeetingParser extends Parser {
}
