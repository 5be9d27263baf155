/*
 * Copies a server response of service addresses and settings into the app's shared preference
 * store. The single static method reads the "paramList" string from the given object and turns it
 * into a map from section names to JSON text. It then runs one guarded block per known section, in
 * a fixed order. Each block parses its section and writes one or more preference keys. A section
 * that is absent, empty or fails to parse is only logged and leaves the older values of its keys
 * in place. A success timestamp is written last.
 */
package com.valmezo.netphone.ui.activity;

import android.text.TextUtils;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.filetask.FileTaskManager;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.activity.NubeContacts.GalnefenOvell;
import com.valmezo.netphone.utils.JSONConverter;
import com.valmezo.shouyiwang.utils.LogUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder for the parsing routine. All results go to the preference object returned by
 * NetPhoneApplication.getPreference(), except the picture limit, which is also copied into a
 * static field of FileTaskManager.
 */
public class SaveResult {

	/**
	 * 解析保存nps请求到的接口地址
	 */
	public static boolean saveInterfaceAddressResult(JSONObject jsonObj) {
		// Stays true unless something outside the per-section try blocks throws, such as the map
		// conversion or the final timestamp write. A failure inside a section never changes the
		// result, so true does not mean every section was stored.
		boolean result = true;
		try {
			LogUtil.d("解析保存nps请求到的接口地址");
			// optString gives an empty string rather than null when "paramList" is missing, so the
			// converter always receives a string.
			String paramList = jsonObj.optString("paramList");
			Map<String, String> paramMap = JSONConverter.convertToMap(paramList);
			// 贝酷通行证接口地址
			try {
				// Every section uses the same guard: the key must be present and its text
				// non-empty, otherwise nothing is written for it. Keys that were saved earlier are
				// never cleared here.
				if (paramMap.containsKey("baikuPassportV2")
						&& !TextUtils.isEmpty(paramMap.get("baikuPassportV2"))) {
					// The section text must be a JSON object. If it is not, the constructor throws
					// before any write, and the catch below only logs it.
					JSONObject pBVJsonObject = new JSONObject(
							paramMap.get("baikuPassportV2"));
					// All four keys derive from one "loginUrl". A base of "base" gives "base",
					// "base/passportService", "base/auth" and "base/auth". A missing loginUrl
					// still writes the bare suffixes, because optString returns "".
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_BAIKU_PASSPORT_V2_URL,
							pBVJsonObject.optString("loginUrl"));
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_BAIKU_PASSPORT_URL,
							pBVJsonObject.optString("loginUrl")
									+ "/passportService");
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_LOGIN_SERVICE_URL,
							pBVJsonObject.optString("loginUrl") + "/auth");

					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_USER_CENTER_URL,
							pBVJsonObject.optString("loginUrl") + "/auth");
				} else {
					LogUtil.d("不包含baikuPassportV2");
				}
			} catch (Exception e) {
				LogUtil.e("baikuPassportV2 ", e);
			}

			// UnifiedService接口

			try {
				if (paramMap.containsKey("UnifiedService")
						&& !TextUtils.isEmpty(paramMap.get("UnifiedService"))) {
					JSONObject uCJsonObject = new JSONObject(
							paramMap.get("UnifiedService"));
					// Appends "/callService" to the section's loginUrl, so "base" is stored as
					// "base/callService".
					NetPhoneApplication
							.getPreference()
							.setKeyValue(
									DaoPreference.PrefType.KEY_BAIKU_UNIFIEDSERVICET_URL,
									uCJsonObject.optString("loginUrl")
											+ "/callService");
				} else {
					LogUtil.d("不包含UnifiedService");
				}
			} catch (Exception e) {
				LogUtil.e("UnifiedService: ", e);
			}
			// 存储message接口

			try {
				if (paramMap.containsKey("message")
						&& !TextUtils.isEmpty(paramMap.get("message"))) {
					JSONObject mGJsonObject = new JSONObject(
							paramMap.get("message"));
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_MESSAGE_SHARE_URL,
							mGJsonObject.optString("loginUrl"));
				} else {
					LogUtil.d("不包含message");
				}
			} catch (Exception e) {
				LogUtil.e("message: ", e);
			}

			// 存储ContactService接口
			try {
				if (paramMap.containsKey("ContactService")
						&& !TextUtils.isEmpty(paramMap.get("ContactService"))) {
					JSONObject CtSJsonObject = new JSONObject(
							paramMap.get("ContactService"));
					// The ContactService address is stored under KEY_APP_SERVER_URL, not under a
					// contact-specific key.
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_APP_SERVER_URL,
							CtSJsonObject.optString("loginUrl"));
				} else {
					LogUtil.d("不包含ContactService");
				}
			} catch (Exception e) {
				LogUtil.e("ContactService: ", e);
			}

			// Bootstrap接口
			try {
				if (paramMap.containsKey("Bootstrap")
						&& !TextUtils.isEmpty(paramMap.get("Bootstrap"))) {
					JSONObject bootStrapJsonObject = new JSONObject(
							paramMap.get("Bootstrap"));
					// Host and port come from two fields of the same section. Both are stored as
					// strings, and the port is not checked for being numeric.
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_BOOT_STRAP_IP,
							bootStrapJsonObject.optString("loginUrl"));
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_BOOT_STRAP_PORT,
							bootStrapJsonObject.optString("loginPort"));
				} else {
					LogUtil.d("不包含Bootstrap");
				}
			} catch (Exception e) {
				LogUtil.e("Bootstrap: ", e);
			}
			// 云活动接口
			try {
				if (paramMap.containsKey("NubeActivityService")
						&& !TextUtils.isEmpty(paramMap
								.get("NubeActivityService"))) {
					// The following single-address sections (NubeActivityService, QueryOrderList,
					// charge, UpdateService, FileUploadService, CustomerServiceSystem) each copy
					// their "loginUrl" unchanged into one key.
					JSONObject activityJsonObject = new JSONObject(
							paramMap.get("NubeActivityService"));
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_NUBE_ACTIVITY_URL,
							activityJsonObject.optString("loginUrl"));
				} else {
					LogUtil.d("不包含NubeActivityService");
				}
			} catch (Exception e) {
				LogUtil.e("NubeActivityService: ", e);
			}
			// 订单列表接口
			try {
				if (paramMap.containsKey("QueryOrderList")
						&& !TextUtils
								.isEmpty(paramMap.get("QueryOrderList"))) {
					JSONObject orderActivityJsonObject = new JSONObject(
							paramMap.get("QueryOrderList"));
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_ORDER_SERVICE_URL,
							orderActivityJsonObject.optString("loginUrl"));
				} else {
					LogUtil.d("不包含QueryOrderList");
				}
			} catch (Exception e) {
				LogUtil.e("QueryOrderList: ", e);
			}
			// 充值链接接口
			try {
				if (paramMap.containsKey("charge")
						&& !TextUtils.isEmpty(paramMap.get("charge"))) {
					JSONObject chargeJsonObject = new JSONObject(
							paramMap.get("charge"));
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_RECHARGE_URL,
							chargeJsonObject.optString("loginUrl"));
				} else {
					LogUtil.d("不包含charge");
				}
			} catch (Exception e) {
				LogUtil.e("charge: ", e);
			}
			// 客户服务热线

			try {
				if (paramMap.containsKey("CustomerServicePhone")
						&& !TextUtils.isEmpty(paramMap.get("CustomerServicePhone"))) {
					JSONObject serviceJsonObject = new JSONObject(
							paramMap.get("CustomerServicePhone"));
					// Reads the "ACDNumber" field, not "loginUrl", from this section.
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.CUSTOM_SERVICE_PHONE,
							serviceJsonObject.optString("ACDNumber"));
				} else {
					LogUtil.d("不包含CustomerServicePhone");
				}
			} catch (Exception e) {
				LogUtil.e("CustomerServicePhone: ", e);
			}
			
			// 电视客服号码

			try {
				if (paramMap.containsKey("TVCustomerServicePhone")
						&& !TextUtils.isEmpty(paramMap
								.get("TVCustomerServicePhone"))) {
					JSONObject publicFamilyNumberJsonObject = new JSONObject(
							paramMap.get("TVCustomerServicePhone"));
					// Reads "nubePhone", the same field name used by galnefenPublicNo.
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.ONEKEYVISIT_SERVICE_PHONE,
							publicFamilyNumberJsonObject.optString("nubePhone"));
				} else {
					LogUtil.d("不包含TVCustomerServicePhone");
				}
			} catch (Exception e) {
				LogUtil.e("TVCustomerServicePhone: ", e);
			}
			// 版本下载地址

			try {
				if (paramMap.containsKey("UpdateService")
						&& !TextUtils.isEmpty(paramMap.get("UpdateService"))) {
					JSONObject downloadJsonObject = new JSONObject(
							paramMap.get("UpdateService"));
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.DOWNLOAD_CHANNELPHONE_URL,
							downloadJsonObject.optString("loginUrl"));
				} else {
					LogUtil.d("不包含UpdateService");
				}
			} catch (Exception e) {
				LogUtil.e("UpdateService: ", e);
			}
			// 文件上传地址
			try {
				if (paramMap.containsKey("FileUploadService")
						&& !TextUtils.isEmpty(paramMap.get("FileUploadService"))) {
					JSONObject fileServerJsonObject = new JSONObject(
							paramMap.get("FileUploadService"));
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.FILE_UPLOAD_SERVER_URL,
							fileServerJsonObject.optString("loginUrl"));
				} else {
					LogUtil.d("不包含FileUploadService");
				}
			} catch (Exception e) {
				LogUtil.e("FileUploadService: ", e);
			}
			// 日志上传地址
			try {
				if (paramMap.containsKey("CustomerServiceSystem")
						&& !TextUtils.isEmpty(paramMap
								.get("CustomerServiceSystem"))) {
					JSONObject logUploadJsonObject = new JSONObject(
							paramMap.get("CustomerServiceSystem"));
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.LOG_UPLOAD_SERVER_URL,
							logUploadJsonObject.optString("loginUrl"));
				} else {
					LogUtil.d("不包含CustomerServiceSystem");
				}
			} catch (Exception e) {
				LogUtil.e("CustomerServiceSystem: ", e);
			}

			// Bootstrap1

			try {
				if (paramMap.containsKey("Bootstrap1")
						&& !TextUtils.isEmpty(paramMap.get("Bootstrap1"))) {
					// Repeats the Bootstrap pattern for a second host and port pair with its own
					// keys. Bootstrap and Bootstrap1 are independent, so one can be updated while
					// the other keeps its old value.
					JSONObject bootStrap1JsonObject = new JSONObject(
							paramMap.get("Bootstrap1"));
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_BOOT_STRAP_IP_1,
							bootStrap1JsonObject.optString("loginUrl"));
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_BOOT_STRAP_PORT_1,
							bootStrap1JsonObject.optString("loginPort"));
				} else {
					LogUtil.d("不包含Bootstrap1");
				}
			} catch (Exception e) {
				LogUtil.e("Bootstrap1: ", e);
			}

			// RouteCenter接口
			try {
				if (paramMap.containsKey("RouteCenter")
						&& !TextUtils.isEmpty(paramMap.get("RouteCenter"))) {
					JSONObject routeCenterJsonObject = new JSONObject(
							paramMap.get("RouteCenter"));
					// Four fields feed four keys: main and backup, each with a URL and a port. A
					// missing field is stored as an empty string, not skipped.
					NetPhoneApplication
							.getPreference()
							.setKeyValue(
									DaoPreference.PrefType.KEY_ROUTECENTER_MAIN_URL,
									routeCenterJsonObject
											.optString("routeCenterMainUrl"));
					NetPhoneApplication
							.getPreference()
							.setKeyValue(
									DaoPreference.PrefType.KEY_ROUTECENTER_MAIN_PORT,
									routeCenterJsonObject
											.optString("routeCenterMainPort"));
					NetPhoneApplication
							.getPreference()
							.setKeyValue(
									DaoPreference.PrefType.KEY_ROUTECENTER_BACKUP_URL,
									routeCenterJsonObject
											.optString("routeCenterBakUrl"));
					NetPhoneApplication
							.getPreference()
							.setKeyValue(
									DaoPreference.PrefType.KEY_ROUTECENTER_BACKUP_PORT,
									routeCenterJsonObject
											.optString("routeCenterBakPort"));
				} else {
					LogUtil.d("不包含RouteCenter");
				}
			} catch (Exception e) {
				LogUtil.e("RouteCenter: ", e);
			}
			// GalnefenInfo接口
			try {
				if (paramMap.containsKey("galnefenInfo")
						&& !TextUtils.isEmpty(paramMap.get("galnefenInfo"))) {
					// galnefenInfo is a JSON array, unlike the other entries, which are single
					// objects.
					JSONArray galnefenInfoObject = new JSONArray(
							paramMap.get("galnefenInfo"));
					// Each array element must be a JSON object. getJSONObject throws on any other
					// element, and the catch then stops the loop, so elements before it stay
					// written and later ones are skipped.
					int length = galnefenInfoObject.length();

					// An empty array writes nothing and keeps all earlier KEY_GALNEFEN_INFO values.
					if (length > 0) {
						for (int i = 0; i < length; i++) {
							JSONObject obj = galnefenInfoObject.getJSONObject(i);
							String type = obj.optString("type");
							// Elements with an empty or missing "type" are skipped. Type codes are
							// matched without regard to case, and codes not listed here are
							// ignored.
							if (!TextUtils.isEmpty(type)) {
								// If the array holds the same type twice, the later element wins,
								// because each match overwrites its key.
								if (type.equalsIgnoreCase("001")) {
									NetPhoneApplication.getPreference()
											.setKeyValue(
													DaoPreference.PrefType.KEY_GALNEFEN_INFO_1,
													obj.optString("content"));
								} else if (type.equalsIgnoreCase("002")) {
									// Type "002" is the only single-key case that stores "url"
									// instead of "content".
									NetPhoneApplication.getPreference()
											.setKeyValue(
													DaoPreference.PrefType.KEY_GALNEFEN_INFO_2,
													obj.optString("url"));
								} else if (type.equalsIgnoreCase("003")) {
									NetPhoneApplication.getPreference()
											.setKeyValue(
													DaoPreference.PrefType.KEY_GALNEFEN_INFO_3,
													obj.optString("content"));
								} else if (type.equalsIgnoreCase("004")) {
									NetPhoneApplication.getPreference()
											.setKeyValue(
													DaoPreference.PrefType.KEY_GALNEFEN_INFO_4,
													obj.optString("content"));
								} else if (type.equalsIgnoreCase("005")) {
									NetPhoneApplication.getPreference()
											.setKeyValue(
													DaoPreference.PrefType.KEY_GALNEFEN_INFO_5,
													obj.optString("content"));
								} else if (type.equalsIgnoreCase("006")) {
									// Type "006" is the only one that fills three keys, taking
									// content, title and url from the same element.
									NetPhoneApplication
											.getPreference()
											.setKeyValue(
													DaoPreference.PrefType.KEY_GALNEFEN_INFO_6_CONTENT,
													obj.optString("content"));
									NetPhoneApplication
											.getPreference()
											.setKeyValue(
													DaoPreference.PrefType.KEY_GALNEFEN_INFO_6_TITLE,
													obj.optString("title"));
									NetPhoneApplication
											.getPreference()
											.setKeyValue(
													DaoPreference.PrefType.KEY_GALNEFEN_INFO_6_URL,
													obj.optString("url"));
								} else if (type.equalsIgnoreCase("007")) {
									NetPhoneApplication.getPreference()
											.setKeyValue(
													DaoPreference.PrefType.KEY_GALNEFEN_INFO_7,
													obj.optString("content"));
								}
							}
						}
					} else {
						LogUtil.d("galnefenInfo array is null");
					}
				} else {
					LogUtil.d("不包含butelInfo");
				}
			} catch (Exception e) {
				LogUtil.e("galnefenInfo: ", e);
			}

			// 公众号码

			try {
				if (paramMap.containsKey("galnefenPublicNo")
						&& !TextUtils.isEmpty(paramMap.get("galnefenPublicNo"))) {
					JSONObject galnefenPublicNoJsonObject = new JSONObject(
							paramMap.get("galnefenPublicNo"));
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_GALNEFEN_PUBLIC_NO,
							galnefenPublicNoJsonObject.optString("nubePhone"));
				} else {
					LogUtil.d("不包含butelPublicNo");
				}
			} catch (Exception e) {
				LogUtil.e("galnefenPublicNo: ", e);
			}
			// 注册隐私声明

			try {
				if (paramMap.containsKey("UserAgreement")
						&& !TextUtils.isEmpty(paramMap.get("UserAgreement"))) {
					JSONObject registerPrivacyJsonObject = new JSONObject(
							paramMap.get("UserAgreement"));
					// Reads "httpUrl" rather than "loginUrl" from this section.
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_GALNEFEN_REGISTER_PRIVACY,
							registerPrivacyJsonObject.optString("httpUrl"));
				} else {
					LogUtil.d("不包含UserAgreement");
				}
			} catch (Exception e) {
				LogUtil.e("UserAgreement: ", e);
			}
			// 图片压缩
			try {
				// Uses get alone without containsKey. A missing key yields null, which isEmpty
				// treats like an empty string, so the effect matches the other guards.
				String picCompression = paramMap.get("PictureCompression");
				if (!TextUtils.isEmpty(picCompression)) {
					JSONObject pictureCompression = new JSONObject(
							picCompression);
					String maxPicSize = pictureCompression
							.optString("PictureCompression");
					// The raw text is saved before it is checked for being a number. A non-numeric
					// value is therefore still stored in the preference while the static limit
					// below is left unchanged.
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.PICTURE_COMPRESSION,
							maxPicSize);
					if(!TextUtils.isEmpty(maxPicSize)){
						try {
							NetPhoneApplication.getFileTaskManager();
							// The stored figure is multiplied by 1024 to give the in-memory limit:
							// "200" becomes 204800. The inner catch keeps a bad number from
							// reaching the outer section catch, though both would only log it.
							FileTaskManager.PICTURE_COMPRESSION=Long
									.parseLong
									(maxPicSize)*1024;
						} catch (NumberFormatException e) {
							LogUtil.e("NumberFormatException",e);
						}
					}
				} else {
					LogUtil.d("不包含PictureCompression");
				}
			} catch (Exception e) {
				LogUtil.e("PictureCompression: ", e);
			}
			
			// 转接短信的发送号码
			try {
				if (paramMap.containsKey("MessageList")
						&& !TextUtils.isEmpty(paramMap.get("MessageList"))) {
					JSONObject msgListJsonObject = new JSONObject(
							paramMap.get("MessageList"));
					// Stores the "forRejectCall" field as given. No splitting or checking of its
					// format happens here.
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.MESSAGE_LIST_FOR_REJECT,
							msgListJsonObject.optString("forRejectCall"));
				} else {
					LogUtil.d("不包含MessageList");
				}
			} catch (Exception e) {
				LogUtil.e("MessageList: ", e);
			}
			
			// 获取NPS间隔时间IntervalTimeOfNormal
			try {
				if (paramMap.containsKey("IntervalTimeOfNormal")
						&& !TextUtils
								.isEmpty(paramMap.get("IntervalTimeOfNormal"))) {
					JSONObject intervalTimeJsonObject = new JSONObject(
							paramMap.get("IntervalTimeOfNormal"));
					// The interval is kept as the raw "intervalTime" string. Any conversion to a
					// number is left to whoever reads KEY_GET_NPS_INTERVAL_TIME.
					NetPhoneApplication
							.getPreference()
							.setKeyValue(
									DaoPreference.PrefType.KEY_GET_NPS_INTERVAL_TIME,
									intervalTimeJsonObject
											.optString("intervalTime"));
				} else {
					LogUtil.d("不包含IntervalTimeOfNormal");
				}
			} catch (Exception e) {
				LogUtil.e("IntervalTimeOfNormal: ", e);
			}
			
			// ACDCenter接口
			try {
				if (paramMap.containsKey("ACDCenter")
						&& !TextUtils.isEmpty(paramMap.get("ACDCenter"))) {
					JSONObject ACDCenterJsonObject = new JSONObject(
							paramMap.get("ACDCenter"));
					// Appends "/ACDCenterService" to loginUrl, so "base" is stored as
					// "base/ACDCenterService".
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_ACD_CENTER_URL,
							ACDCenterJsonObject.optString("loginUrl")
									+ "/ACDCenterService");
				} else {
					LogUtil.d("不包含ACDCenter");
				}
			} catch (Exception e) {
				LogUtil.e("ACDCenter: ", e);
			}
			// ACDPrefix前缀
			try {
				if (paramMap.containsKey("ACDPrefix")
						&& !TextUtils.isEmpty(paramMap.get("ACDPrefix"))) {
					JSONObject ACDPrefixJsonObject = new JSONObject(
							paramMap.get("ACDPrefix"));
					// Reads the lowercase field "acd_prefix" from the ACDPrefix section.
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_ACD_PREFIX,
							ACDPrefixJsonObject.optString("acd_prefix"));
				} else {
					LogUtil.d("不包含ACDPrefix");
				}
			} catch (Exception e) {
				LogUtil.e("ACDPrefix: ", e);
			}
			// 存储GroupManager接口
			try {
				if (paramMap.containsKey("GroupManager")
						&& !TextUtils.isEmpty(paramMap.get("GroupManager"))) {
					JSONObject groupManagerJsonObject = new JSONObject(
							paramMap.get("GroupManager"));
					// One section supplies both the group service address and the group public
					// number.
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_GROUP_MANAGER_URL,
							groupManagerJsonObject.optString("loginUrl"));
					NetPhoneApplication
							.getPreference()
							.setKeyValue(
									DaoPreference.PrefType.KEY_GROUP_PUBLIC_NUMBER,
									groupManagerJsonObject
											.optString("groupPublicNo"));
				} else {
					LogUtil.d("不包含GroupManager");
				}
			} catch (Exception e) {
				LogUtil.e("GroupManager: ", e);
			}
			// 存储V_CHANNEL接口
			try {
				if (paramMap.containsKey("V_CHANNEL_URL")
						&& !TextUtils.isEmpty(paramMap.get("V_CHANNEL_URL"))) {
					JSONObject groupManagerJsonObject = new JSONObject(
							paramMap.get("V_CHANNEL_URL"));
					// Four fields of the V_CHANNEL_URL section go to four keys: loginUrl,
					// commentUrl, shareUrl and activityno. They are written in order, so all four
					// are updated together once the section parses.
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_V_CHANNEL_URL,
							groupManagerJsonObject.optString("loginUrl"));
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_V_CHANNEL_CMT_FRAG_URL,
							groupManagerJsonObject.optString("commentUrl"));
					NetPhoneApplication
							.getPreference()
							.setKeyValue(
									DaoPreference.PrefType.KEY_V_CHANNEL_CONT_SHARE_URL,
									groupManagerJsonObject.optString("shareUrl"));
					
					NetPhoneApplication
					.getPreference()
					.setKeyValue(
							DaoPreference.PrefType.KEY_V_CHANNEL_ACTIVITYNO,
							groupManagerJsonObject.optString("activityno"));
					
					
				} else {
					LogUtil.d("不包含V_CHANNEL_URL");
				}
			} catch (Exception e) {
				LogUtil.e("V_CHANNEL_URL: ", e);
			}
			
			// 存贮视频会议接口
			try {
				// When this key is absent nothing is logged and nothing is written.
				if (paramMap.containsKey("JMEETING_NPS")
						&& !TextUtils.isEmpty(paramMap.get("JMEETING_NPS"))) {
					JSONObject meetJsonObj = new JSONObject(
							paramMap.get("JMEETING_NPS"));
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_JMEET_URL,
							meetJsonObj.optString("loginUrl"));
				}
			} catch (Exception e) {
			}
			// 保存butelOvell配置
			try {
				if (paramMap.containsKey("galnefenOvell")
						&& !TextUtils.isEmpty(paramMap.get("galnefenOvell"))) {
					// Unlike the other sections, this text is stored as is, without being parsed
					// as JSON here. checkDaoPreference runs only after that write has been made.
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_GALNEFEN_OVELL,
							paramMap.get("galnefenOvell"));
					GalnefenOvell.checkDaoPreference();
				} else {
					LogUtil.d("不包含butelOvell");
				}
			} catch (Exception e) {
				LogUtil.e("galnefenOvell: ", e);
			}
			// APPHELP_URL接口
			try {
				// Same pattern as the JMEETING_NPS block: when the key is absent, nothing is
				// logged and the old value stays.
				if (paramMap.containsKey("APPHELP_URL")
						&& !TextUtils.isEmpty(paramMap.get("APPHELP_URL"))) {
					JSONObject helpJsonObj = new JSONObject(
							paramMap.get("APPHELP_URL"));
					NetPhoneApplication.getPreference().setKeyValue(
							DaoPreference.PrefType.KEY_APPHELP_URL,
							helpJsonObj.optString("loginUrl"));
				}
			} catch (Exception e) {
			}

			// 当前成功获取NPS接口的时间
			NetPhoneApplication.getPreference()
					.setKeyValue(
							DaoPreference.PrefType.KEY_GET_NPS_SUCCESS_TIME,
							"" + System.currentTimeMillis());
		} catch (Exception ex) {
			// Reached only by failures outside the per-section blocks. The timestamp write below
			// is then skipped too.
			LogUtil.e("SaveResult:", ex);
			result = false;
		}
		// Callers get false only in the outer-catch case, so a partly applied response can still
		// return true with the success time updated.
		return result;
	}

	
}
