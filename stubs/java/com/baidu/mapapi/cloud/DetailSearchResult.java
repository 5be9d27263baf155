package com.baidu.mapapi.cloud;

// Stand-in for the Baidu map SDK's DetailSearchResult (no detail search is made here).

public class DetailSearchResult {
}
