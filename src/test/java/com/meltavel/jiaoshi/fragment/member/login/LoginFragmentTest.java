/*
 * Signs in through the login screen against the backend. One test succeeds and one is refused with
 * the server's toast. The login helper starts the server, types both fields and taps the button
 * without waiting, so each test waits for the outcome itself.
 */
package com.meltavel.jiaoshi.fragment.member.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.example.mainlibrary.utils.common.SessionUtils;
import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.fragment.member.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private static DetailActivity login(String phone, String pwd) {
        AppTest.startServer();
        DetailActivity a = AppTest.detail(DetailActivity.FRAGMENT_LOGIN, "登录");
        ((EditText) a.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.login_pwd)).setText(pwd);
        a.findViewById(R.id.login_btn).performClick();
        return a;
    }

    @Test
    public void signsInAndReturnsOk() throws Exception {
        // The static login flag is cleared first so the later assertion proves this sign-in set
        // it.
        MyGlobal.isLogin = false;
        Users.signUp("13900000001");
        DetailActivity a = login("13900000001", "secret1");
        assertTrue(AppTest.idleUntil(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(MyGlobal.isLogin);
        // A successful sign-in leaves user info stored under infoData.
        assertFalse(SessionUtils.extractData(a, "infoData").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // This phone is never signed up, so the server answers that it is unregistered, and its
        // message is shown as a toast.
        DetailActivity a = login("13900000002", "nopass");
        assertTrue(AppTest.idleUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast())));
        // A refused sign-in keeps the login screen open.
        assertFalse(a.isFinishing());
    }
}
