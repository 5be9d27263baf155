package cn.obvolor.datacenter.enterprisecenter;

import cn.obvolor.datacenter.Parser;

/** Reads the enterprise centre's answers; the shape is Parser's. */
public class EnterpriseCenterParser extends Parser {
}
