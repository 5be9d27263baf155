/*
 * Serializable bean holding three strings: a diary type, a sequence and a receiver type.
 */
package com.valmezo.shouyiwang.model;

import java.io.Serializable;

/**
 * 保存sequence的信息
 *
 */

public class ExtraInfo implements Serializable {
    /**
     * Unlike the other two fields, diaryType is public, so it can be read or written directly as
     * well as through its accessors.
     */
    public String diaryType;
    private String sequence;
    private String receiverType;

    public String getDiaryType() {
        return diaryType;
    }

    public void setDiaryType(String diaryType) {
        this.diaryType = diaryType;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }
}
