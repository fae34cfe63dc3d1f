/*
 * Runs the home page, and the practice hub it opens, against the backend, signed in and signed
 * out. It checks the texts, the screen index each tap starts, and the hub's behaviour when the
 * local database answers late, when its view is rebuilt, and when an education change is saved
 * with no network. home waits until the home list has rows. open taps a view and reads
 * fragment_index from the next started intent. hub saves a region and education, opens the hub and
 * waits for its tree with no dialog showing. setUp clears MyGlobal.isLogin before every test.
 */
package com.meltavel.jiaoshi.fragment;

import static com.meltavel.jiaoshi.AppTest.findByText;
import static com.meltavel.jiaoshi.AppTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.activity.MainActivity;
import com.meltavel.jiaoshi.fragment.home.HomeSteps;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;
import com.meltavel.jiaoshi.sqlLite.SqlHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTest.startServer();
        MyGlobal.isLogin = false;
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.home_list);
        // idleUntil gives the list at most 10 s to get an adapter with at least one row.
        assertTrue(AppTest.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return main;
    }

    /** Clicks the view with id on the home page and answers the screen index it started (-1: none). */
    private static int open(MainActivity main, int id) {
        // getNextStartedActivity removes the intent it returns. Nothing started, or no
        // fragment_index extra, yields -1.
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? -1 : next.getIntExtra("fragment_index", -1);
    }

    @Test
    public void signedInShowsStatisticsProfileAndPointsAndOpensItsScreens() throws Exception {
        HomeSteps.signIn(app, "13700000101", "provinceId=1&cityId=101&educationId=1&subjectId=32");
        SqlDatabse db = new SqlDatabse(app);
        // Both database calls use the same yyyy.MM.dd key for today. The day is read before its
        // total is set to 7, the count the page must show.
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        db.getDayByDate(today);
        db.updateDaytotalTopic(today, 7);
        MainActivity main = home();
        View root = main.getWindow().getDecorView();
        assertTrue(AppTest.idleUntil(() -> findByText(root, "报考科目：中学教育知识与能力") != null));
        assertNotNull(findByText(root, "答题数量：7"));
        assertNotNull(findByText(root, "练习天数：1"));
        assertNotNull(findByText(root, "报考学段：教育理论综合知识"));
        assertNotNull(findByText(root, "0分"));

        ListView list = main.findViewById(R.id.home_list);
        // Row 0's view is built directly from the adapter. Clicking it must start screen 21 with
        // the point's JSON in the data extra.
        list.getAdapter().getView(0, null, list).performClick();
        Intent point = shadowOf(main).getNextStartedActivity();
        assertEquals(21, point.getIntExtra("fragment_index", -1));
        assertEquals("教育的起源", new JSONObject(point.getStringExtra("data")).getString("name"));

        // Each home area must start its own screen index. The bottom layout instead switches to
        // the member screen inside the same activity.
        assertEquals(20, open(main, R.id.layout_knowledge));
        assertEquals(30, open(main, R.id.home_layout3));
        assertEquals(26, open(main, R.id.home_test));
        assertEquals(34, open(main, R.id.id_stickynavlayout_indicator));
        main.findViewById(R.id.home_bottom_layout).performClick();
        assertTrue(AppTest.idleUntil(() -> main.findViewById(R.id.member_name) != null));
    }

    @Test
    public void signedOutAsksToSignInAndShowsTheProfileAfterSigningIn() throws Exception {
        UserInfoUtil.saveProvinceId(app, 1);
        MainActivity main = home();
        // Signed out, this area must start nothing and show the sign-in toast.
        assertEquals(-1, open(main, R.id.home_layout3));
        assertTrue(AppTest.idleUntil(() -> "请先登录！".equals(ShadowToast.getTextOfLatestToast())));

        main.findViewById(R.id.id_stickynavlayout_indicator).performClick();
        // The indicator starts screen 0 for a result. After signing in over HTTP, delivering
        // RESULT_OK must refresh the profile texts.
        Intent login = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(0, login.getIntExtra("fragment_index", -1));
        HomeSteps.signIn(app, "13700000102", "provinceId=2&cityId=201&educationId=2&subjectId=0");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        View root = main.getWindow().getDecorView();
        assertTrue(AppTest.idleUntil(() -> findByText(root, "报考学段：教育学与心理学") != null));
        assertNotNull(findByText(root, "报考科目：全部科目"));
    }

    /** The practice hub (tab 0: Home1Fragment) opened from the home page of Guangdong, Guangzhou and education 1, its tree loaded. */
    private DetailActivity hub() {
        // Saving region and education before opening home decides which tree the hub loads and
        // waits for.
        UserInfoUtil.saveProvinceId(app, 2);
        UserInfoUtil.saveProvinceName(app, "广东");
        UserInfoUtil.saveCityId(app, 201);
        UserInfoUtil.saveCityName(app, "广州市");
        UserInfoUtil.saveEducationId(app, 1);
        UserInfoUtil.saveEducation(app, "教育理论综合知识");
        MainActivity main = home();
        main.findViewById(R.id.home_test).performClick();
        DetailActivity hub = AppTest.nextDetail(main);
        assertTrue(AppTest.idleUntil(() -> shown(hub, "第一章 教育学基础") && !loading()));
        return hub;
    }

    private static boolean shown(Activity a, String text) {
        return findByText(a.getWindow().getDecorView(), text) != null;
    }

    private static boolean loading() {
        // Any dialog still showing counts as loading; dismissed ones are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return true;
        return false;
    }

    /** The hub's tab 0. */
    private static Home1Fragment home1(DetailActivity hub) {
        // The hub's first managed fragment holds tab 0 in its field fragment1, read by reflection.
        return ReflectionHelpers.getField(hub.getSupportFragmentManager().getFragments().get(0), "fragment1");
    }

    @Test
    public void rowsOnScreenKeepTheirCountsWhileANewChoiceIsRead() {
        DetailActivity hub = hub();
        hub.findViewById(R.id.notice_top_item2).performClick();     // subject 32, so both banks are here
        pick(R.id.pop_city_list1, 2);
        pick(R.id.pop_city_list2, 1);
        assertTrue(AppTest.idleUntil(() -> shown(hub, "第一章 教育基础知识和基本原理") && !loading()));

        SQLiteDatabase db = SqlHelper.getInstance(app).getWritableDatabase();
        // The transaction stays open until finally, while the wait below checks that some thread
        // is inside selectDataFromPhoneDb.
        db.beginTransaction();                                        // a slow phone: the local bank answers late
        try {
            hub.findViewById(R.id.notice_top_item3).performClick(); // back to education 1
            pick(R.id.pop_km_list, 0);
            assertTrue(AppTest.idleUntil(() -> reading("selectDataFromPhoneDb")));
            // Every count cell on screen must still read as digits slash digits while the new
            // choice is being read.
            for (String counts : HomeSteps.rows((ListView) hub.findViewById(R.id.home1_list), R.id.home_txt_yes))
                assertTrue(counts, counts.matches("\\d+ / \\d+"));
        } finally {
            // Ending the transaction in finally keeps a failed assertion from leaving it open.
            db.endTransaction();
        }
        assertTrue(AppTest.idleUntil(() -> shown(hub, "第一章 教育学基础") && !loading()));
    }

    /** Whether a thread is in the method named name. */
    private static boolean reading(String name) {
        // Scans every live thread's stack and matches by method name only.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack) if (e.getMethodName().equals(name)) return true;
        return false;
    }

    @Test
    public void theHubsViewBuiltAgainAfterTheBankTurnsItsPicturesOnceEveryFiveSeconds() {
        DetailActivity hub = hub();
        Home1Fragment home1 = home1(hub);
        FragmentManager fm = home1.getFragmentManager();
        fm.beginTransaction().detach(home1).commit();                // as a pager does with a page it lets go
        fm.executePendingTransactions();
        fm.beginTransaction().attach(home1).commit();
        fm.executePendingTransactions();
        assertTrue(AppTest.idleUntil(() -> home1.getView().findViewById(R.id.home_fragmentGvVp) != null && !loading()));
        ViewPager pictures = home1.getView().findViewById(R.id.home_fragmentGvVp);
        // Ten seconds of looper time must move the pictures exactly two steps, one per 5 s. A
        // second timer still running from the first view would show as a larger step.
        int at = pictures.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(at + 2, pictures.getCurrentItem());
    }

    @Test
    public void aSmartTestOnAnotherEducationGetsThatEducationsBank() throws Exception {
        HomeSteps.signIn(app, "13700270002", "provinceId=2&cityId=201&educationId=1&subjectId=0");
        DetailActivity hub = hub();
        // Question 21 must be absent before the test and present after it, which shows the second
        // education's bank was fetched.
        assertNull(new SqlDatabse(app).queryQuestionById("21"));
        AppTest.click(hub, "模拟考试");
        hub.findViewById(R.id.info_layout_subject).performClick();  // education 2, its save lost with the network
        assertTrue(AppTest.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        // lost runs the pick with the network off and waits for the network hint. The saved
        // education must stay 1.
        AppTest.lost(() -> pick(R.id.pop_km_list, 1));
        assertEquals(1, UserInfoUtil.getEducationId(app));
        hub.findViewById(R.id.start_test_btn).performClick();
        // Starting the smart test must end in the toast about too few questions, after the bank
        // for the chosen education was fetched.
        assertTrue(AppTest.idleUntil(() -> "题目数量不足15题，无法智能出题".equals(ShadowToast.getTextOfLatestToast())));
        assertNotNull(new SqlDatabse(app).queryQuestionById("21"));
        Fragment set = home1(hub).fragment;                            // the hub keeps the region it was handed
        assertEquals("201", ReflectionHelpers.getField(set, "cid"));
        assertEquals("广东广州市", ReflectionHelpers.getField(set, "cityStr"));
    }
}
