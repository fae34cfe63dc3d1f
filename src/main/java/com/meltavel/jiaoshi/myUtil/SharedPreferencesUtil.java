package com.meltavel.jiaoshi.myUtil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value in a named private preferences file.
 */
public class SharedPreferencesUtil {

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void saveIntPreference(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static int getIntPreference(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    public static void saveStringPreference(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static String getStringPreference(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }

    public static void saveBooleanPreference(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPreference(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }
}
