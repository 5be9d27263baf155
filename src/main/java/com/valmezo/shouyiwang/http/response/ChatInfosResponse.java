/*
 * Adds the list of chat messages as data to the inherited code and message; getData returns the
 * stored list itself.
 */
package com.valmezo.shouyiwang.http.response;

import com.valmezo.shouyiwang.model.MessageInfo;
import com.valmezo.shouyiwang.http.BaseResponse;

import java.util.List;

/**
 * 聊天记录响应（/IM/query）
 */
public class ChatInfosResponse extends BaseResponse {
    private List<MessageInfo> data;

    public List<MessageInfo> getData() {
        return data;
    }
}
