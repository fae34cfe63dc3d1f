/*
 * String constants: the app ID used by AppRegister, plus the merchant number and API key.
 */
package com.meltavel.jiaoshi.tool.weixin;

public class Constants {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	//以下信息是跟服务器交持依据（需修改）
	//商户号
	public static final String MCH_ID = "YOUR_MCH_ID";
	//API密匙
	public static final String API_KEY = "YOUR_API_KEY";

}
