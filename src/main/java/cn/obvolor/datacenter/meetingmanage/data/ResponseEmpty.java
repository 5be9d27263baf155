package cn.obvolor.datacenter.meetingmanage.data;

/** The result of a request whose answer carries nothing but its status. */
public class ResponseEmpty {
}
