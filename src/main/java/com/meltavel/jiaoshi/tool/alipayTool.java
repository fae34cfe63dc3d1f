package com.meltavel.jiaoshi.tool;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.example.mainlibrary.utils.common.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Pays an order signed by the server through Alipay. The Alipay call blocks, so it runs on a
 * worker thread; the listener hears on the main thread: result(9000) when paid, failure()
 * otherwise, after a toast that says the payment was cancelled or failed.
 */
public class alipayTool {

    public interface alipayResult {
        void result(int result);

        void failure();
    }

    private alipayResult listener;

    public void setalipayResultListener(alipayResult listener) {
        this.listener = listener;
    }

    public void pay(final Activity activity, String orderInfo, String sign) {
        String encoded;
        try {
            encoded = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        final String payInfo = orderInfo + "&sign=\"" + encoded + "\"&sign_type=\"RSA\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = new PayTask(activity).pay(payInfo, true);
                final boolean paid = answer != null && answer.contains("resultStatus={9000}");
                final boolean cancelled = answer != null && answer.contains("resultStatus={6001}");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!paid) ToastUtil.toast2_bottom(activity, cancelled ? "支付取消" : "支付失败");
                        if (listener == null) return;
                        if (paid) listener.result(9000);
                        else listener.failure();
                    }
                });
            }
        }).start();
    }
}
