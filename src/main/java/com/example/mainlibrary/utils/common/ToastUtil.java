package com.example.mainlibrary.utils.common;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /** A short toast at the bottom; nothing when the context is gone (e.g. a detached fragment). */
    public static void toast2_bottom(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
