package com.example.mainlibrary;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/**
 * Fills GlobalVar before any screen (or a subclass of GlobalVar) reads it.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        GlobalVar.screenWidth = dm.widthPixels;
        GlobalVar.screenHeight = dm.heightPixels;
        try {
            GlobalVar.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
