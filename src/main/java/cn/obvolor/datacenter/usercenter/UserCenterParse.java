package cn.obvolor.datacenter.usercenter;

import cn.obvolor.datacenter.Parser;

/** Reads the user centre's answers (flat: status, message, user); the shape is Parser's. */
public class UserCenterParse extends Parser {
}
