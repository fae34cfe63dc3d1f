/*
 * Checks the answer sheet and the learning report that follow a practice. sheet opens the sheet
 * screen for a practice, taps a question number or the finishing button, and hands the sheet's
 * result back to the practice. Robolectric does not deliver that result itself. The hand-in
 * button's label and what follows depend on the practice type. Node practice saves a report to the
 * server. A collected practice just finishes. A smart test shows a report without saving it. A
 * lapsed session sends the report screen to login first and submits after the login result
 * returns.
 */
package com.meltavel.jiaoshi.fragment.home.test;

import static com.meltavel.jiaoshi.AppTest.post;
import static com.meltavel.jiaoshi.fragment.home.test.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.mainlibrary.utils.common.SessionUtils;
import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.fragment.home.HomeSteps;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /** Opens the answer sheet of practice t, taps text on it and hands its result back to t. */
    private static void sheet(DetailActivity t, String expectButton, String text) {
        t.findViewById(R.id.main_test_sheet).performClick();
        Intent i = shadowOf(t).getNextStartedActivity();
        // The sheet is a separate DetailActivity built from the intent the practice started.
        DetailActivity sheet = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        settle();
        assertNotNull(AppTest.findByText(sheet.getWindow().getDecorView(), expectButton));
        tap(sheet.getWindow().getDecorView(), text);
        assertTrue(sheet.isFinishing());
        // Passes the sheet's own result code and intent back, so the practice reacts exactly as it
        // would on a real return.
        shadowOf(t).receiveResult(i, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        settle();
    }

    private static JSONArray reports(String session) throws Exception {
        return post("LearnReport/learnReportList", "pageSize=10&pageNum=1&sessionId=" + session).getJSONArray("data");
    }

    @Test
    public void sheetJumpsAndHandsInTheReport() throws Exception {
        String session = signIn("13500000201");
        DetailActivity t = chapter();
        tap(page(t).getView(), "心理起源说"); // question 1 right (2 of 39 points)
        // Tapping question number 4 on the sheet moves the practice pager to index 3.
        sheet(t, "交卷", "4");
        assertEquals(3, test(t).pager.getCurrentItem());
        sheet(t, "交卷", "交卷");
        assertTrue(t.isFinishing());
        // Handing in finishes the practice and opens the report screen as the next DetailActivity.
        DetailActivity r = AppTest.nextDetail(t);
        assertTrue(until(() -> "已保存到学习报告".equals(ShadowToast.getTextOfLatestToast())));
        assertNotNull(AppTest.findByText(r.getWindow().getDecorView(), "2.0分"));
        assertNotNull(AppTest.findByText(r.getWindow().getDecorView(), "39.0分"));
        assertNotNull(AppTest.findByText(r.getWindow().getDecorView(), "手机：13500000201"));
        assertEquals(1, reports(session).length());
        // The saved report records an answerRate of 5 for 2 of 39 points.
        assertEquals(5, reports(session).getJSONObject(0).getInt("answerRate"));
    }

    @Test
    public void reportWithALapsedSessionSignsInAndSubmitsAgain() throws Exception {
        String session = signIn("13500000202");
        // Overwrites the stored session, so the report submission must fail and ask for a login.
        SessionUtils.storeSession(org.robolectric.RuntimeEnvironment.getApplication(), "lapsed");
        // The report screen (index 33) is opened directly with one question scored 2, answered
        // between times 1000 and 3000.
        Intent i = new Intent().putExtra("fragment_index", 33).putExtra("title", "答题报告").putExtra("type", 2)
                .putExtra("title1", "练习").putExtra("question", new int[]{1}).putExtra("score", new double[]{2})
                .putExtra("cstart", new long[]{1000}).putExtra("cstop", new long[]{3000})
                .putExtra("data", "{\"ret\":0,\"data\":{\"list\":[{\"Id\":1,\"fraction\":2}]}}");
        DetailActivity r = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        assertTrue(until(() -> shadowOf(r).peekNextStartedActivityForResult() != null));
        Intent loginIntent = shadowOf(r).getNextStartedActivityForResult().intent;
        // Index 0 is the login screen, started for a result so the report can retry once signed
        // in.
        assertEquals(0, loginIntent.getIntExtra("fragment_index", -1));
        DetailActivity login = Robolectric.buildActivity(DetailActivity.class, loginIntent).setup().get();
        login(login, "13500000202");
        shadowOf(r).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(until(() -> "已保存到学习报告".equals(ShadowToast.getTextOfLatestToast())));
        // Counted against the original session: the re-login must have submitted to the same
        // account.
        assertEquals(1, reports(session).length());
    }

    @Test
    public void collectedPracticeSheetFinishesWithoutAReport() throws Exception {
        String session = signIn("13500000203");
        // Collects question 3 on the server, so the member page's collection opens a one-question
        // practice.
        post("Questions/questionsCollectionAdd", "questionsId=3&sessionId=" + session);
        hub();
        com.meltavel.jiaoshi.activity.MainActivity main = main();
        HomeSteps.list(main, R.id.home_list);
        main.gotoMenu(2);
        settle();
        main.findViewById(R.id.member_collect).performClick();
        assertTrue(until(() -> shadowOf(main).peekNextStartedActivity() != null));
        DetailActivity t = open(main);
        // Type 1 marks the collected practice, whose sheet shows "完成" instead of "交卷".
        assertEquals(1, t.getIntent().getIntExtra("type", 0));
        sheet(t, "完成", "完成");
        assertTrue(t.isFinishing());
        // Finishing a collected practice starts no report screen.
        assertNull(shadowOf(t).getNextStartedActivity());
    }

    @Test
    public void smartTestSheetHandsInAReportThatIsNotSubmitted() throws Exception {
        String session = signIn("13500000204");
        DetailActivity hub = hub();
        Intent i = new Intent(hub, DetailActivity.class).putExtra("fragment_index", 25).putExtra("title", "智能预测")
                .putExtra("type", 3).putExtra("str", "15,1,2,3,4,5,6,7,9,10,11,12,13,14,16");
        hub.startActivity(i);
        DetailActivity t = open(hub);
        // All 15 ids in str become pager pages.
        assertEquals(15, test(t).getPagerSize());
        sheet(t, "交卷", "交卷");
        DetailActivity r = AppTest.nextDetail(t);
        settle();
        assertEquals(33, r.getIntent().getIntExtra("fragment_index", -1));
        // The smart test shows its report but saves nothing to the server list.
        assertEquals(0, reports(session).length());
    }

    @Test
    public void timedPastPaperCountsDown() throws Exception {
        signIn("13500000205");
        DetailActivity hub = hub();
        hub.startActivity(new Intent(hub, DetailActivity.class).putExtra("fragment_index", 25).putExtra("type", 4)
                .putExtra("title", "2019年下半年中学教育知识与能力真题").putExtra("str", "1,3,11,14,").putExtra("isTimerType", 1));
        DetailActivity t = open(hub);
        // The countdown runs on a real timer from 120：00, so any of its first seconds is accepted.
        assertTrue(until(() -> {
            java.util.List<String> shown = new java.util.ArrayList<>();
            AppTest.texts(t.getWindow().getDecorView(), shown);
            // Matches 119：50 to 119：59, written with a full-width colon as on screen.
            return shown.stream().anyMatch(s -> s.matches("119：5\\d"));
        }));
    }
}
