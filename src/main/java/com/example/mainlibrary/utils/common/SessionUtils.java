package com.example.mainlibrary.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in a private SharedPreferences file: the session the server gave at sign-in,
 * the user id ("user_id"), the exam selection and other strings. Missing strings read as "".
 */
public class SessionUtils {
    private static final String NAME = "SessionUtils";
    private static final String KEY_SESSION = "sessionId";
    private static final String KEY_USER_ID = "user_id";
    private static final String[] SELECT_KEYS = {"provinceId", "province", "cityId", "city",
            "educationId", "education", "subjectId", "subject"};

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void storeData(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static void storeData(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).commit();
    }

    public static String extractData(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static long extractDataLong(Context context, String key) {
        return sp(context).getLong(key, 0L);
    }

    public static void clearData(Context context, String key) {
        sp(context).edit().remove(key).commit();
    }

    public static void storeSession(Context context, String sessionId) {
        storeData(context, KEY_SESSION, sessionId);
    }

    public static String extractSession(Context context) {
        return extractData(context, KEY_SESSION);
    }

    /** Signs out: drops the session and the user id. */
    public static void clearSession(Context context) {
        sp(context).edit().remove(KEY_SESSION).remove(KEY_USER_ID).commit();
    }

    public static String extractUserId(Context context) {
        return extractData(context, KEY_USER_ID);
    }

    public static void storeSelectData(Context context, String provinceId, String province, String cityId, String city,
                                       String educationId, String education, String subjectId, String subject) {
        String[] values = {provinceId, province, cityId, city, educationId, education, subjectId, subject};
        SharedPreferences.Editor editor = sp(context).edit();
        for (int i = 0; i < SELECT_KEYS.length; i++) {
            editor.putString(SELECT_KEYS[i], values[i]);
        }
        editor.commit();
    }

    public static void cleanSelectData(Context context) {
        SharedPreferences.Editor editor = sp(context).edit();
        for (String key : SELECT_KEYS) {
            editor.remove(key);
        }
        editor.commit();
    }
}
