/*
 * Drives the member tab of MainActivity and the DetailActivity screens it opens, against the
 * backend that setUp starts. Each test that needs an account signs up its own phone number through
 * Users.signIn. memberTab builds the activity, brings up the home list, switches to the member tab
 * and waits until the phone shows as the name. tap and opens click a view and report what it led
 * to: the id of the clicked view, or the "fragment_index" extra of the screen it started.
 * Server-side results are read back with Users.personal. Results of screens that close are handed
 * to their caller with Users.returnResult.
 */
package com.meltavel.jiaoshi.fragment.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.imageloader.utils.CommonUtil;
import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.activity.MainActivity;
import com.meltavel.jiaoshi.fragment.home.HomeSteps;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The member page and the screens it opens: settings, messages, coins, share, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
    /**
     * The sessionId of the account made by the latest memberTab call; the share test queries
     * Users.personal with it.
     */
    private String session;

    @Before
    public void setUp() {
        AppTest.startServer();
        // MyGlobal.isLogin is static, so it keeps its value from one test to the next unless it is
        // reset here before any activity is built.
        MyGlobal.isLogin = false;
        UserInfoUtil.saveProvinceId(RuntimeEnvironment.getApplication(), 1);
    }

    /** The member tab of a new MainActivity, signed in as a new user phone. */
    private MainActivity memberTab(String phone) throws Exception {
        // The session and the login flag go into the application's storage before MainActivity
        // exists, so the activity starts out signed in.
        session = Users.signIn(RuntimeEnvironment.getApplication(), phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeSteps.list(main, R.id.home_list);
        // Tab index 2 is the one holding member_name; the home list is brought up before the
        // switch.
        main.gotoMenu(2);
        // getText returns a CharSequence, hence contentEquals. The wait ends once the profile has
        // loaded and the phone shows as the name.
        assertTrue(AppTest.idleUntil(() -> phone.contentEquals(text(main, R.id.member_name))));
        return main;
    }

    private static CharSequence text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }

    /** Taps the row showing text (the nearest view up from the text that takes clicks); answers its id. */
    private static int tap(Activity a, String text) {
        // Walks up from the view showing the text to the first ancestor with a click listener,
        // because the text itself is often not the clickable row.
        View row = AppTest.findByText(a.getWindow().getDecorView(), text);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // The condition holds at once, so the call is made only for the work it runs before
        // checking, not to wait for any state.
        AppTest.idleUntil(() -> true);
        // Answers the id of the view that took the click, which need not be the text's own id.
        // checkForUpdate compares it with setting_update_app.
        return row.getId();
    }

    /** Taps view id of a and answers the index of the screen it started. */
    private static int opens(Activity a, int id) {
        a.findViewById(id).performClick();
        // peekNextStartedActivity leaves the intent in place, while the next line consumes it, so
        // each opens call sees only the screen its own click started.
        AppTest.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The answer is -1 when the started intent has no fragment_index extra.
        return shadowOf(a).getNextStartedActivity().getIntExtra("fragment_index", -1);
    }

    @Test
    public void memberPageShowsTheUserAndItsEntriesOpenTheirScreens() throws Exception {
        MainActivity main = memberTab("13800000401");
        // A new account holds 0 coins.
        assertEquals("0", text(main, R.id.member_money).toString());
        assertEquals(MyGlobal.fSocre, text(main, R.id.member_fs).toString());
        assertNotNull(((android.widget.ImageView) main.findViewById(R.id.member_icon)).getDrawable());
        // Pairs of view id and expected screen index. For example, {R.id.member_info, 7} means a
        // tap on member_info must start index 7.
        int[][] entries = {{R.id.top_bar_right_image, 13}, {R.id.member_info, 7}, {R.id.member_bill, 12}, {R.id.member_msg, 9},
                {R.id.member_error, 10}, {R.id.member_report, 18}, {R.id.member_collect_notice, 16}, {R.id.member_layout, 41},
                {R.id.member_feedback, 14}};
        for (int[] e : entries) assertEquals(e[1], opens(main, e[0]));
        // With nothing collected, this tap shows a toast and opens no screen.
        main.findViewById(R.id.member_collect).performClick();
        assertTrue(AppTest.idleUntil(() -> "你还未收藏任何题目".equals(ShadowToast.getTextOfLatestToast())));
        // The member page hosted in a DetailActivity (FRAGMENT_MEMBER) loads the same signed-in
        // user.
        DetailActivity hub = AppTest.detail(DetailActivity.FRAGMENT_MEMBER, "我的");
        assertTrue(AppTest.idleUntil(() -> "13800000401".contentEquals(text(hub, R.id.member_name))));
    }

    @Test
    public void withoutAValidSessionTheMemberPageAsksToSignIn() throws Exception {
        // A session the backend does not know, together with empty user data and isLogin set to
        // true, makes the app believe it is signed in.
        SessionUtils.storeSession(RuntimeEnvironment.getApplication(), "no-such-session");
        SessionUtils.storeData(RuntimeEnvironment.getApplication(), "infoData", "{}");
        MyGlobal.isLogin = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeSteps.list(main, R.id.home_list);
        main.gotoMenu(2);
        // Loading the member page with that session turns isLogin off. It also sets the name to
        // 请登录 and clears the stored infoData to "".
        assertTrue(AppTest.idleUntil(() -> !MyGlobal.isLogin));
        assertEquals("请登录", text(main, R.id.member_name).toString());
        assertEquals("", SessionUtils.extractData(main, "infoData"));
        // Once signed out, feedback is refused with a toast instead of opening a screen.
        main.findViewById(R.id.member_feedback).performClick();
        assertEquals("登录后才能反馈哦~~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutFromTheProfile() throws Exception {
        MainActivity main = memberTab("13800000402");
        main.findViewById(R.id.member_info).performClick();
        // The intent and its request code are read before AppTest.nextDetail builds the profile
        // screen from the started intent.
        Intent started = shadowOf(main).peekNextStartedActivity();
        int requestCode = shadowOf(main).peekNextStartedActivityForResult().requestCode;
        DetailActivity info = AppTest.nextDetail(main);
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(info.getWindow().getDecorView(), "13800000402") != null));
        AppTest.click(info, "退出登录");
        assertTrue(info.isFinishing());
        // The profile finished with a result. Handing it to main's onActivityResult under the
        // original request code is what makes the member page show 请登录 again.
        Users.returnResult(main, requestCode, info);
        assertTrue(AppTest.idleUntil(() -> "请登录".contentEquals(text(main, R.id.member_name))));
        assertFalse(MyGlobal.isLogin);
        assertNotNull(started);
    }

    @Test
    public void settingsShowCacheAndVersionAndOpenTheirScreens() throws Exception {
        // Writes 2048 bytes into the image cache folder, so the settings screen has a cache size
        // to report in KB and a file for 清除缓存 to delete.
        File cached = new File(CommonUtil.getRootFilePath() + MyGlobal.APP_IMAGE_FLODER, "a.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        DetailActivity set = AppTest.detail(DetailActivity.FRAGMENT_SETTING, "设置");
        assertTrue(text(set, R.id.setting_ache).toString().endsWith("KB"));
        // The app's versionName under the test build is expected to be 1.0.
        assertEquals("1.0", text(set, R.id.setting_version).toString());
        tap(set, "清除缓存");
        assertFalse(cached.exists());
        // Each opens call consumes one started intent and answers its fragment_index, so the two
        // checks do not read each other's screen.
        assertEquals(DetailActivity.FRAGMENT_F_PWD1, opens(set, R.id.member_account));
        assertEquals(DetailActivity.FRAGMENT_ABOUT, opens(set, R.id.setting_about));
    }

    @Test
    public void checkForUpdateTellsSameVersionAndOffersANewerOne() {
        DetailActivity set = AppTest.detail(DetailActivity.FRAGMENT_SETTING, "设置");
        // Equality with setting_update_app shows that the 检查更新 text sits inside that clickable
        // row.
        assertEquals(R.id.setting_update_app, tap(set, "检查更新"));
        assertTrue(AppTest.idleUntil(() -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast())));
        // Lowers the installed versionName to 0.9, so the second check finds a newer version. It
        // then offers it in a dialog titled 软件版本更新 instead of a toast.
        shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionName = "0.9";
        assertEquals(R.id.setting_update_app, tap(set, "检查更新"));
        assertTrue(AppTest.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && AppTest.findByText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "软件版本更新") != null));
    }

    @Test
    public void messagesListAndOpenAsWebPages() throws Exception {
        MainActivity main = memberTab("13800000403");
        main.findViewById(R.id.member_msg).performClick();
        DetailActivity msg = AppTest.nextDetail(main);
        // A new account's messages include a welcome entry. Tapping it starts a web screen whose
        // html_data carries the message text with 注册成功.
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(msg.getWindow().getDecorView(), "欢迎加入") != null));
        tap(msg, "欢迎加入");
        Intent web = shadowOf(msg).getNextStartedActivity();
        assertEquals(DetailActivity.FRAGMENT_WEB, web.getIntExtra("fragment_index", -1));
        assertTrue(web.getStringExtra("html_data").contains("注册成功"));
    }

    /** Opens the share panel from the member page and picks the first platform, or cancels. */
    private static void share(MainActivity main, boolean complete) {
        main.findViewById(R.id.member_share).performClick();
        AlertDialog panel = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (complete) shadowOf(panel).clickOnItem(0);
        else panel.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTest.idleUntil(() -> true);
    }

    @Test
    public void aCompletedShareAddsOneCoinAndTheCoinScreensShowIt() throws Exception {
        MainActivity main = memberTab("13800000404");
        share(main, true);
        // A finished share raises the coin count from 0 to 1.
        assertTrue(AppTest.idleUntil(() -> "1".contentEquals(text(main, R.id.member_money))));
        share(main, false);
        // Cancelling shows a toast and adds no coin, so the backend still reports 1 remaining.
        assertEquals("取消分享~", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Users.personal(session).getInt("remaining"));
        main.findViewById(R.id.member_bill).performClick();
        DetailActivity coins = AppTest.nextDetail(main);
        assertEquals("1", text(coins, R.id.money_txt).toString());
        // The earn-coins entry opens a web screen with the coin rules (教师币). The bill entry lists
        // the share reward as 分享奖励 with +1.
        coins.findViewById(R.id.my_money_layout_get).performClick();
        AppTest.idleUntil(() -> shadowOf(coins).peekNextStartedActivity() != null);
        Intent rules = shadowOf(coins).getNextStartedActivity();
        assertEquals(DetailActivity.FRAGMENT_WEB, rules.getIntExtra("fragment_index", -1));
        assertTrue(rules.getStringExtra("html_data").contains("教师币"));
        coins.findViewById(R.id.money_bill).performClick();
        DetailActivity bill = AppTest.nextDetail(coins);
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(bill.getWindow().getDecorView(), "分享奖励") != null));
        assertNotNull(AppTest.findByText(bill.getWindow().getDecorView(), "+1"));
    }
}
