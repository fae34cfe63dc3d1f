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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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

    private static void post(String action, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.host.example:8080/api/Users/" + action).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }

    @Test
    public void signsInAndReturnsOk() throws Exception {
        AppTest.startServer();
        MyGlobal.isLogin = false;
        post("sendVerify", "type=phone&phoneNum=13900000001");
        String code = backend.BackendServer.lastCode("13900000001");
        post("registers", "mobilePhone=13900000001&password=secret1&codeId=&code=" + URLEncoder.encode(code, "UTF-8"));
        DetailActivity a = login("13900000001", "secret1");
        assertTrue(AppTest.idleUntil(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(MyGlobal.isLogin);
        assertFalse(SessionUtils.extractData(a, "infoData").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        DetailActivity a = login("13900000002", "nopass");
        assertTrue(AppTest.idleUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
    }
}
