/*
 * Connection settings for the HTTP layer: server host, push and API base URLs, chat client name
 * and port, and a 20-second timeout. It also builds per-request headers from the logged-in user
 * and joins relative paths onto the API base URL.
 */
package com.valmezo.shouyiwang.http;

import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;
import java.util.Map;

public class HttpClientConfig {

	public static final String SERVER_NAME = "server.example";
	public static final String SERVER_IP = "203.0.113.10";
	public static final String PUSH_URL = "http://"+SERVER_NAME+":8080/syPushServer";
	public static final String XMPP_CLIENT = "Smack";
	public static final int PORT = 5222;

	public static final String BASE_URL = "http://" + SERVER_NAME
			+ ":8080/syapi";

	public static void initHttpClient(AsyncHttpClient httpClient) {
		// The value is in milliseconds, so 20 * 1000 sets a 20-second timeout.
		httpClient.setTimeout(20 * 1000);
	}
	
	public static void setHeader(AsyncHttpClient httpClient){
	}
	

	public static Map<String,String> getHeader(){
		Map<String,String> headerMap = new HashMap<String,String>();
		// userid is always present, as the text of UserUtil.getUid(). userToken and isvip are
		// added only when userInfo is loaded, and may be null even then.
		headerMap.put("userid", UserUtil.getUid()+"");
		if(UserUtil.userInfo!=null){
			headerMap.put("userToken", UserUtil.userInfo.getUserToken());
			headerMap.put("isvip", UserUtil.userInfo.getIsVip());
		}
		return headerMap;
	}

	/**
	 * 获得完整URL
	 * @param relativeUrl
	 * @return
	 */
	public static String getAbsoluteUrl(String relativeUrl,boolean isAdd,boolean isDev) {
		String url = BASE_URL;
		LogUtil.d("-----","url----------->>>>>"+url+relativeUrl);
		return url + relativeUrl;
	}


}
