/*
 * Works through a practice session in MainTestFragment, built by the Steps helpers, with a
 * signed-in user. The tests tap answer texts on the current pager page and check four things.
 * Pager movement shows whether an answer was judged. The local SqlDatabse and QuestionsStateHelper
 * hold daily counts, the wrong book and per-question state. The server, via AppTest.post, holds
 * collections and comments. Other tests cover self-scoring of subjective questions, the more-pop
 * font size and collect actions, and state kept across activity recreation.
 */
package com.meltavel.jiaoshi.fragment.home.test;

import static com.meltavel.jiaoshi.AppTest.post;
import static com.meltavel.jiaoshi.fragment.home.test.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.bean.DailyBean;
import com.meltavel.jiaoshi.sqlLite.QuestionsStateHelper;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    private static String wrongBook(SqlDatabse db) {
        StringBuilder s = new StringBuilder();
        // Joins the question ids of every collected row, each followed by a comma. An empty book
        // gives "".
        for (com.meltavel.jiaoshi.bean.Collect c : db.queryAllCollect()) s.append(c.getQid()).append(',');
        return s.toString();
    }

    @Test
    public void bankNodePracticeJudgesAnswersAndKeepsThem() throws Exception {
        signIn("13500000101");
        DetailActivity t = chapter();
        MainTestFragment test = test(t);
        SqlDatabse db = new SqlDatabse(t);
        tap(page(t).getView(), "心理起源说"); // question 1, right: judged at once, next question follows
        assertEquals(1, test.pager.getCurrentItem());
        tap(page(t).getView(), "神话起源说"); // question 2, wrong: answer and analysis shown, into the wrong book
        assertEquals(1, test.pager.getCurrentItem());
        assertEquals(View.VISIBLE, page(t).getView().findViewById(R.id.main_test_anwer_layout).getVisibility());
        assertEquals("2,", wrongBook(db));
        // Jumping pages needs settle() before tapping, so the new page's view exists.
        test.pager.setCurrentItem(6); // question 7, multiple choice: judged on 确定
        settle();
        tap(page(t).getView(), "阶级性和等级性");
        tap(page(t).getView(), "与生产劳动相脱离");
        // Two picks on a multiple-choice question neither judge it nor move the pager.
        assertEquals(6, test.pager.getCurrentItem());
        tap(page(t).getView(), "出现专门的教育机构");
        tap(page(t).getView(), "确定");
        assertEquals(7, test.pager.getCurrentItem());
        DailyBean day = db.getDayByDate(new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
        // Three answered (questions 1, 2 and 7) and two right (1 and 7), counted under today's
        // date.
        assertEquals("3", day.getTotalTopic());
        assertEquals("2", day.getCorrectTopic());
        assertTrue(QuestionsStateHelper.getInstance(t).isCompleteQuestion("7"));
        // After one wrong answer to question 2, the test expects "1" in slot 0 and "0" in slot 1
        // of its statistics.
        assertEquals("1", QuestionsStateHelper.getInstance(t).obtainQuestionStatistics("2")[0]);
        assertEquals("0", QuestionsStateHelper.getInstance(t).obtainQuestionStatistics("2")[1]);
        test.pager.setCurrentItem(0); // back to the answered question 1: its clock stays stopped
        settle();
        // Revisiting an answered question must not restart its clock, so its start time stays at
        // or before its stop time.
        assertTrue(test.childStartTime[0] <= test.childStopTime[0]);
    }

    @Test
    public void subjectiveQuestionIsSelfScoredOnlyAfterAPick() throws Exception {
        signIn("13500000104");
        DetailActivity t = chapter();
        MainTestFragment test = test(t);
        test.pager.setCurrentItem(7); // question 13, 名称解析, 4 points
        settle();
        View p = page(t).getView();
        tap(p, "提交");
        assertEquals(View.VISIBLE, p.findViewById(R.id.main_test_anwer_layout).getVisibility());
        tap(p, "评分");
        PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Confirming without a pick scores 0 instead of leaving the score unset.
        pop.getContentView().findViewById(R.id.pop_score_ok).performClick(); // no score picked
        assertNotNull(AppTest.findByText(p, "自我评分：0分"));
        tap(p, "评分");
        pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.pop_score_list);
        // Position 1 in rows 4, 3, 2, 1, 0 is 3 points.
        list.performItemClick(null, 1, 1); // rows read 4, 3, 2, 1, 0
        pop.getContentView().findViewById(R.id.pop_score_ok).performClick();
        assertNotNull(AppTest.findByText(p, "自我评分：3分"));
        // MyScore is indexed by pager page, so the score lands at index 7.
        assertEquals(3.0, test.MyScore[7], 0);
    }

    @Test
    public void answeredPracticeSurvivesRecreation() throws Exception {
        signIn("13700290002");
        DetailActivity hub = hub();
        tap(hub.getWindow().getDecorView(), "练习");
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        // The practice screen is rebuilt from the hub's intent. The wait lasts until its pager has
        // an adapter, because pages load asynchronously.
        until(() -> test(c.get()) != null && test(c.get()).pager != null && test(c.get()).pager.getAdapter() != null);
        settle();
        tap(page(c.get()).getView(), "神话起源说"); // question 1, wrong: its comments load
        c.recreate();
        DetailActivity t = c.get();
        until(() -> test(t) != null && test(t).pager != null && test(t).pager.getAdapter() != null);
        settle();
        // After recreation, question 1 (already answered) is skipped and the pager opens on index
        // 1.
        assertEquals(1, test(t).pager.getCurrentItem()); // opens on the first question not yet done
        tap(page(t).getView(), "生物起源说"); // question 2, right: the rebuilt page judges it
        assertEquals(2, test(t).pager.getCurrentItem());
    }

    @Test
    public void morePopSetsFontSizeAndCollects() throws Exception {
        String session = signIn("13500000102");
        DetailActivity t = chapter();
        MainTestFragment test = test(t);
        View p = page(t).getView();
        t.findViewById(R.id.main_test_more).performClick();
        test.pop.getContentView().findViewById(R.id.more_txt3).performClick();
        // more_txt3 sets the question title's text size to 20. getTextSize reports it as a float,
        // compared within 0.1.
        assertEquals(20f, ((TextView) p.findViewById(R.id.main_test_title)).getTextSize(), 0.1f);
        t.findViewById(R.id.main_test_more).performClick();
        test.pop.getContentView().findViewById(R.id.pop_more_collect).performClick();
        assertTrue(until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        // Collecting on the practice screen must reach the server as question id "1".
        assertEquals("1", post("Users/myCollection", "sessionId=" + session).getJSONObject("data").getString("questionsIds"));
    }

    @Test
    public void commentAddedOnThePracticeScreenShowsInItsList() throws Exception {
        signIn("13500090001");
        DetailActivity t = chapter();
        tap(t.getWindow().getDecorView(), "看答案");
        MainTest2Fragment p = page(t);
        ((EditText) p.getView().findViewById(R.id.reply_edit)).setText("记住心理起源说");
        p.getView().findViewById(R.id.reply_btn).performClick();
        // The comment list reloads asynchronously, so the test polls until the new comment is
        // first.
        assertTrue(until(() -> "记住心理起源说".equals(firstComment(p))));
        assertEquals("记住心理起源说", post("Questions/questionsComment", "questionsId=1&pageSize=10&pageNum=1")
                .getJSONArray("data").getJSONObject(0).getString("content"));
    }
}
