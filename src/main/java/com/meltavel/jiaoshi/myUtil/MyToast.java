package com.meltavel.jiaoshi.myUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toast that may be called from any thread; a new message replaces the one on screen.
 * A null context (a fragment already detached) is ignored.
 */
public class MyToast {
    private static Toast toast;

    public static void showToast(Context context, final String msg) {
        if (context == null) return;
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) toast.cancel();
                toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
