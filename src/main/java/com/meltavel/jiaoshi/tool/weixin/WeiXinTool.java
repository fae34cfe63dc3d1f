package com.meltavel.jiaoshi.tool.weixin;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Hands an order signed by the server to WeChat Pay. The answer does not come back here: WeChat
 * reports it to the app as the broadcast "weixin" with int extra "errCode" (0 paid, -1 failed,
 * -2 cancelled), which the caller registers for.
 */
public class WeiXinTool {
    private final Context context;
    private String appid, mchId, nonceStr, sign;

    public WeiXinTool(Context context) {
        this.context = context;
    }

    /** The order as the server made it; only appid, mch_id, nonce_str and sign go into the pay request. */
    public void setData(String appid, String body, String mch_id, String nonce_str, String out_trade_no,
                        String spbill_create_ip, String total_fee, String trade_type, String sign, String notify_url) {
        this.appid = appid;
        this.mchId = mch_id;
        this.nonceStr = nonce_str;
        this.sign = sign;
    }

    public void pay() {
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = mchId;
        req.nonceStr = nonceStr;
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appid);
        api.sendReq(req);
    }
}
