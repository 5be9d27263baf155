package cn.obvolor.datacenter.meetingmanage.data;

import cn.obvolor.datacenter.Parser;

/** Reads the ROM version check's answer; the shape is Parser's. */
public class CheckROMVersionParser extends Parser {
}
