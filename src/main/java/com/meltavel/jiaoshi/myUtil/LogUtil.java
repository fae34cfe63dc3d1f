package com.meltavel.jiaoshi.myUtil;

import android.util.Log;

/**
 * Debug log with a fixed tag. Messages can be a whole question bank, so they are cut to 4000
 * characters (the size one log line can hold).
 */
public class LogUtil {
    private static final int MAX = 4000;

    public static void t(String msg) {
        if (msg != null && msg.length() > MAX) {
            msg = msg.substring(0, MAX) + "…(" + msg.length() + " chars)";
        }
        Log.e("测试", String.valueOf(msg));
    }
}
