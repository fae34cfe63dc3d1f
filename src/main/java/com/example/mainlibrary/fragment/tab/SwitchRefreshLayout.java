/*
 * SwipeRefreshLayout whose touch handling can be switched off: while the switch is off,
 * onTouchEvent consumes every event without passing it to the superclass, so no pull gesture
 * starts.
 */
package com.example.mainlibrary.fragment.tab;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwitchRefreshLayout extends SwipeRefreshLayout {

    private boolean isOpen = true;

    public SwitchRefreshLayout(Context context) {
        super(context);
    }

    public SwitchRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isOpen) {
            return super.onTouchEvent(ev);
        } else {
            // Reporting the event as handled keeps it from reaching the superclass's refresh
            // logic.
            return true;
        }
    }

    public void setSwitch(boolean isopen) {
        isOpen = isopen;
    }

    public boolean getSwitchState() {
        return isOpen;
    }

}
