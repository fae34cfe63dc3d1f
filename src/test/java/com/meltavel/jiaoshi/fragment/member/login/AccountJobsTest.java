/*
 * Drives the account screens end to end under Robolectric, with the backend started before every
 * test. Each tap that opens a screen is followed by next(), which saves the started intent and
 * request code in fields. Those fields let the test check fragment_index and later hand each
 * finished screen's result back to its opener. Results are returned in the reverse order the
 * screens were opened. Verification codes come from BackendServer.lastCode, and sign-in outcomes
 * are checked through Users.canSignIn.
 */
package com.meltavel.jiaoshi.fragment.member.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.mainlibrary.utils.common.SessionUtils;
import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.activity.MainActivity;
import com.meltavel.jiaoshi.fragment.home.HomeSteps;
import com.meltavel.jiaoshi.fragment.member.Users;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, sign in, forgotten and reset password, run from the app's screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Both fields are overwritten by every next() call. A test that needs an older request code
     * must copy it to a local first.
     */
    private Intent started;
    private int requestCode;

    /**
     * isLogin is a static flag, so it is reset here to start each test signed out. A province id
     * is also saved before any screen opens.
     */
    @Before
    public void setUp() {
        AppTest.startServer();
        MyGlobal.isLogin = false;
        UserInfoUtil.saveProvinceId(RuntimeEnvironment.getApplication(), 1);
    }

    /** The DetailActivity that a started last; its intent is kept in started. */
    private DetailActivity next(Activity a) {
        // Peeking reads the started intent without removing it, so AppTest.nextDetail can still
        // act on the same start.
        started = shadowOf(a).peekNextStartedActivity();
        ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
        // A screen started without a result request has no IntentForResult, so the code becomes
        // -1.
        requestCode = r == null ? -1 : r.requestCode;
        return AppTest.nextDetail(a);
    }

    /**
     * The cast fails with ClassCastException if id is not an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types phone, asks for the code and waits for the stand-in's toast; answers the code it sent. */
    private static String askCode(Activity a, String phone, String toast) {
        type(a, R.id.register_phone, phone);
        // Clearing toasts first keeps an identical toast from an earlier step from satisfying the
        // wait.
        ShadowToast.reset();
        a.findViewById(R.id.register_getcode).performClick();
        assertTrue(AppTest.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
        AppTest.stopCountdown(a);
        // The code is read per phone from the server, so parallel phones in one test do not mix
        // codes.
        return backend.BackendServer.lastCode(phone);
    }

    /** Step 1 of register or forgotten password: phone and code, then 下一步 opens step 2. */
    private DetailActivity stepOne(DetailActivity a, String phone, String toast, boolean rightCode) {
        String code = askCode(a, phone, toast);
        // A wrong code is built to differ from the real one. If the real code is "000000",
        // "111111" is typed; otherwise "000000" is typed.
        type(a, R.id.register_code, rightCode ? code : "000000".equals(code) ? "111111" : "000000");
        a.findViewById(R.id.register_btn).performClick();
        return next(a);
    }

    @Test
    public void registersInTwoStepsFromTheMemberPage() throws Exception {
        String phone = "13800000101";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home list is brought up before switching to menu index 2, the member tab.
        HomeSteps.list(main, R.id.home_list);
        main.gotoMenu(2);
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(main.getWindow().getDecorView(), "请登录") != null));
        main.findViewById(R.id.member_info).performClick();
        // Tapping member_info must start the login screen while keeping the main activity alive.
        assertFalse(main.isFinishing());
        DetailActivity login = next(main);
        // next() is called again below, so this request code is kept for returning login's result
        // to main at the end.
        int toLogin = requestCode;
        login.findViewById(R.id.login_register).performClick();
        DetailActivity reg = next(login);
        int toReg = requestCode;
        assertEquals(DetailActivity.FRAGMENT_REGISTER, started.getIntExtra("fragment_index", -1));
        DetailActivity reg2 = stepOne(reg, phone, "验证码已发送到您的手机上，请注意查收！", true);
        assertNotNull(AppTest.findByText(reg2.getWindow().getDecorView(), "设置密码"));
        type(reg2, R.id.register_pwd, "secret1");
        reg2.findViewById(R.id.register_btn).performClick();
        assertTrue(AppTest.idleUntil(reg2::isFinishing));
        // This hands reg2's result to reg under reg2's own request code. reg then ends with result
        // code 4.
        Users.returnResult(reg, requestCode, reg2);
        assertEquals(4, shadowOf(reg).getResultCode());
        // Once login receives reg's result it starts the exam screen, marked with isFromRegister.
        Users.returnResult(login, toReg, reg);
        DetailActivity exam = next(login);
        assertTrue(started.getBooleanExtra("isFromRegister", false));
        exam.findViewById(R.id.info_layout_city).performClick();
        // Picks province row 1 and then city row 0. The cityId of 201 checked at the end comes
        // from this choice.
        AppTest.pick(R.id.pop_city_list1, 1);
        AppTest.pick(R.id.pop_city_list2, 0);
        assertTrue(AppTest.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        exam.findViewById(R.id.main_test_right).performClick();
        assertTrue(AppTest.idleUntil(exam::isFinishing));
        Users.returnResult(login, requestCode, exam);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Main only shows the phone after login's result reaches it under the request code saved
        // earlier.
        Users.returnResult(main, toLogin, login);
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(main.getWindow().getDecorView(), phone) != null));
        assertTrue(MyGlobal.isLogin);
        // The profile in the session and the locally saved city id must both reflect the city
        // picked during registration.
        assertEquals(phone, Users.personal(SessionUtils.extractSession(main)).getString("mobilePhone"));
        assertEquals(201, Users.personal(SessionUtils.extractSession(main)).getInt("cityId"));
        assertEquals(201, UserInfoUtil.getCityId(main));
    }

    @Test
    public void registerRefusesAWrongCodeAndAPhoneAlreadyRegistered() throws Exception {
        // The second phone is registered in advance. In the loop, the first phone uses a wrong
        // code, and the already-registered phone uses the right one so that only the duplicate is
        // refused.
        Users.signUp("13800000102");
        for (String phone : new String[]{"13800000103", "13800000102"}) {
            DetailActivity reg = AppTest.detail(DetailActivity.FRAGMENT_REGISTER, "注册");
            DetailActivity reg2 = stepOne(reg, phone, "验证码已发送到您的手机上，请注意查收！", phone.endsWith("2"));
            type(reg2, R.id.register_pwd, "secret1");
            reg2.findViewById(R.id.register_btn).performClick();
            String msg = phone.endsWith("2") ? "该手机号已注册" : "验证码错误";
            assertTrue(AppTest.idleUntil(() -> msg.equals(ShadowToast.getTextOfLatestToast())));
            // A refused register keeps step 2 open.
            assertFalse(reg2.isFinishing());
        }
        // The phone whose code was wrong was never created.
        assertFalse(Users.canSignIn("13800000103", "secret1"));
    }

    @Test
    public void signInFromTheHomeFilterBarReturnsOk() throws Exception {
        Users.signUp("13800000104");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The filter bar indicator opens the login screen directly, as the fragment_index check
        // confirms.
        main.findViewById(R.id.id_stickynavlayout_indicator).performClick();
        DetailActivity login = next(main);
        assertEquals(DetailActivity.FRAGMENT_LOGIN, started.getIntExtra("fragment_index", -1));
        type(login, R.id.login_phone, "13800000104");
        type(login, R.id.login_pwd, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(AppTest.idleUntil(login::isFinishing));
        Users.returnResult(main, requestCode, login);
        // After the result returns, the home header must show the education filter label.
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(main.getWindow().getDecorView(), "报考学段：全部学段") != null));
    }

    @Test
    public void forgottenPasswordFromTheSignInScreen() throws Exception {
        String phone = "13800000105";
        Users.signUp(phone);
        DetailActivity login = AppTest.detail(DetailActivity.FRAGMENT_LOGIN, "登录");
        login.findViewById(R.id.login_forget).performClick();
        DetailActivity forget = next(login);
        assertEquals(DetailActivity.FRAGMENT_F_PWD1, started.getIntExtra("fragment_index", -1));
        DetailActivity forget2 = stepOne(forget, phone, "验证码已发送", true);
        newPassword(forget2, "newpass2");
        // Delivering step 2's result finishes step 1 as well.
        Users.returnResult(forget, requestCode, forget2);
        assertTrue(forget.isFinishing());
        // secret1 is the password the earlier sign-up gave, and after the reset it must no longer
        // work.
        assertFalse(Users.canSignIn(phone, "secret1"));
        assertTrue(Users.canSignIn(phone, "newpass2"));
    }

    /**
     * Fills both password fields with the same value, then waits for the screen to finish with
     * RESULT_OK.
     */
    private static void newPassword(DetailActivity a, String pwd) {
        type(a, R.id.f_pwd1, pwd);
        type(a, R.id.f_pwd2, pwd);
        a.findViewById(R.id.f_pwd_btn).performClick();
        assertTrue(AppTest.idleUntil(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /**
     * A wrong code is only checked when step 2 submits, so step 1 still advances.
     */
    @Test
    public void forgottenPasswordRefusesAWrongCode() throws Exception {
        String phone = "13800000106";
        Users.signUp(phone);
        DetailActivity forget = AppTest.detail(DetailActivity.FRAGMENT_F_PWD1, "修改密码");
        DetailActivity forget2 = stepOne(forget, phone, "验证码已发送", false);
        type(forget2, R.id.f_pwd1, "newpass2");
        type(forget2, R.id.f_pwd2, "newpass2");
        forget2.findViewById(R.id.f_pwd_btn).performClick();
        assertTrue(AppTest.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(forget2.isFinishing());
        // The refused change leaves the original password in place.
        assertTrue(Users.canSignIn(phone, "secret1"));
    }

    @Test
    public void resetPasswordOpensIndex36AndChangesIt() throws Exception {
        String phone = "13800000107";
        Users.signUp(phone);
        // Index -1 opens a bare host. ResetpwdFragment is swapped in by hand, and
        // executePendingTransactions makes its views exist before stepOne looks them up.
        DetailActivity host = AppTest.detail(-1, "修改密码");
        host.getSupportFragmentManager().beginTransaction().replace(R.id.top_bar_content, new ResetpwdFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        DetailActivity reset2 = stepOne(host, phone, "验证码已发送", true);
        // From the reset screen, step 2 is opened with FRAGMENT_REPWD2.
        assertEquals(DetailActivity.FRAGMENT_REPWD2, started.getIntExtra("fragment_index", -1));
        newPassword(reset2, "newpass3");
        Users.returnResult(host, requestCode, reset2);
        assertTrue(host.isFinishing());
        assertTrue(Users.canSignIn(phone, "newpass3"));
    }
}
