/*
 * Sends GET and POST requests through one shared client that is configured when the class loads.
 * Headers come from HttpClientConfig, and form parameters are built by reflection from a request
 * object. Each call puts its response handler in running before starting the request, so the
 * handler stays reachable until it reports finishing. getParams walks the request's class chain
 * and turns each non-null instance field into a parameter named after the field, sending File
 * values as uploads.
 */
package com.valmezo.shouyiwang.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpUtil;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 向服务器发送请求：请求实体的字段作为表单参数（File 字段作为上传文件），
 * 请求头来自 HttpClientConfig.getHeader，地址来自 HttpClientConfig.getAbsoluteUrl
 */
public class AsyncHttpManager {

    private static final String TAG = AsyncHttpManager.class.getSimpleName();

    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * loopj 1.4.4 reaches a handler only through a weak reference once its request has run, so an
     * answer could be collected before the main thread gets to it: each handler stays here until
     * its finish message (BaseAsyncHttpResponseHandler.handleMessage)
     */
    static final Set<BaseAsyncHttpResponseHandler> running =
            Collections.synchronizedSet(new HashSet<BaseAsyncHttpResponseHandler>());

    static {
        HttpClientConfig.initHttpClient(client);
    }

    public static void get(String relativeUrl, BaseRequest request,
                           BaseAsyncHttpResponseHandler responseHandler) {
        String url = HttpClientConfig.getAbsoluteUrl(relativeUrl, false, false);
        RequestParams params = getParams(request);
        AsyncHttpUtil.log(TAG, "get " + url + " " + params);
        // Adding the handler before the request starts means it is already held even if the
        // request finishes at once.
        running.add(responseHandler);
        client.get(null, url, getHeaders(), params, responseHandler);
    }

    public static void post(String relativeUrl, BaseRequest request,
                            BaseAsyncHttpResponseHandler responseHandler) {
        String url = HttpClientConfig.getAbsoluteUrl(relativeUrl, false, false);
        RequestParams params = getParams(request);
        AsyncHttpUtil.log(TAG, "post " + url + " " + params);
        running.add(responseHandler);
        client.post(null, url, getHeaders(), params, null, responseHandler);
    }

    private static Header[] getHeaders() {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, String> entry : HttpClientConfig.getHeader().entrySet()) {
            // Headers whose value is null are left out instead of being sent empty.
            if (entry.getValue() != null) {
                headers.add(new BasicHeader(entry.getKey(), entry.getValue()));
            }
        }
        return headers.toArray(new Header[headers.size()]);
    }

    /**
     * 请求实体（及其父类）中不为 null 的字段，以字段名作为参数名
     */
    private static RequestParams getParams(BaseRequest request) {
        RequestParams params = new RequestParams();
        // The loop stops at Object, so fields declared in BaseRequest and any other superclass are
        // sent along with the subclass's own.
        for (Class<?> c = request.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static constants and synthetic fields are skipped, so only the request's
                // instance values are sent.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(request);
                    if (value instanceof File) {
                        params.put(field.getName(), (File) value);
                    } else if (value != null) {
                        params.put(field.getName(), String.valueOf(value));
                    }
                } catch (Exception e) {
                    // A field that cannot be read is logged and skipped; the remaining fields are
                    // still sent.
                    AsyncHttpUtil.w(TAG, e);
                }
            }
        }
        return params;
    }
}
