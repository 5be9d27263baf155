/*
 * Builds the request parameter sets the app sends to its backend. Each static method creates a new
 * RequestParams and, in most cases, names the server operation in a "service" body field.
 * Arguments go in as plain body fields, as a JSON string under "params", or as a raw JSON body
 * entity. Most "params" strings come from KeyToStringUtil.getManyKeyToJsonString applied to a
 * HashMap of arguments and CommonConstant device values, and passwords are replaced by their
 * MD5.computeOnce result first. The class keeps no state of its own, but two builders switch the
 * shared static KeyToStringUtil.setQutos flag on and then off again around one step.
 */
package com.valmezo.netphone.ui.activity;

import android.text.TextUtils;

import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.netphone.utils.KeyToStringUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.MD5;
import com.valmezo.shouyiwang.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the builders without an instance, and each call returns
 * its own independent RequestParams.
 */
public class GetInterfaceParams {

    /**
     * Passed to LogUtil.d only by getLoginUrl; every other builder here logs without a tag.
     */
    private static final String TAG = "GetInterfaceParams";

    /**
     *
     *	方法描述：获取服务参数<br/>
     *	方法名：getInterFaceParams<br/>
     *	参  数： <br/>
     *	返回值：RequestParams  <br/>
     */
    public static RequestParams getInterFaceParams() {
        // Sends the device model, MAC and serial number constants from CommonConstant;
        // getVersionUpdateUrl reuses the same three keys and values.
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "getServiceParameters");
        Map<String, String> map = new HashMap<String, String>();
        map.put("devModel", CommonConstant.COMMOM_DEV_MODEL);
        map.put("mac", CommonConstant.COMMOM_MAC);
        map.put("serialNumber", CommonConstant.COMMOM_serialNumber);
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(map));
        // This is the only builder that adds a request header; it lets the server answer with a
        // gzip or deflate compressed body.
        params.addHeader("Accept-Encoding", "gzip,deflate");
        return params;
    }

    /**
     *
     *	方法描述：获取nube号码列表<br/>
     *	方法名：getBaikuParams<br/>
     *	参  数： <br/>
     *	返回值：RequestParams  <br/>
     */
    public static RequestParams getBaikuParams() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "getNubeNumberList");
        Map<String, String> map = new HashMap<String, String>();
        // The key is "imei", but the value is CommonConstant.COMMOM_SERIAL_NUM, and "num" is
        // always the fixed string "1".
        map.put("imei", CommonConstant.COMMOM_SERIAL_NUM);
        map.put("num", "1");
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(map));
        return params;
    }

    /**
     *
     *	方法描述：获取登录的post参数<br/>
     *	方法名：getLoginUrl<br/>
     *	参  数： <br/>
     *	返回值：RequestParams  <br/>
     */
    public static RequestParams getLoginUrl(String nubePhone, String password) {
        LogUtil.d(TAG, "getLoginUrl", "账户nube号码:" + nubePhone);
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "authorize");
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", nubePhone);
        // Only the MD5.computeOnce result goes into the map, so the raw password string never
        // reaches the request body.
        map.put("password", MD5.computeOnce(password));
        map.put("imei", CommonConstant.COMMOM_SERIAL_NUM);
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(map));
        return params;
    }

    /**
    *
    *	方法描述：获取注册账户的参数<br/>
    *	方法名：getRegisterUrl<br/>
    *	参  数： <br/>
    *	返回值：RequestParams  <br/>
    */
    public static RequestParams getRegisterUrl(String nubePhone, String registerPhone, String registerPwd) {
        LogUtil.d("已选NUBEPHONE:"+nubePhone);
        // trim() and then removing every space turns an input such as " 1234 5678 " into
        // "12345678". A null nubePhone throws NullPointerException here, after the log line but
        // before any request is built.
        String needNubePhone = nubePhone.trim().replace(" ", "");
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "registerAccount");
        Map<String, String> map = new HashMap<String, String>();
        map.put("nubeNumber", needNubePhone);
        map.put("appType", CommonConstant.DEV_TERMINAL_TYPE);
        map.put("deviceType", "ANDROID_KESHI");//Pad注册还是手机注册
        map.put("productType", "spsy");
        //有密码时才传password
        if(!TextUtils.isEmpty(registerPwd)) {
            map.put("password", MD5.computeOnce(registerPwd));
        }
        //手机注册才需要传account
        if(!TextUtils.isEmpty(registerPhone)) {
            map.put("account", registerPhone);
        }

        // HashMap does not keep insertion order, so moving this put does not change the key order
        // that getManyKeyToJsonString sees.
        map.put("imei", CommonConstant.COMMOM_SERIAL_NUM);
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(map));
        return params;
    }

    /**
     *
     *	方法描述：绑定号码接口<br/>
     *	方法名：getBindNubePhoneParams<br/>
     *	参  数： <br/>
     *	返回值：RequestParams  <br/>
     */
    public static RequestParams getBindNubePhoneParams(String baikuNumber, String es_uname, String es_pwd) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "bindNubeNumber");
        Map<String, String> map = new HashMap<String, String>();
        map.put("nubeNumber", baikuNumber);
        map.put("appType", CommonConstant.DEV_TERMINAL_TYPE);
        map.put("account", es_uname);
        // The password is hashed as in getLoginUrl, and productId is always the fixed value "all".
        map.put("password", MD5.computeOnce(es_pwd));
        map.put("productId", "all");
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(map));
        return params;
    }

    /**
     *
     *	方法描述：查询账户信息的Post参数<br/>
     *	方法名：getSearchAccountParams<br/>
     *	参  数： <br/>
     *	返回值：RequestParams  <br/>
     */
    public static RequestParams getSearchAccountParams(String nubePhone) {
        // The single value is wrapped in a one-element list, and its length picks the lookup
        // field. Exactly 8 characters, such as "12345678", passes false and is sent under
        // nubeNumbers. Any other length, such as an 11-digit phone number, or a null or empty
        // value, passes true and is sent under accounts.
        List<String> dataList = new ArrayList<String>();
        dataList.add(nubePhone);
        if(!TextUtils.isEmpty(nubePhone) && nubePhone.length() == 8) {
            //8位号码按nubeNumbers查询，其余按accounts查询
            return getSearchAccountParams(dataList, false);
        }
        return getSearchAccountParams(dataList, true);
    }

    /**
     *
     *	方法描述：查询账户信息的Post参数<br/>
     *	方法名：getSearchAccountParams<br/>
     *	参  数： <br/>
     *	返回值：RequestParams  <br/>
     */
    public static RequestParams getSearchAccountParams(List<String> dataList, Boolean isMobileLogin) {
        // isMobileLogin is a boxed Boolean that is unboxed at the if below, so it must not be
        // null.
        RequestParams params = new RequestParams();
        JSONObject jo = new JSONObject();
        JSONArray jArray = new JSONArray();
        // A null or empty list still produces a one-element array holding "", so the key is always
        // present. For example, an empty list is sent as [""].
        if (dataList == null || dataList.size() == 0) {
            jArray.put("");
        }else {
            for (String item : dataList) {
                jArray.put(item);
            }
        }
        // Both branches put the same isSendNotNubeUser and productId values. They differ only in
        // the key that receives the array: nubeNumbers when false, accounts when true.
        // isSendNotNubeUser is the string "false", not a JSON boolean.
        if(!isMobileLogin) {
            try {
                jo.put("isSendNotNubeUser","false");
                jo.put("productId", "all");
                jo.put("nubeNumbers", jArray);
            } catch (JSONException e) {
                // A JSONException is printed and logged, and the object is then sent with whatever
                // keys were put before the failure.
                e.printStackTrace();
                LogUtil.e("JSONException", e);
            }
        } else {
            try {
                jo.put("isSendNotNubeUser","false");
                jo.put("productId", "all");
                jo.put("accounts", jArray);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("JSONException", e);
            }
        }
        // The service name is spelled "SearchAccount", with a capital S, unlike the other service
        // names in this file.
        params.addBodyParameter("service", "SearchAccount");
        // setQutos is shared static state. It is switched on only around this one addBodyParameter
        // call and switched off straight after, so later builders find it false again. Keep the
        // on/off pair together and in this order.
        KeyToStringUtil.setQutos(true);
        params.addBodyParameter("params", jo.toString());
        KeyToStringUtil.setQutos(false);
        return params;
    }

    /**
     *
     *	方法描述：修改密码的参数<br/>
     *	方法名：getUpdatePasswordParams<br/>
     *	参  数： <br/>
     *	返回值：RequestParams  <br/>
     */
    public static RequestParams getUpdatePasswordParams(String password, String accessToken){
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "changePassword");
        // Uses getOneKeyToJsonString for a single newPassword key, with false as its third
        // argument. The accessToken travels as its own body field, outside the params JSON.
        params.addBodyParameter("params", KeyToStringUtil.getOneKeyToJsonString("newPassword", MD5.computeOnce(password), false));
        params.addBodyParameter("accessToken", accessToken);
        return params;
    }

    /**
     * Changes the password using the old one. baiKuNumber is sent under "account", and both the
     * old and the new password are sent only as MD5.computeOnce results.
     */
    public static RequestParams getChangePasswordByOldPwdParams(String baiKuNumber, String oldPassword, String newPassword){
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "changePasswordByOldPwd");
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", baiKuNumber);
        map.put("oldPassword", MD5.computeOnce(oldPassword));
        map.put("newPassword", MD5.computeOnce(newPassword));
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(map));
        return params;
    }

    /**
     *
     *	方法描述：检查版本更新接口<br/>
     *	方法名：getVersionUpdateUrl<br/>
     *	参  数： <br/>
     *	返回值：RequestParams  <br/>
     */
    public static RequestParams getVersionUpdateUrl() {
        RequestParams params = new RequestParams();
        // The software entry is built first: its single JSON object string is wrapped in square
        // brackets to form a one-element array string, so {...} becomes [{...}]. That string is
        // then stored as a plain value under softVerList in the outer map.
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("softName", CheckNewVersionManager.getSoftwarePackageName());
        // The version name is read from the installed package on every call, so the check always
        // reports the running build.
        map2.put("softVerNum", CommonUtil.getPackageInfo().versionName);
        String jsonString2 = KeyToStringUtil.getManyKeyToJsonString(map2);
        jsonString2 = "[" + jsonString2 + "]";

        Map<String, String> map = new HashMap<String, String>();
        map.put("devModel", CommonConstant.COMMOM_DEV_MODEL);
        map.put("mac", CommonConstant.COMMOM_MAC);
        map.put("serialNumber", CommonConstant.COMMOM_serialNumber);
        map.put("softVerList", jsonString2);
        // No "service" field is added here; the request carries only the "params" string.
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(map));
        return params;
    }

    /**
    *
    *	方法描述：查询消息接口<br/>
    *	方法名：getMessageParams<br/>
    *	参  数： <br/>
    *	返回值：RequestParams  <br/>
    */
    public static RequestParams getMessageParams(String appname, String token){
        RequestParams params = new RequestParams();
        // Uses service "login", with the app name and token as separate body fields rather than a
        // params JSON.
        params.addBodyParameter("service", "login");
        params.addBodyParameter("app", appname);
        params.addBodyParameter("accessToken", token);
        return params;
    }

    /**
     * Here the token travels inside the params JSON as accessToken, not as a separate body field.
     * productIdList is a one-element array holding the fixed id "Service002".
     */
    public static RequestParams getOverDueActivityParams(String token){
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "queryOrderList");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", token);
            JSONArray jArray = new JSONArray();
            jArray.put("Service002");
            jsonObject.put("productIdList", jArray);
        } catch (Exception e) {
        }
        params.addBodyParameter("params", jsonObject.toString());
        return params;
    }

    /**
     * The file is the only field, sent under "image"; no service name or token is added.
     */
    public static RequestParams getFileUploadParams(File file){
        RequestParams params = new RequestParams();
        params.addBodyParameter("image", file);
        return params;
    }

    /**
     * Each profile attribute is added only when it is non-empty, so only the supplied attributes
     * are sent. With all three empty, params is built from an empty map. The one-argument overload
     * further down is a different request, getAllUserInfo.
     */
    public static RequestParams getUserInfoParams(String accessToken, String nickName, String gender,
                                                  String headUrl) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "setAccountAttr");
        Map<String, String> hashMap = new HashMap<String, String>();
        if(!TextUtils.isEmpty(nickName)){
            hashMap.put("nickName", nickName);
        }
        if(!TextUtils.isEmpty(gender)){
            hashMap.put("gender", gender);
        }
        if(!TextUtils.isEmpty(headUrl)){
            hashMap.put("headUrl", headUrl);
        }
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(hashMap));
        params.addBodyParameter("accessToken", accessToken);
        return params;
    }

    /**
    *
    *	方法描述：订单充值<br/>
    *	方法名：getRechargeParams<br/>
    *	参  数： <br/>
    *	返回值：RequestParams  <br/>
    */
    public static RequestParams getRechargeParams(String cardNumber, String accessToken) {
        // No service field: only the card number and the token, as plain body fields.
        RequestParams params = new RequestParams();
        params.addBodyParameter("cardNumber", cardNumber);
        params.addBodyParameter("accessToken", accessToken);
        return params;
    }

    /**
     * 方法描述：设置账户时发送验证码的参数<br/>
     * 方法名：getSendCodeForSetAccountParams<br/>
     * 参  数： <br/>
     * 返回值：RequestParams  <br/>
     */
    public static RequestParams getSendCodeForSetAccountParams(String mobilePhone, String accessToken) {
        // The phone number goes inside params under "account", while the token stays a separate
        // body field.
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "sendCodeForSetAccount");
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", mobilePhone);
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(map));
        params.addBodyParameter("accessToken", accessToken);
        return params;
    }

    /**
     *
     *	方法描述：账户激活/成为体验用户注册<br/>
     *	方法名：getActiveRegisterParamers<br/>
     *	参  数： <br/>
     *	返回值：RequestParams  <br/>
     */
    public static RequestParams getActiveRegisterParamers(String code, String nubePhone, boolean isFromExperienceMode) {
        // isFromExperienceMode chooses both the service and the key that holds the code. true
        // sends setAccount with verificationCode; false sends activateAccount with activateCode.
        // nubePhone is sent as "account" either way.
        RequestParams params = new RequestParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", nubePhone);
        if(isFromExperienceMode) {
            //成为体验用户注册
            params.addBodyParameter("service", "setAccount");
            map.put("verificationCode", code);
        } else {
            //账户激活
            params.addBodyParameter("service", "activateAccount");
            map.put("activateCode", code);
        }
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(map));
        return params;
    }

    /**
     *
     *	方法描述：重新获取激活码的参数<br/>
     *	方法名：getActiveCodeUrl<br/>
     *	参  数： <br/>
     *	返回值：RequestParams  <br/>
     */
    public static RequestParams getActiveCodeUrl(String nubePhone) {
        RequestParams params = new RequestParams();
        // productType "spsy" is the same fixed value that getRegisterUrl and getVerifyCodeParams
        // send.
        params.addBodyParameter("service", "reSendActivateCode");
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", nubePhone);
        map.put("productType", "spsy");
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(map));
        return params;
    }

    /**
     *
     *	方法描述：获取重置密码验证码的参数<br/>
     *	方法名：getVerifyCodeParams<br/>
     *	参  数： <br/>
     *	返回值：RequestParams  <br/>
     */
    public static RequestParams getVerifyCodeParams(String registerNubePhone) {
        RequestParams params = new RequestParams();
        // The account gets the fixed productId "all" and productType "spsy". getResetPasswordUrl
        // later sends a verificationCode together with the new password.
        params.addBodyParameter("service", "sendCodeForResetPwd");
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", registerNubePhone);
        map.put("productId", "all");
        map.put("productType", "spsy");
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(map));
        return params;
    }

    /**
     * The new password is sent only as its MD5.computeOnce result, next to the verification code
     * and the fixed productId "all".
     */
    public static RequestParams getResetPasswordUrl(String account, String vetifyCode, String newPwd) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "resetPassword");
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", account);
        map.put("verificationCode", vetifyCode);
        map.put("newPassword", MD5.computeOnce(newPwd));
        map.put("productId", "all");
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(map));
        return params;
    }

    /**
     * Same name as the four-argument builder, but a different service: this one sends only the
     * token, to getAllUserInfo.
     */
    public static RequestParams getUserInfoParams(String accessToken) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "getAllUserInfo");
        params.addBodyParameter("accessToken", accessToken);
        return params;
    }

    /**
     *
     *	方法描述：私密开关接口<br/>
     *	方法名：getPrivateSwitchParams<br/>
     *	参  数： <br/>
     *	返回值：RequestParams  <br/>
     */
    public static RequestParams getPrivateSwitchParams(String blockStrangeCall, String accessToken) {
        // Uses the same setAccountAttr service as getUserInfoParams. An empty blockStrangeCall
        // leaves the map empty, but the params field and the token are still sent.
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "setAccountAttr");
        Map<String, String> map = new HashMap<String, String>();
        if(!TextUtils.isEmpty(blockStrangeCall)) {
            map.put("blockStrangeCall", blockStrangeCall);
        }
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(map));
        params.addBodyParameter("accessToken", accessToken);
        return params;
    }

    /**
     *
     *	方法描述：放弃账户使用<br/>
     *	方法名：getGiveUpAccountParams<br/>
     *	参  数： <br/>
     *	返回值：RequestParams  <br/>
     */
    public static RequestParams getGiveUpAccountParams(String accessToken) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "giveUpAccount");
        params.addBodyParameter("accessToken", accessToken);
        return params;
    }

    /**
     *
     *	方法描述：验证token是否失效<br/>
     *	方法名：verifyTokenParams<br/>
     *	参  数： <br/>
     *	返回值：RequestParams  <br/>
     */
    public static RequestParams verifyTokenParams(String accessToken) {
        // Only the token is sent, so the server can check it without any account data.
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "verifyToken");
        params.addBodyParameter("accessToken", accessToken);
        return params;
    }

    /*
     * 去除关联号码的参数，removeType固定传"0"
     */
    public static RequestParams removeFamilyNumber(String nube, String accesstoken, String
            fnNubeNumber, String fnPhone, String removeType) {
        // Every value here is a top-level body field; there is no params JSON, unlike most account
        // services.
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "removeFamilyNumber");
        params.addBodyParameter("nubeNumber",nube);
        params.addBodyParameter("fnNubeNumber",fnNubeNumber);
        params.addBodyParameter("accessToken",accesstoken);
        params.addBodyParameter("fnPhone",fnPhone);
        params.addBodyParameter("removeType","0");
        return params;
    }

    /*
     * 查询关联号码的参数
     */
    public static RequestParams queryFamilyNumber(String service, String accesstoken, String nube) {
        // The caller passes the service name, so this one builder serves any query that takes just
        // a token and a nubeNumber.
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", service);
        params.addBodyParameter("accessToken",accesstoken);
        params.addBodyParameter("nubeNumber",nube);
        return params;
    }

    /**
     * 按queryType查询关联信息的参数
     * @param service
     * @param accesstoken
     * @param nube
     * @param queryType
     * @return
     */
    public static RequestParams getHKRelationParam(String service, String accesstoken,String nube,String queryType ) {
        // Like queryFamilyNumber, plus a caller-chosen queryType field; all four values are sent
        // as given.
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", service);
        params.addBodyParameter("accessToken",accesstoken);
        params.addBodyParameter("nubeNumber",nube);
        params.addBodyParameter("queryType",queryType);
        return params;
    }

    /**
     * 关联号码的参数
     * @param service
     * @param accesstoken
     * @param fnNubeNumber
     * @param fnPhone
     * @return
     */
    public static RequestParams queryRelatingNumber(String service, String accesstoken,String fnNubeNumber,String fnPhone) {
        // The caller supplies the service name. The related number and phone go as top-level
        // fields, next to the token.
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", service);
        params.addBodyParameter("accessToken",accesstoken);
        params.addBodyParameter("fnNubeNumber",fnNubeNumber);
        params.addBodyParameter("fnPhone",fnPhone);
        return params;
    }

    /**
     * 查询、修改、添加、删除操作，只需要确定service和组装params各个参数
     * @param service
     * @param map
     * @return
     */
    public static RequestParams getHKOperateParams(String service,Map<String,String> map) {
        // A generic builder: the caller picks the service and fills the map. setQutos(true) is in
        // effect only while this map is converted, and it is reset to false before logging, so
        // other builders run with it off.
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", service);
        KeyToStringUtil.setQutos(true);
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(map));
        KeyToStringUtil.setQutos(false);
        LogUtil.d(" 提交到服务器数据： " + params.getQueryStringParams());
        return params;
    }

    /**
     * 远程监控 界面的autoDetect方式组装参数
     *
     * @param device 设备的nube号码
     * @param accesstoken
     * @return
     */
    public static RequestParams getAutoDetectParams(String device,String accesstoken) {
        RequestParams params = new RequestParams();
        // The device's nube number is sent as nubeNumber, together with the token, to
        // getAutoDetect.
        params.addBodyParameter("service", "getAutoDetect");
        params.addBodyParameter("accessToken", accesstoken);
        params.addBodyParameter("nubeNumber",device);
        LogUtil.d(" 提交到服务器数据： " + params.getQueryStringParams());
        return params;
    }

    /**
     *	方法描述：呼叫请求ACDInfo接口<br/>
     *	方法名：getACDInfoParams<br/>
     *	参  数： @param contact
     *	参  数： @param token
     *	参  数： @param share<br/>
     *	返回值：RequestParams  <br/>
     */
    public static RequestParams getACDInfoParams(String contact, String token, String share) {
        // The map keys differ from the argument names: contact becomes nubeSN, token becomes
        // "Token" with a capital T, and share becomes uid. repeat is always the fixed string "2".
        RequestParams params = new RequestParams();
        params.addBodyParameter("service", "getACDInfo");
        Map<String, String> map = new HashMap<String, String>();
        map.put("nubeSN", contact);
        map.put("Token", token);
        map.put("uid", share);
        map.put("repeat","2");
        params.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(map));
        return params;
    }

    /**
     * 普通创建 不带好友列表
     *
     * @param gName
     * @param token
     * @return
     */
    public static RequestParams getCreateGroupParams(String gName, String token) {
        // The group builders send the token as "UserToken" rather than "accessToken" and set no
        // service field.
        RequestParams params = new RequestParams();
        params.addBodyParameter("groupName", gName);
        params.addBodyParameter("UserToken", token);
        LogUtil.d(" 创建群组 提交到服务器数据： " + params.getQueryStringParams());
        return params;
    }

    /**
     * 邀请用户 带好友列表
     *
     * @param gName
     * @param token
     * @param nubeList
     * @return
     */
    public static RequestParams getCreateGroupParams(String gName, String token, List<String> nubeList) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("groupName", gName);
        params.addBodyParameter("UserToken", token);
        // The invitee list is joined into one "UserList" string with ',' as the separator by
        // StringUtil.list2String.
        String user = StringUtil.list2String(nubeList, ',');
        params.addBodyParameter("UserList", user);
        LogUtil.d(" 创建群组 提交到服务器数据： " + params.getQueryStringParams());
        return params;
    }

    /**
     * 修改群组信息
     *
     * @param gName
     * @param gid
     * @param token
     * @return
     */
    public static RequestParams getEditGroupInfoParams(String gName, String gid, String token) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("groupId", gid);
        params.addBodyParameter("UserToken", token);
        params.addBodyParameter("groupName", gName);
        LogUtil.d(" 修改群组 提交到服务器数据： " + params.getQueryStringParams());
        return params;
    }

    /**
     * 增加聊天成员
     *
     * @param gid
     * @param token
     * @param userList
     * @return
     */
    public static RequestParams getAddUserParams(String gid, String token, List<String> userList) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("groupId", gid);
        params.addBodyParameter("UserToken", token);
        // Joined the same way as in group creation; the group is identified by groupId rather than
        // by name.
        String user = StringUtil.list2String(userList, ',');
        params.addBodyParameter("UserList", user);
        LogUtil.d(" 增加群成员 提交到服务器数据： " + params.getQueryStringParams());
        return params;
    }

    /**
     * 删除聊天成员
     *
     * @param gid
     * @param token
     * @param userList
     * @return
     */
    public static RequestParams getDelUserParams(String gid, String token, List<String> userList) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("groupId", gid);
        params.addBodyParameter("UserToken", token);
        // Built exactly like getAddUserParams; only the log text differs, so the request sent to
        // the server decides whether users are added or removed.
        String user = StringUtil.list2String(userList, ',');
        params.addBodyParameter("UserList", user);
        LogUtil.d(" 移除群成员 提交到服务器数据： " + params.getQueryStringParams());
        return params;
    }

    /**
     * 退出群组
     *
     * @param gid
     * @param token
     * @return
     */
    public static RequestParams getQuiteGroupParams(String gid, String token) {
        // The two-argument form sends only the group and the token. The three-argument overload
        // below also names the new owner.
        RequestParams params = new RequestParams();
        params.addBodyParameter("groupId", gid);
        params.addBodyParameter("UserToken", token);
        LogUtil.d(" 退出群组1  提交到服务器数据： " + params.getQueryStringParams());
        return params;
    }

    /**
     * 退出群组并指定新群主
     * @param gid
     * @param token
     * @param owner
     * @return
     */
    public  static  RequestParams getQuiteGroupParams(String gid,String token,String owner){
        RequestParams params = new RequestParams();
        params.addBodyParameter("groupId", gid);
        params.addBodyParameter("UserToken", token);
        // newOwnerNube is the only field that distinguishes this from the two-argument
        // getQuiteGroupParams.
        params.addBodyParameter("newOwnerNube",owner);
        LogUtil.d(" 退出群组2  提交到服务器数据： " + params.getQueryStringParams());
        return params;
    }


    /**
     * 解散群组
     * @param gid
     * @param token
     * @return
     */
    public static RequestParams getDelGroupParams(String gid,String token) {
        // Same two fields as getQuiteGroupParams(gid, token); only the log text differs here.
        RequestParams params = new RequestParams();
        params.addBodyParameter("groupId", gid);
        params.addBodyParameter("UserToken", token);
        LogUtil.d(" 解散群组  提交到服务器数据： " + params.getQueryStringParams());
        return params;
    }


    /**
     * 查询群组详情
     *
     * @param gid
     * @return
     */
    public static RequestParams getGroupDetailParams(String gid) {
        RequestParams params = new RequestParams();
        // Only the groupId is sent, with no token.
        params.addBodyParameter("groupId", gid);
        LogUtil.d(" 查询群组详情  提交到服务器数据： " + params.getQueryStringParams());
        return params;
    }

    /**
     * 群组中昵称修改
     *
     * @param gid
     * @param token
     * @param nubeNumber
     * @param name
     * @return
     */
    public static RequestParams getTagUserNameParams(String gid, String token, String nubeNumber, String name) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("groupId", gid);
        params.addBodyParameter("UserToken", token);
        params.addBodyParameter("nubeNumber", nubeNumber);
        // The nickname is sent under "TagName", keyed by group and member nube number.
        params.addBodyParameter("TagName", name);
        LogUtil.d(" 群组中昵称修改  提交到服务器数据： " + params.getQueryStringParams());
        return params;
    }

    /**
     * 获取与某人相关群的列表
     * @param token
     * @return
     */
    public static RequestParams getAllGroupParams(String token) {
        RequestParams params = new RequestParams();
        // Only the token is sent; the server works out the user's groups from it.
        params.addBodyParameter("UserToken", token);
        LogUtil.d(" 获取与某人相关群的列表  提交到服务器数据： " + params.getQueryStringParams());
        return params;
    }


    /**
     * 获取 推荐公众号列表
     * @param startindex
     * @param pagecount
     * @return
     */
    public static RequestParams getEpgGetRecommendPublicNoParams(int startindex,int pagecount){
        RequestParams params = new RequestParams();
        // startindex is always sent, but pagecount is sent only when it is greater than zero. For
        // example, (0, 0) sends only startindex=0, while (20, 10) sends both fields.
        params.addBodyParameter("startindex", String.valueOf(startindex));
        if(pagecount > 0){
            params.addBodyParameter("pagecount", String.valueOf(pagecount));
        }
        LogUtil.d(" 获取 推荐公众号列表  提交到服务器数据："+"startindex= "+startindex+"|pagecount="+pagecount);
        return params;
    }

    /**
     * 获取 根据关键字查询公众号列表
     * @param key
     * @param startindex
     * @param pagecount
     * @return
     */
    public static RequestParams getEpgSearchPublicNoParams(String key,int startindex,int pagecount){
        RequestParams params = new RequestParams();
        // The keyword is sent as given, with no empty check; paging follows the same pagecount > 0
        // rule as the recommend list.
        params.addBodyParameter("key", key); // 查询关键字
        params.addBodyParameter("startindex", String.valueOf(startindex));
        if(pagecount > 0){
            params.addBodyParameter("pagecount", String.valueOf(pagecount));
        }

        LogUtil.d(" 获取 根据关键字查询公众号列表  提交到服务器数据： "+"key="+key+"|startindex="+startindex+"|pagecount="+pagecount);
        return params;
    }

    /**
     * 获取 根据公众号唯一标识查询公众号详情
     * @param publicnoid
     * @param userno
     * @return
     */
    public static RequestParams getEpgGetPublicNoDetailsParams(String publicnoid,String userno){
        RequestParams params = new RequestParams();
        // Both identifiers are sent as given, without checks.
        params.addBodyParameter("publicnoid", publicnoid);
        params.addBodyParameter("userno", userno);
        LogUtil.d(" 获取 根据公众号唯一标识查询公众号详情  提交到服务器数据："+"publicnoid= "+publicnoid+"|userno="+userno);
        return params;
    }

    /**
     * 获取 根据父id获取其下子栏目集合
     * @param parentid
     * @return
     */
    public static RequestParams getEpgGetCatalogsParams(String parentid){
        RequestParams params = new RequestParams();
        // The parent id is the only field.
        params.addBodyParameter("parentid", parentid);
        LogUtil.d(" 获取 根据父id获取其下子栏目集合  提交到服务器数据："+"parentid= "+parentid);
        return params;
    }

    /**
     * 获取 编目下包含的内容集合
     * @param parentid
     * @param startindex
     * @param pagecount
     * @return
     */
    public static RequestParams getEpgGetContentsParams(String parentid,int startindex,int pagecount){
        RequestParams params = new RequestParams();
        // The parentid plus paging; pagecount is added only when it is positive.
        params.addBodyParameter("parentid", parentid);
        params.addBodyParameter("startindex", String.valueOf(startindex));
        if(pagecount > 0){
            params.addBodyParameter("pagecount", String.valueOf(pagecount));
        }
        LogUtil.d(" 获取 编目下包含的内容集合  提交到服务器数据："+"parentid= "+parentid+"|startindex="+startindex+"|pagecount="+pagecount);
        return params;
    }

    /**
     * 搜索公众号内容
     * @param publicnoid
     * @param key
     * @param startindex
     * @param pagecount
     * @return
     */
    public static RequestParams getEpgSearchContentsParams(int publicnoid,String key,int startindex,int pagecount){
        RequestParams params = new RequestParams();
        // The numeric id is turned into text, so 15 is sent as "15". key, startindex and the
        // optional pagecount follow the other search builders.
        params.addBodyParameter("publicnoid",String.valueOf(publicnoid));
        params.addBodyParameter("key", key); // 查询关键字
        params.addBodyParameter("startindex", String.valueOf(startindex));
        if(pagecount > 0){
            params.addBodyParameter("pagecount", String.valueOf(pagecount));
        }
        LogUtil.d(" 搜索公众号内容 ："+"publicnoid= "+publicnoid+"|key="+key+"|startindex="+startindex+"|pagecount="+pagecount);
        return params;
    }

    /**
     * 获取 获取内容详情
     * @param contentid
     * @return
     */
    public static RequestParams getEpgGetContentDetailsParams(String contentid){
        RequestParams params = new RequestParams();
        params.addBodyParameter("contentid", contentid);
        LogUtil.d(" 获取 获取内容详情 "
                + " 提交到服务器数据："+"contentid= "+contentid);
        return params;
    }

    /**
     * 订阅公众号
     * @param publicnoids
     * @param userno
     * @return
     */
    public static RequestParams getEpgSubScribePublicNoParams(int[] publicnoids,String userno){
        RequestParams params = new RequestParams();

        JSONObject param = new JSONObject();
        JSONArray array = new JSONArray();
        // Each int is copied into a JSONArray as a number, so {3, 7} becomes [3,7]. A null array
        // throws NullPointerException.
        for(int i = 0;i<publicnoids.length;i++){
            array.put(publicnoids[i]);
        }

        try {
            param.put("publicnoids", array);
            param.put("userno", userno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is sent as a raw body entity instead of form fields. getBytes() uses the
        // platform default charset, which on Android is UTF-8.
        params.setBodyEntity(new ByteArrayEntity(param.toString().getBytes()));
        LogUtil.d(" 获取 订阅公众号 "
                + " 提交到服务器数据："+"publicnoids= "+array.toString()+"|userno="+userno);
        return params;
    }

    /**
     * 取消订阅公众号
     * 或者 退出公众号
     * @param publicnoids
     * @param userno
     * @return
     */
    public static RequestParams getEpgCancelSubScribePublicNoParams(int[] publicnoids,String userno){
        RequestParams params = new RequestParams();

        JSONObject param = new JSONObject();
        JSONArray array = new JSONArray();
        // The body is built exactly as in getEpgSubScribePublicNoParams, so for the same arguments
        // both builders produce identical bytes; only the log text differs.
        for(int i = 0;i<publicnoids.length;i++){
            array.put(publicnoids[i]);
        }

        try {
            param.put("publicnoids", array);
            param.put("userno", userno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(new ByteArrayEntity(param.toString().getBytes()));
        LogUtil.d(" 获取 取消订阅公众号 "
                + " 提交到服务器数据："+"publicnoids= "+array.toString()+"|userno="+userno);
        return params;
    }

    /**
     * 获取 已订阅公众号列表
     * @param userno
     * @param startindex
     * @param pagecount
     * @return
     */
    public static RequestParams getEpgGetSubScribePublicNoParams(String userno,int startindex,int pagecount){
        RequestParams params = new RequestParams();
        // userno plus paging; pagecount is added only when it is positive.
        params.addBodyParameter("userno", userno);
        params.addBodyParameter("startindex", String.valueOf(startindex));
        if(pagecount > 0){
            params.addBodyParameter("pagecount", String.valueOf(pagecount));
        }
        LogUtil.d(" 获取 已订阅公众号 "
                + " 提交到服务器数据："+"+userno= "+userno+"|startindex="+startindex+"|pagecount="+pagecount);
        return params;
    }


    /**
     * 获取 推荐内容
     * @param publicnoid
     * @param startindex
     * @param pagecount
     * @return
     */
    public static RequestParams getEpgFeaturedContentParams(int publicnoid,int startindex,int pagecount) {
        // Logs the raw arguments before any request fields are added.
        LogUtil.d(" 获取 推荐内容 ： "+publicnoid+"|"+startindex+"|"+pagecount);
        RequestParams params = new RequestParams();
        params.addBodyParameter("publicnoid", String.valueOf(publicnoid));
        params.addBodyParameter("startindex", String.valueOf(startindex));
        // As in the other paged builders, a pagecount of zero or below leaves the field out.
        if(pagecount > 0){
            params.addBodyParameter("pagecount", String.valueOf(pagecount));
        }
        return params;
    }


    /**
     * 获取 预览内容集合
     * @param publicnoid
     * @param maxCategoryCnt
     * @return
     */
    public static RequestParams getEpgPreviewContentParams(int publicnoid, int maxCategoryCnt) {
        // maxCategoryCnt is sent under the key "count".
        LogUtil.d(" 获取 预览内容集合："+"publicnoid="+publicnoid+"|count="+maxCategoryCnt);
        RequestParams params = new RequestParams();
        params.addBodyParameter("publicnoid", String.valueOf(publicnoid));
        params.addBodyParameter("count", String.valueOf(maxCategoryCnt));
        return params;
    }

}
