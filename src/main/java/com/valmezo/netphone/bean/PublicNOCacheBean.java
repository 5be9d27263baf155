/*
 * One cached response row: the requested URL and parameter string, the result text stored for
 * them, and the row id. All fields start as null or 0 and are set by the caller.
 */
package com.valmezo.netphone.bean;

/**
 * 公众号接口结果缓存（t_publicno_cache）的一条记录：接口地址 url、参数 params 对应的结果 result
 */
public class PublicNOCacheBean {
	private int id;
	private String url;
	private String params;
	private String result;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public String toString() {
		// The result is left out, so logging a bean prints only its key (id, url and params) and
		// not the cached body.
		return "PublicNOCacheBean[id=" + id + ", url=" + url + ", params=" + params + "]";
	}
}
