// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq, the pay request handed to the WeChat app.
// Only the fields WeiXinTool fills.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
