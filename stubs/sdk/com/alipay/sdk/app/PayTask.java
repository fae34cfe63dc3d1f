// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask, which hands a signed order to the Alipay app and
// returns its answer. No money moves: pay() answers at once with Alipay's result string, resultStatus 6001
// (cancelled by the user) unless a test made standin.PayStandIn answer paid (resultStatus 9000).
package com.alipay.sdk.app;

import android.app.Activity;

import standin.PayStandIn;

public class PayTask {

    /**
     * The activity is ignored here; Alipay's PayTask opens its payment through it.
     */
    public PayTask(Activity activity) {
    }

    public String pay(String payInfo, boolean isShowPayLoading) {
        return PayStandIn.isPaid() ? "resultStatus={9000};memo={};result={success=\"true\"}"
                : "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
