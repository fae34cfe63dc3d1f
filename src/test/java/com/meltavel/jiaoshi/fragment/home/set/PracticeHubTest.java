/*
 * Exercises the practice hub reached from the home page's home_test button, against the server
 * that AppTest starts before each test. Each test saves a region first, and openHub then builds
 * MainActivity and replays its started intent as a real DetailActivity. Progress is tracked by
 * polling: texts on screen, showing dialogs (treated as loading), toasts, started intents, and the
 * rand column of the local questions table. The QuestionsStateHelper singleton is cleared before
 * each test so local answer state does not leak between tests.
 */
package com.meltavel.jiaoshi.fragment.home.set;

import static com.meltavel.jiaoshi.AppTest.pick;
import static com.meltavel.jiaoshi.AppTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.example.mainlibrary.utils.common.SessionUtils;
import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.activity.MainActivity;
import com.meltavel.jiaoshi.fragment.home.HomeSteps;
import com.meltavel.jiaoshi.fragment.member.Users;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;
import com.meltavel.jiaoshi.sqlLite.QuestionsStateHelper;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;
import com.meltavel.jiaoshi.sqlLite.SqlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/** The practice hub (DI 26) reached from the home page: question bank tree, bars, past papers, smart test, bank updates. */
@RunWith(RobolectricTestRunner.class)
public class PracticeHubTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by openHub and by the bank-update test, both of which build their own MainActivity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTest.startServer();
        Field f = QuestionsStateHelper.class.getDeclaredField("helper"); // a singleton that keeps the first test's context
        f.setAccessible(true);
        // The field is static, so set(null, null) clears it for every later test in this class.
        f.set(null, null);
    }

    /** What the region step of a first start saves: province, city and the first education. */
    private void region(int provinceId, String province, int cityId, String city) {
        UserInfoUtil.saveProvinceId(app, provinceId);
        UserInfoUtil.saveProvinceName(app, province);
        UserInfoUtil.saveCityId(app, cityId);
        UserInfoUtil.saveCityName(app, city);
        // The region step always saves education 1, so a hub opened after region starts on that
        // education's bank.
        UserInfoUtil.saveEducationId(app, 1);
        UserInfoUtil.saveEducation(app, "教育理论综合知识");
    }

    private ActivityController<DetailActivity> openHub() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_test).performClick();
        // Robolectric does not launch the started activity itself, so the intent MainActivity
        // queued is built and set up here.
        ActivityController<DetailActivity> hub = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The hub counts as ready once "练习" is shown and no dialog is up.
        assertTrue(AppTest.idleUntil(() -> shown(hub.get(), "练习") && !loading(hub.get())));
        return hub;
    }

    private static boolean shown(Activity a, String text) {
        return AppTest.findByText(a.getWindow().getDecorView(), text) != null;
    }

    private static boolean loading(Activity a) {
        // Any showing dialog counts, including the confirm dialogs that tapInDialog answers, not
        // only progress spinners.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return true;
        return false;
    }

    private static List<String> texts(Activity a) {
        List<String> out = new java.util.ArrayList<>();
        AppTest.texts(a.getWindow().getDecorView(), out);
        return out;
    }

    /** Taps the row (the nearest clickable parent) of the text. */
    private static void tapRow(Activity a, String text) {
        View v = AppTest.findByText(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // The result of the wait is not asserted, so a tap that leaves a dialog open does not fail
        // in this helper.
        AppTest.idleUntil(() -> !loading(a));
    }

    private static void tapInDialog(String text) {
        AppTest.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        // Idling the main looper runs whatever the dialog button posted, such as starting the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A bank download writes each question again with a new random sort key. */
    private String sortKey(String qid) {
        Cursor c = SqlHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT rand FROM questions WHERE qid=?", new String[]{qid});
        try {
            // Null when the question is not in the local table. Callers compare keys before and
            // after a start to see whether the bank was written again.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void bankIsDownloadedAndItsTreeOpensPractice() {
        region(2, "广东", 201, "广州市");
        // Same yyyy.MM.dd form the daily counts are stored and looked up under.
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        SqlDatabse db = new SqlDatabse(app);                 // as the answering screen leaves them: 4 answered, 3 right,
        db.updateDaytotalTopic(today, 4);
        db.updateDaycorrectTopic(today, 3);
        QuestionsStateHelper.getInstance(app).storeCompleteQuestion("19");   // question 19 done right
        QuestionsStateHelper.getInstance(app).storeRightQuestion("19", true);
        DetailActivity hub = openHub().get();

        assertNotNull(db.queryQuestionById("20"));
        // Question 20 is present and question 1 is absent, which shows the download covered only
        // the saved education.
        assertNull(db.queryQuestionById("1"));              // only the bank of the saved education
        assertTrue(AppTest.idleUntil(() -> shown(hub, "113")));   // predicted score of 75 %
        assertTrue(texts(hub).containsAll(Arrays.asList("答题数量：4", "练习天数：1", "75", "第一章 教育学基础", "1 / 2")));
        tapRow(hub, "第一章 教育学基础");
        tapRow(hub, "第一节 教育的本质");
        List<String> t = texts(hub);
        // In the collected order, the point's count sits two texts after the point's name.
        assertEquals("1 / 2", t.get(t.indexOf("教育的属性") + 2));   // the point's own count

        AppTest.findByText(hub.getWindow().getDecorView(), "练习").performClick();
        Intent practice = shadowOf(hub).getNextStartedActivity();
        assertEquals(25, practice.getIntExtra("fragment_index", -1));
        assertEquals(2, practice.getIntExtra("type", -1));
        // A node practice is screen 25, type 2. It carries the node id and its question ids, each
        // followed by a comma.
        assertEquals("30", practice.getStringExtra("id"));
        assertEquals("19,20,", practice.getStringExtra("str"));
        hub.findViewById(R.id.home_txt_score2).performClick();
        assertEquals(41, shadowOf(hub).getNextStartedActivity().getIntExtra("fragment_index", -1));
        hub.findViewById(R.id.set_member).performClick();
        assertEquals(43, shadowOf(hub).getNextStartedActivity().getIntExtra("fragment_index", -1));
    }

    @Test
    public void barChoiceIsSavedAndReloadsTheTree() throws Exception {
        String phone = "13600000801";
        // A server account is needed here because the bar choice is posted to the user's profile.
        String session = Users.signUp(phone);
        SessionUtils.storeSession(app, session);
        region(2, "广东", 201, "广州市");
        ActivityController<DetailActivity> ctl = openHub();
        DetailActivity hub = ctl.get();

        hub.findViewById(R.id.notice_top_item2).performClick();   // subject: 中学 > 中学教育知识与能力
        // Row 2 of the first list, then row 1 of the second, select the subject named in the
        // comment above.
        pick(R.id.pop_city_list1, 2);
        pick(R.id.pop_city_list2, 1);
        assertTrue(AppTest.idleUntil(() -> shown(hub, "第一章 教育基础知识和基本原理") && !loading(hub)));
        assertTrue(texts(hub).contains("0 / 9"));
        // 32 is the subject id the server profile is expected to reach below.
        assertEquals(32, UserInfoUtil.getSubjectId(app));
        // The profile update is asynchronous, so it is polled. A failed post counts as not yet
        // saved instead of failing the test.
        assertTrue(AppTest.idleUntil(() -> {
            try {
                return post("Users/personal", "sessionId=" + session).getJSONObject("data").optInt("subjectId") == 32;
            } catch (Exception e) {
                return false;
            }
        }));
        ctl.pause().resume();                                         // back from practice: the choice stays
        AppTest.idleUntil(() -> !loading(hub));
        assertTrue(shown(hub, "第一章 教育基础知识和基本原理"));

        hub.findViewById(R.id.notice_top_item3).performClick();   // education: the tree shrinks to one chapter
        pick(R.id.pop_km_list, 0);
        assertTrue(AppTest.idleUntil(() -> shown(hub, "第一章 教育学基础") && !loading(hub)));
        assertFalse(shown(hub, "第二章 中学课程"));
        // Choosing an education clears the saved subject back to 0.
        assertEquals(0, UserInfoUtil.getSubjectId(app));
    }

    @Test
    public void pastPaperOpensFreePracticeOrTimedExam() {
        region(2, "广东", 201, "广州市");
        DetailActivity hub = openHub().get();
        // Switches the hub to its past-papers page.
        AppTest.click(hub, "历年真题");
        tapRow(hub, "2021年广东省教师招聘教育综合真题");
        tapInDialog("自由练习");
        Intent free = shadowOf(hub).getNextStartedActivity();
        assertEquals(25, free.getIntExtra("fragment_index", -1));
        // Free practice is type 4, with the paper's question ids and no timer extra. The exam
        // choice below differs only by isTimerType 1.
        assertEquals(4, free.getIntExtra("type", -1));
        assertEquals("19,20,", free.getStringExtra("str"));
        assertFalse(free.hasExtra("isTimerType"));
        tapRow(hub, "2021年广东省教师招聘教育综合真题");
        tapInDialog("模拟考试");
        assertEquals(1, shadowOf(hub).getNextStartedActivity().getIntExtra("isTimerType", 0));
    }

    @Test
    public void pastPapersComePageByPageAndAPageLostToTheNetworkLoadsAgain() {
        // This region's paper list runs past the first page of 10 rows.
        region(4, "四川", 401, "成都市");
        DetailActivity hub = openHub().get();
        AppTest.click(hub, "历年真题");
        ListView papers = papers(hub);
        assertEquals(10, papers.getAdapter().getCount());
        // The past-papers fragment is read by reflection from field fragment2 of the hub's first
        // fragment.
        TrueQuestionFragment f = ReflectionHelpers.getField(hub.getSupportFragmentManager().getFragments().get(0), "fragment2");
        AppTest.lost(() -> {
            // Selecting row 9, the last loaded row, asks for the next page. Idling one second lets
            // that request end inside AppTest.lost.
            papers.setSelection(9);                                      // scrolled to the last row: the next page, lost
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        });
        // After each lost request the refresh spinner must be stopped, or later loads would be
        // blocked behind it.
        assertFalse(AppTest.spinner(f).isRefreshing());
        AppTest.lost(() -> AppTest.pullDown(f));
        assertFalse(AppTest.spinner(f).isRefreshing());
        // A load once the network is back must add exactly the one missing paper: 10 rows become
        // 11.
        AppTest.loadMore(f);
        assertTrue(AppTest.idleUntil(() -> papers.getAdapter().getCount() == 11));
        // Passing a null convertView builds row 10 fresh from the adapter's data.
        View last = papers.getAdapter().getView(10, null, papers);
        assertEquals("2020年四川省教师招聘教育综合真题", ((android.widget.TextView) last.findViewById(R.id.item_true_title)).getText().toString());
    }

    @Test
    public void aRecreatedHubStillSwitchesItsPages() {
        region(2, "广东", 201, "广州市");
        ActivityController<DetailActivity> hub = openHub();
        // recreate destroys the hub and builds a new instance, so get() below returns the rebuilt
        // activity.
        hub.recreate();
        DetailActivity again = hub.get();
        assertTrue(AppTest.idleUntil(() -> shown(again, "练习") && !loading(again)));
        AppTest.click(again, "历年真题");
        assertTrue(AppTest.idleUntil(() -> shown(again, "2021年广东省教师招聘教育综合真题")));
    }

    private static ListView papers(Activity a) {
        // Finds the list by walking up from a known row title, so that title must already be on
        // screen.
        View title = AppTest.findByText(a.getWindow().getDecorView(), "2012年四川省教师招聘教育综合真题");
        View v = title;
        while (!(v instanceof ListView)) v = (View) v.getParent();
        return (ListView) v;
    }

    @Test
    public void smartTestTakesTheFifteenWeakestOrSaysTooFew() {
        region(2, "广东", 201, "广州市");
        // Marks question 1 answered right, so the smart test must leave it out.
        QuestionsStateHelper.getInstance(app).storeRightQuestion("1", true);   // the one question answered right
        DetailActivity hub = openHub().get();
        AppTest.click(hub, "模拟考试");
        hub.findViewById(R.id.start_test_btn).performClick();            // education 1: two questions
        assertTrue(AppTest.idleUntil(() -> "题目数量不足15题，无法智能出题".equals(ShadowToast.getTextOfLatestToast())));
        // The toast alone is not enough: the test also waits for the loading dialog to close
        // before tapping again.
        assertTrue(AppTest.idleUntil(() -> !loading(hub)));

        hub.findViewById(R.id.info_layout_ed).performClick();            // subject 32: sixteen questions
        pick(R.id.pop_city_list1, 2);
        pick(R.id.pop_city_list2, 1);
        hub.findViewById(R.id.start_test_btn).performClick();
        assertTrue(AppTest.idleUntil(() -> shadowOf(hub).peekNextStartedActivity() != null));
        Intent test = shadowOf(hub).getNextStartedActivity();
        assertEquals(25, test.getIntExtra("fragment_index", -1));
        assertEquals("智能预测", test.getStringExtra("title"));
        assertEquals(3, test.getIntExtra("type", -1));
        // split drops trailing empty strings, so a trailing comma adds no empty id. The set checks
        // there are 15 distinct ids.
        HashSet<String> ids = new HashSet<>(Arrays.asList(test.getStringExtra("str").split(",")));
        assertEquals(15, ids.size());
        assertFalse(ids.contains("1"));
        // Choosing a subject in the smart-test bar must not overwrite the region shown on the hub.
        assertTrue(shown(hub, "广东广州市"));                           // the hub's region bar keeps the province

        // Clears earlier toasts, so the wait below sees only this attempt's toast.
        ShadowToast.reset();
        hub.findViewById(R.id.info_layout_subject).performClick();       // back to education 1, its bank already here
        pick(R.id.pop_km_list, 0);
        hub.findViewById(R.id.start_test_btn).performClick();
        assertTrue(AppTest.idleUntil(() -> "题目数量不足15题，无法智能出题".equals(ShadowToast.getTextOfLatestToast())));
        // Too few questions must start nothing.
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void updatingTheBankByHandIsNotDownloadedAgainAtTheNextStart() {
        region(2, "广东", 201, "广州市");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the home list has loaded before switching to menu tab 2.
        HomeSteps.list(main, R.id.home_list);                            // the home page has loaded
        main.gotoMenu(2);
        // The top-bar image gets its listener only after the tab has set itself up, so the test
        // waits for it.
        assertTrue(AppTest.idleUntil(() -> main.findViewById(R.id.top_bar_right_image).hasOnClickListeners()));
        main.findViewById(R.id.top_bar_right_image).performClick();
        DetailActivity settings = AppTest.nextDetail(main);
        settings.findViewById(R.id.setting_update).performClick();        // Settings: the whole bank
        assertTrue(AppTest.idleUntil(() -> "更新完毕了哟".equals(ShadowToast.getTextOfLatestToast())));
        // The full-bank update brings question 1, which the education-only download leaves out.
        assertNotNull(new SqlDatabse(app).queryQuestionById("1"));
        String key = sortKey("19");

        DetailActivity hub = openHub().get();                            // the hub's first start takes it as current
        // An unchanged rand for question 19 shows the hub's first start did not download the bank
        // again.
        assertEquals(key, sortKey("19"));
        ShadowToast.reset();
        AppTest.click(hub, "更新题库");                                    // the hub: confirm, then the bank again
        tapInDialog("更新题库");
        assertTrue(AppTest.idleUntil(() -> "更新完毕了哟".equals(ShadowToast.getTextOfLatestToast()) && !loading(hub)));
        key = sortKey("19");
        // Reopening after a hub-side update must also keep the key, so that update is taken as
        // current too.
        openHub();
        assertEquals(key, sortKey("19"));
    }
}
