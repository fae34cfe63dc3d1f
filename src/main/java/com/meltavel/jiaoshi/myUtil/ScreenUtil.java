package com.meltavel.jiaoshi.myUtil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Screen size and view sizing helpers.
 */
public class ScreenUtil {

    /** Screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Sets the view's width and height (pixels or MATCH_PARENT/WRAP_CONTENT). Params the view
     * already has are kept and resized; a view without params gets FrameLayout params.
     */
    public static void setViewWHForFrameLayout(Context context, int width, int height, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
