/*
 * A code that was never filled keeps its default of 0, which isSuccess treats as success.
 */
package com.valmezo.shouyiwang.http;

/**
 * 服务器返回结果的基类：code 为 0 表示成功，其余为错误码（见 ErrorCodes），msg 为提示信息
 */
public class BaseResponse {
    private int code;
    private String msg;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMsg() {
        return msg;
    }
}
