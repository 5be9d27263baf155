/*
 * Carries the search text as the search parameter; a null value sends no parameter at all.
 */
package com.valmezo.shouyiwang.http.request;

import com.valmezo.shouyiwang.http.BaseRequest;

/**
 * IM 查询请求：/IM/IMSearch
 */
public class SearchRequest extends BaseRequest {
    private String search;

    public void setSearch(String search) {
        this.search = search;
    }
}
