package com.meltavel.jiaoshi.pop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

/**
 * Shared set-up of the app's pop-ups: focusable, with a transparent background so the back key
 * and a tap outside dismiss it. Subclasses set their own content and size.
 */
public class BasePopWindow extends PopupWindow {

    public BasePopWindow(Activity context) {
        super(context);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
