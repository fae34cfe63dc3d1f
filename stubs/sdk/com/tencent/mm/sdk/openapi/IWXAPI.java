// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI, the app's handle on the WeChat app.
// Only the members the code calls; see WXAPIFactory for what the stand-in does.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
