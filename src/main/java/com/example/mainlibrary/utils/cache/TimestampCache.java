/*
 * Stores, reads and resets long values in the app-private shared preferences file named by
 * SHARED_PREFERENCES_NAME, keyed by a caller-given tag. Each method does nothing, or returns 0 or
 * false, when the context is null. Zero serves as the missing-key default, the cleared value and
 * the "absent" signal, so a stored 0 reads as no data.
 */
package com.example.mainlibrary.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class TimestampCache {
    public static final String SHARED_PREFERENCES_NAME = "TimestampCache";

    public TimestampCache() {
    }

    public static void storeData(Context context, String tag, long data) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(tag, data);
            // commit writes synchronously before returning, so a following extractData on any
            // thread sees the value.
            editor.commit();
        }

    }

    public static long extractData(Context context, String tag) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            return sp.getLong(tag, 0L);
        } else {
            return 0L;
        }
    }

    public static void clearData(Context context, String tag) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Clearing writes 0 instead of removing the key, which extractData and isExistData
            // treat the same as a missing key.
            editor.putLong(tag, 0L);
            editor.commit();
        }

    }

    public static void clearAll(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            sp.edit().clear().commit();
        }

    }

    public static boolean isExistData(Context context, String tag) {
        boolean flag = false;
        if (context != null) {
            long temp = extractData(context, tag);
            // Any nonzero value counts as present, including negative ones.
            if (temp != 0L) {
                flag = true;
            } else {
                flag = false;
            }
        }

        return flag;
    }
}
