/*
 * A broadcast receiver that, on each broadcast it gets, creates a WeChat API handle and registers
 * the app ID from Constants with it.
 */
package com.meltavel.jiaoshi.tool.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// No message handler is needed, since the handle is used only to register.
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

		// 将该app注册到微信
		msgApi.registerApp(Constants.APP_ID);
	}
}
