package com.meltavel.jiaoshi.myUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * View and window helpers.
 */
public class CommonUtil {

    /** Inflates a layout without a parent; the caller sets its layout params. */
    public static View getView(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /** Sets the window's alpha (1.0f is opaque); a null window is ignored. */
    public static void setWindowAlpha(float alpha, Window window) {
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }
}
