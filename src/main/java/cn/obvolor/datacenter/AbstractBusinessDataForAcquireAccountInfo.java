/*
 * Posts URL-encoded text to a server and turns the reply into a typed result, for
 * account-information requests. execSync returns the result directly, while exec reports it
 * through onSuccess, onFail or onFailForAcquireAccountInfo. Subclasses supply the Parser, the body
 * decoding and an optional backup address. The httpPost field holds the single request in flight
 * and blocks a second exec until it is cleared. bSlaveHttpStatus limits the asynchronous fallback
 * to one retry on the backup server. When the server reports an error, the whole response body,
 * not the header text, is handed to onFailForAcquireAccountInfo.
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
public class AbstractBusinessDataForAcquireAccountInfo<T> {
	/**
	 * Fixed to this base class, so every subclass logs under the same tag.
	 */
	private String tag = AbstractBusinessDataForAcquireAccountInfo.class.getName();

	private PostTextHttp httpPost;

	private boolean bSlaveHttpStatus = false;

	/**
	 * 获取备用服务器地址
	 * @return 备用服务器地址
	 */
	protected String getSlaveUrl(){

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
			// With no backup address, the connection failure is rethrown with its original
			// message.
			if(slaveUrl.isEmpty() == true)
			{
				CustomLog.e(tag," slaveUrl.isEmpty()");
				throw new ConnectException(el.getMessage());
			}

			CustomLog.w(tag, "connect to slave server");
			httpPost.setURL(slaveUrl);
			// A second ConnectException here propagates to the caller.
			ResponseContent = httpPost.postUrlEncodeContentSync(content);
			CustomLog.e(tag," ResponseContent2 = " + ResponseContent);
		}

		Parser parser = getParser();
		if (parser != null) {
			parser.parse(ResponseContent);
			try {
				// Does not consult parser.isOk(); a body that parseContentBody rejects makes the
				// method return null.
				return parseContentBody(parser.getBody());
			} catch (InvalidateResponseException e) {
			}
		} 
		// null also results when getParser gives no parser.
		return null;
	}
	
	/**
	 * 执行网络连接及数据解析
	 */
	protected int exec(String url, final String content) {
		if (httpPost != null) {
			// -1 means a request is already held by this instance.
			return -1;
		}
		httpPost = new PostTextHttp(){

			@Override
			protected void onRequestFinished(int statusCode, String responseContent) {
				// The fixed text "onRequestFinished:" is used as the log tag, not the class tag.
				CustomLog.d("onRequestFinished:", responseContent);
				Parser parser = getParser();
				if (parser == null) {
					// The codes -131073 to -131076 mark local failures: no parser, rejected body,
					// wrong JSON type, bad number.
					AbstractBusinessDataForAcquireAccountInfo.this.onFail(-131073, null);
				}else {
					parser.parse(responseContent);
					if (parser.isOk()) {
						try{
							// Only the body is passed to parseContentBody; the header code is not.
							AbstractBusinessDataForAcquireAccountInfo.this.onSuccess(parseContentBody(parser.getBody()));
						}catch ( InvalidateResponseException e) {
							AbstractBusinessDataForAcquireAccountInfo.this.onFail(-131074, null);
						}catch ( ClassCastException e) {
							AbstractBusinessDataForAcquireAccountInfo.this.onFail(-131075, null);
						}catch ( NumberFormatException e) {
							AbstractBusinessDataForAcquireAccountInfo.this.onFail(-131076, null);
						}
					}else {
						// A server-reported error sends the header code and the body's text to
						// onFailForAcquireAccountInfo; onFail is not called in this case.
						AbstractBusinessDataForAcquireAccountInfo.this.onFailForAcquireAccountInfo(parser.getHeaderValue(), parser.getBody().toString());
					}
				}
			}

			@Override
			protected void onRequestFailed(int statusCode) {
				if(statusCode <0)
				{
					// 主服务器连接失败时,改用备用服务器重试一次
					if(bSlaveHttpStatus == false && getSlaveUrl().isEmpty() == false)
					{
						CustomLog.w(tag, "connect to slave server" + content);
						// Set before the retry so that a second connection failure ends in onFail.
						bSlaveHttpStatus = true;
						// Must be null, or the nested exec would return -1 at its busy check;
						// getSlaveUrl is asked again for the address.
						httpPost = null;
						exec(getSlaveUrl(), content);
					}else
					{
						AbstractBusinessDataForAcquireAccountInfo.this.onFail(statusCode, null);
					}
				}else
				{
					// Non-negative status codes are reported without any retry.
					AbstractBusinessDataForAcquireAccountInfo.this.onFail(statusCode, null);
				}
			}

		};
		httpPost.setURL(url);
		// Returns the code from postUrlEncodeContent for the first attempt.
		return httpPost.postUrlEncodeContent(content);
	}
	/**
	 * 取消连接
	 */
	public void cancel() {
		if (httpPost != null) {
			// Afterwards httpPost is null, so exec may start a new request.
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
	protected void onFail(int resultCode, String info) {
	}

	/**
	 * 获取账号信息失败的处理
	 * @param resultCode 响应头中的结果码
	 * @param info 响应体内容
	 */
	protected void onFailForAcquireAccountInfo(int resultCode, String info){
		
	}
	
}
