/*
 * Sends a product name and version to the ROM version-check URL as query parameters. The response
 * object is then turned into a map of its top-level entries, with parsing done through
 * CheckROMVersionParser.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.InvalidateResponseException;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.meetingmanage.data.CheckROMVersionParser;
import cn.obvolor.log.CustomLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CheckROMVersion extends
        AbstractBusinessData<Map<String, Object>> {
    private String TAG = CheckROMVersion.class.getName();

    public int checkVersion(String productName, String version) {
        CustomLog.d(TAG, "CALL checkVersion,productName = " + productName
                + ",version" + version);

        int result = -3;
        StringBuffer sb = new StringBuffer();
        // Values are appended without encoding, so product X1 and version 2.0 give the query
        // product=X1&version=2.0.
        sb.append("product").append("=").append(productName).append("&").append(
                "version").append("=").append(version);

        String fullPathUrl = ConstConfig.getROMVersionCheckUrl() + "?"
                + sb.toString();

        // Empty body: the whole request rides on the URL.
        result = exec(fullPathUrl, "");

        return result;
    }

    @Override
    protected Map<String, Object> parseContentBody(JSONObject bodyObject)
            throws InvalidateResponseException {
        if (bodyObject == null) {
            CustomLog.e(TAG, "CheckROMVersion JSONObject == null");
            throw new InvalidateResponseException();
        }

        CustomLog.d(TAG, "parseContentBody= " + bodyObject);

        // Null rather than an empty map when the response has no keys.
        Map<String, Object> dataMap = null;
        Iterator<String> iterator = bodyObject.keys();
        if (iterator != null && iterator.hasNext()) {
            dataMap = new HashMap<String, Object>();
            try {
                // Copies each top-level key with its raw value, so nested objects stay JSONObject
                // or JSONArray; {"a":1,"b":"x"} yields a two-entry map. A JSONException stops the
                // loop, and the entries copied so far are returned.
                do {
                    String key = iterator.next();
                    dataMap.put(key, bodyObject.get(key));
                } while (iterator.hasNext());
            } catch (JSONException e) {
                CustomLog.e(TAG, e.getMessage());
            }
        }
        return dataMap;
    }

    @Override
    protected Parser getParser() {
        return new CheckROMVersionParser();
    }

}
