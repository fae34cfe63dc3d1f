// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. The IWXAPI it makes stands in for the
// WeChat app and for the app's wxapi.WXPayEntryActivity, which relays WeChat's pay answer as the broadcast "weixin"
// with int extra "errCode" (0 paid, -2 cancelled) to this app only. No money moves: sendReq answers -2 unless a
// test made standin.PayStandIn answer paid. registerApp only accepts.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelpay.PayReq;

import standin.PayStandIn;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                final Intent answer = new Intent("weixin")
                        .putExtra("errCode", PayStandIn.isPaid() ? 0 : -2)
                        .setPackage(context.getPackageName());
                // Answered later on the main thread, as WeChat answers; req itself is never read.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.sendBroadcast(answer);
                    }
                });
                return true;
            }
        };
    }
}
