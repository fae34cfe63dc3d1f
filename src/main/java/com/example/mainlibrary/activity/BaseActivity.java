package com.example.mainlibrary.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Remembers whether the activity has been destroyed, so late callbacks can be dropped.
 */
public class BaseActivity extends FragmentActivity {
    private boolean isDestroy = false;

    public boolean isDestroy() {
        return isDestroy;
    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        super.onDestroy();
    }
}
