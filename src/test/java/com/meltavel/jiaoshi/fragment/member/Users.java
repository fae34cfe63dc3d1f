package com.meltavel.jiaoshi.fragment.member;

import static com.meltavel.jiaoshi.AppTest.post;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.mainlibrary.utils.common.SessionUtils;
import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

/** Accounts on the backend stand-in for the member tests, made straight over HTTP. */
public final class Users {
    private Users() {
    }

    /** A new account with password "secret1"; answers its sessionId. */
    public static String signUp(String phone) throws Exception {
        // The code must be requested first so the backend holds one for this phone for lastCode to
        // read back.
        post("Users/sendVerify", "type=phone&phoneNum=" + phone);
        return post("Users/registers", "password=secret1&codeId=&mobilePhone=" + phone
                + "&code=" + backend.BackendServer.lastCode(phone)).getString("sessionId");
    }

    /** A new account, and the app signed in as it (as LoginFragment leaves it). */
    public static String signIn(Context context, String phone) throws Exception {
        String session = signUp(phone);
        SessionUtils.storeSession(context, session);
        // optString gives "" when the personal data has no user_id.
        SessionUtils.storeData(context, "user_id", personal(session).optString("user_id"));
        UserInfoUtil.saveLoginStatus(context, true);
        MyGlobal.isLogin = true;
        return session;
    }

    /** The stand-in's Users/personal data for a session. */
    public static JSONObject personal(String session) throws Exception {
        // null when the reply holds no "data" object.
        return post("Users/personal", "sessionId=" + session).optJSONObject("data");
    }

    /** Whether phone signs in with password. */
    public static boolean canSignIn(String phone, String password) throws Exception {
        // Only ret 0 counts as a sign-in; getInt throws if the reply has no ret.
        return post("Users/login", "mobilePhone=" + phone + "&password=" + password).getInt("ret") == 0;
    }

    /** Hands callee's result back to caller as the answer to requestCode (as the activity saw it). */
    public static void returnResult(Activity caller, int requestCode, Activity callee) {
        // onActivityResult is protected, so it is reached by reflection, with the code and intent
        // callee set as its result.
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, shadowOf(callee).getResultCode()),
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(callee).getResultIntent()));
        // Lets the work the result posts run before the caller is checked.
        AppTest.idleUntil(() -> true);
    }
}
