/*
 * Posts URL-encoded text to a server and turns the reply into a typed result. execSync returns the
 * result directly, while exec reports it later through onSuccess or onFail. Subclasses supply the
 * Parser through getParser, decode the body in parseContentBody, and may give a backup address
 * through getSlaveUrl. The httpPost field holds the one request in flight: exec refuses to start
 * while it is set, and cancel clears it. bSlaveHttpStatus records that the single asynchronous
 * fallback to the backup server has been used.
 */
package cn.obvolor.datacenter;

import cn.obvolor.log.CustomLog;
import cn.obvolor.network.httprequest.ConnectException;
import cn.obvolor.network.httprequest.PostTextHttp;

import org.json.JSONObject;

/**
 * 取得业务数据的基类
 * @param <T> 解析结果类型
 */
public class AbstractBusinessData<T> {
	/**
	 * Built from the runtime class, so log lines carry the concrete subclass name.
	 */
	private String tag = this.getClass().getName();

	private PostTextHttp httpPost;

	/**
	 * Set once the asynchronous path has retried on the backup server, and never reset in this
	 * class, so an instance makes at most one such fallback over its life.
	 */
	private boolean bSlaveHttpStatus = false;


	/**
	 * 获取备用服务器地址
	 * @return 备用服务器地址
	 */
	protected String getSlaveUrl(){

		// An empty string means there is no backup server, so both exec paths report the
		// connection failure instead of retrying.
		return "";
	}
	/**
	 * 执行网络连接及数据解析,同步
	 */
	protected T execSync(String url, final String content){
		String ResponseContent;

		httpPost = new PostTextHttp();
		httpPost.setURL(url);

		try{
			ResponseContent = httpPost.postUrlEncodeContentSync(content);
			CustomLog.e(tag," ResponseContent1 = " + ResponseContent);
		}catch(ConnectException el)
		{
			String slaveUrl = getSlaveUrl();
			// Only a ConnectException leads to the fallback; with no backup address, the failure
			// is rethrown to the caller with the same message.
			if(slaveUrl.isEmpty() == true)
			{
				CustomLog.e(tag," slaveUrl.isEmpty()");
				throw new ConnectException(el.getMessage());
			}

			CustomLog.w(tag, "connect to slave server");
			httpPost.setURL(slaveUrl);
			// A second ConnectException here is not caught and reaches the caller.
			ResponseContent = httpPost.postUrlEncodeContentSync(content);
			CustomLog.e(tag," ResponseContent2 = " + ResponseContent);
		}

		Parser parser = getParser();
		if (parser != null) {
			parser.parse(ResponseContent);
			try {
				// Uses the one-argument parseContentBody and does not consult parser.isOk(); a
				// rejected body falls through to return null.
				return parseContentBody(parser.getBody());
			} catch (InvalidateResponseException e) {
			}
		} 
		// null covers both a missing parser and a body that parseContentBody rejected.
		return null;
	}
	/**
	 * 执行网络连接及数据解析
	 */
	protected int exec(String url, final String content) {
		// Returns -1 while a request is still held, so each instance runs one asynchronous request
		// at a time.
		if (httpPost != null) {
			return -1;
		}
		httpPost = new PostTextHttp(){

			@Override
			protected void onRequestFinished(int statusCode, String responseContent) {
				CustomLog.d(tag, "onRequestFinished: " + responseContent);

				Parser parser = getParser();
				if (parser == null) {
					// Fixed negative codes mark local failures: -131073 no parser, -131074
					// rejected body, -131075 wrong JSON type, -131076 bad number.
					AbstractBusinessData.this.onFail(-131073, null);
				}else {
					parser.parse(responseContent);
					if (parser.isOk()) {
						try{
							// The header result code is passed on, so a subclass overriding the
							// two-argument parseContentBody can see it.
							AbstractBusinessData.this.onSuccess(parseContentBody(parser.getHeaderValue(), parser.getBody()));
						}catch ( InvalidateResponseException e) {
							AbstractBusinessData.this.onFail(-131074, null);
						}catch ( ClassCastException e) {
							AbstractBusinessData.this.onFail(-131075, null);
						}catch ( NumberFormatException e) {
							AbstractBusinessData.this.onFail(-131076, null);
						}
					}else {
						// A server-reported error goes to onFail with the header's code and text
						// unchanged.
						AbstractBusinessData.this.onFail(parser.getHeaderValue(), parser.getHeaderText());
					}
				}
			}

			@Override
			protected void onRequestFailed(int statusCode) {
				// Negative status codes count as connection failures and may retry; non-negative
				// ones go straight to onFail.
				if(statusCode <0)
				{
					// 主服务器连接失败时,改用备用服务器重试一次
					// getSlaveUrl swaps the master and slave domains: it is asked once, so the retry
					// goes to the slave
					String slaveUrl;
					if(bSlaveHttpStatus == false && (slaveUrl = getSlaveUrl()).isEmpty() == false)
					{
						CustomLog.w(tag, "connect to slave server");
						bSlaveHttpStatus = true;
						// Must be cleared first, or the nested exec would stop at its busy check
						// and return -1; the retry's return code is dropped.
						httpPost = null;
						exec(slaveUrl, content);
					}else
					{
						AbstractBusinessData.this.onFail(statusCode, null);
					}
				}else
				{
					AbstractBusinessData.this.onFail(statusCode, null);
				}
			}

		};
		httpPost.setURL(url);
		return httpPost.postUrlEncodeContent(content);
	}
	/**
	 * 取消连接
	 */
	public void cancel() {
		if (httpPost != null) {
			// Clearing the field lets exec be called again afterwards.
			httpPost.cancel();
			httpPost = null;
		}
	}
	/**
	 * 解析返回数据
	 */
	protected T parseContentBody(JSONObject jo)throws InvalidateResponseException{
		return null;
	}
	/**
	 * 解析返回数据
	 */
	protected T parseContentBody(final int errorCode, JSONObject jo)throws InvalidateResponseException{
		// By default the error code is ignored and the work is delegated to the one-argument form.
		return parseContentBody(jo);
	}
	/**
	 * 取得响应对象解析器
	 */
	protected Parser getParser(){
		return null;
	}
	/**
	 * 网络连接及数据解析成功的回调
	 */
	protected void onSuccess(T info) {

	}

	/**
	 * 网络连接及数据解析失败的回调
	 */
	protected void onFail(int headerValue, String info) {
		// The default only logs; subclasses override it to react.
		CustomLog.e(tag, "onFail, statusCode = " + headerValue + " statusInfo = " + info);
	}

}
