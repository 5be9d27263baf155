/*
 * Holds one string, beforeNum, reachable through the public field or its getter and setter.
 */
package com.valmezo.shouyiwang.data;

public class VedioSendData {
    public String    beforeNum;

    public String getBeforeNum() {
        return beforeNum;
    }

    public void setBeforeNum(String beforeNum) {
        this.beforeNum = beforeNum;
    }
}
