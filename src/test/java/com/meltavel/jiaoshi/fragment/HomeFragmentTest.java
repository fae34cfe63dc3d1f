package com.meltavel.jiaoshi.fragment;

import static com.meltavel.jiaoshi.AppTest.findByText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.MainActivity;
import com.meltavel.jiaoshi.fragment.home.HomeSteps;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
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
        assertTrue(AppTest.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return main;
    }

    /** Clicks the view with id on the home page and answers the screen index it started (-1: none). */
    private static int open(MainActivity main, int id) {
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? -1 : next.getIntExtra("fragment_index", -1);
    }

    @Test
    public void signedInShowsStatisticsProfileAndPointsAndOpensItsScreens() throws Exception {
        HomeSteps.signIn(app, "13700000101", "provinceId=1&cityId=101&educationId=1&subjectId=32");
        SqlDatabse db = new SqlDatabse(app);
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
        list.getAdapter().getView(0, null, list).performClick();
        Intent point = shadowOf(main).getNextStartedActivity();
        assertEquals(21, point.getIntExtra("fragment_index", -1));
        assertEquals("教育的起源", new JSONObject(point.getStringExtra("data")).getString("name"));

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
        assertEquals(-1, open(main, R.id.home_layout3));
        assertTrue(AppTest.idleUntil(() -> "请先登录！".equals(ShadowToast.getTextOfLatestToast())));

        main.findViewById(R.id.id_stickynavlayout_indicator).performClick();
        Intent login = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(0, login.getIntExtra("fragment_index", -1));
        HomeSteps.signIn(app, "13700000102", "provinceId=2&cityId=201&educationId=2&subjectId=0");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        View root = main.getWindow().getDecorView();
        assertTrue(AppTest.idleUntil(() -> findByText(root, "报考学段：教育学与心理学") != null));
        assertNotNull(findByText(root, "报考科目：全部科目"));
    }
}
