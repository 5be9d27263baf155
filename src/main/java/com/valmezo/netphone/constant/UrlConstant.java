package com.valmezo.netphone.constant;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference.PrefType;

/**
 * 服务地址：各服务的地址由地址服务下发后保存在配置中
 */
public class UrlConstant {

	/**
	 * 地址服务（NPS）的地址；配置ACCESS_DEVNET（切换NPS时保存）优先
	 */
	public static String NPS_ADDRESS_DNS = "http://nps.example:8080/nps";

	/**
	 * 取配置中保存的服务地址，未获取时为空串
	 */
	public static String getCommUrl(PrefType type) {
		return NetPhoneApplication.getPreference().getKeyValue(type, "");
	}
}
