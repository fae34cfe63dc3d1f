/*
 * Tests the lists reached from the member page: the wrong-question book, collected questions,
 * study reports, the coin ledger, messages and collected news. The first three sign in through the
 * login screen with Steps and open the member tab with member(). The paging tests sign in with
 * Users.signIn and open each list screen directly. listed reads the private mListView of the first
 * fragment by reflection and waits for a row count. AppTest.lost wraps a pull or load-more, after
 * which the spinner must have stopped.
 */
package com.meltavel.jiaoshi.fragment.member.list;

import static com.meltavel.jiaoshi.AppTest.post;
import static com.meltavel.jiaoshi.fragment.home.test.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.example.mainlibrary.fragment.tab.TabListFragment;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.fragment.home.HomeSteps;
import com.meltavel.jiaoshi.fragment.member.Users;
import com.meltavel.jiaoshi.activity.MainActivity;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** The member page's lists: wrong-question book, collected questions and the collection hub, study reports, coins, messages. */
@RunWith(RobolectricTestRunner.class)
public class StudyListsTest {

    /**
     * Builds MainActivity, brings up the home list, switches to tab 2 and lets pending work run.
     */
    private static MainActivity member() {
        MainActivity main = main();
        HomeSteps.list(main, R.id.home_list);
        main.gotoMenu(2);
        settle();
        return main;
    }

    @Test
    public void wrongBookPractisesItsQuestionsUntilEmpty() throws Exception {
        // Steps.signIn signs in through the login screen, after resetting the question-state
        // helper, instead of writing the session directly.
        signIn("13500000301");
        DetailActivity t = chapter();
        tap(page(t).getView(), "神话起源说"); // question 1 wrong
        MainActivity main = member();
        main.findViewById(R.id.member_error).performClick();
        DetailActivity book = AppTest.nextDetail(main);
        // The book screen finishes at once and starts a practice screen, which open picks up.
        assertTrue(book.isFinishing());
        DetailActivity again = open(book);
        assertEquals("我的错题", again.getIntent().getStringExtra("title"));
        // The practice holds exactly the one question answered wrong.
        assertEquals(1, test(again).getPagerSize());
        tap(page(again).getView(), "心理起源说"); // now right: out of the book, and 完成 ends without a report
        // The local database's queryAllCollect list is empty after the right answer.
        assertTrue(new SqlDatabse(again).queryAllCollect().isEmpty());
        main.findViewById(R.id.member_error).performClick();
        DetailActivity empty = AppTest.nextDetail(main);
        settle();
        // With the book empty, the screen stays open and starts nothing.
        assertFalse(empty.isFinishing());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void collectedQuestionsOpenFromMemberAndHub() throws Exception {
        String session = signIn("13500000302");
        MainActivity main = member();
        main.findViewById(R.id.member_collect).performClick();
        assertTrue(until(() -> "你还未收藏任何题目".equals(ShadowToast.getTextOfLatestToast())));
        // The collection is added on the backend after the empty toast. Only the hub opened next,
        // not the earlier tap, sees question 4.
        post("Questions/questionsCollectionAdd", "questionsId=4&sessionId=" + session);
        DetailActivity hub = AppTest.detail(DetailActivity.FRAGMENT_COLLECT, "我的收藏");
        assertTrue(until(() -> AppTest.findByText(hub.getWindow().getDecorView(), "收藏的题目") != null));
        assertEquals("1", ((android.widget.TextView) hub.findViewById(R.id.collect_txt2)).getText().toString());
        hub.findViewById(R.id.collect_item2).performClick();
        android.content.Intent i = shadowOf(hub).getNextStartedActivity();
        // The collected-questions entry passes the question ids as "4" with type 1.
        assertEquals("4", i.getStringExtra("str"));
        assertEquals(1, i.getIntExtra("type", 0));
        DetailActivity items = AppTest.detail(DetailActivity.FRAGMENT_COLLECT2, "收藏");
        settle();
        assertFalse(items.isFinishing());
    }

    @Test
    public void studyReportsListAndDetail() throws Exception {
        String session = signIn("13500000303");
        // A report with fixed figures. On the detail screen, totalFraction 4.0 shows as 4.0分,
        // yesFraction 2.0 as 2.0分 and the 30-second times as 30秒.
        post("Questions/subtimQuestions", "isCollection=1&title=模拟报告&questionsId=1,2&questionsYesNum=1&questionsErrorNum=2"
                + "&yesFraction=2.0&totalFraction=4.0&averageFraction=1.5&makeTime=30&countryTime=30&averageTime=15&answerRate=50.0&type=1&sessionId=" + session);
        MainActivity main = member();
        main.findViewById(R.id.member_report).performClick();
        DetailActivity list = AppTest.nextDetail(main);
        assertTrue(until(() -> AppTest.findByText(list.getWindow().getDecorView(), "模拟报告") != null));
        tap(list.getWindow().getDecorView(), "模拟报告");
        DetailActivity detail = AppTest.nextDetail(list);
        View root = detail.getWindow().getDecorView();
        assertTrue(until(() -> AppTest.findByText(root, "4.0分") != null));
        assertNotNull(AppTest.findByText(root, "2.0分"));
        assertNotNull(AppTest.findByText(root, "30秒"));
        assertNotNull(AppTest.findByText(root, "手机：13500000303"));
    }

    /** The list screen a shows, once its adapter holds count rows. */
    private static TabListFragment listed(DetailActivity a, int count) {
        TabListFragment f = (TabListFragment) a.getSupportFragmentManager().getFragments().get(0);
        assertTrue(until(() -> rows(f) == count));
        return f;
    }

    private static int rows(TabListFragment f) {
        ListView list = ReflectionHelpers.getField(f, "mListView");
        // -1 means no adapter yet, which keeps "not loaded" apart from an empty list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void coinLedgerLoadsPageByPageAndAPageLostToTheNetworkLoadsAgain() throws Exception {
        String session = Users.signIn(RuntimeEnvironment.getApplication(), "13700250001");
        // 11 entries, of which the first page shows 10. The 11th appears only through load-more.
        for (int i = 0; i < 11; i++) post("UserFinance/userFinanceAdd", "money=1&source=2&sessionId=" + session);
        TabListFragment bill = listed(AppTest.detail(DetailActivity.FRAGMENT_BILL, "使用明细"), 10);
        // A load-more while the network is lost must stop its spinner. The retry that follows then
        // brings the list to 11 rows.
        AppTest.lost(() -> AppTest.loadMore(bill));
        assertFalse(AppTest.spinner(bill).isRefreshing());
        AppTest.loadMore(bill);
        assertTrue(until(() -> rows(bill) == 11));
        assertFalse(AppTest.spinner(bill).isRefreshing());
    }

    @Test
    public void messagesCollectedNewsAndCollectedItemsStopTheirSpinnerWhenTheNetworkIsLost() throws Exception {
        String session = Users.signIn(RuntimeEnvironment.getApplication(), "13700250002");
        // A new account lists 3 messages. A pull-down and a load-more are each tried with the
        // network lost.
        TabListFragment msg = listed(AppTest.detail(DetailActivity.FRAGMENT_MSG, "我的消息"), 3);
        AppTest.lost(() -> AppTest.pullDown(msg));
        assertFalse(AppTest.spinner(msg).isRefreshing());
        AppTest.lost(() -> AppTest.loadMore(msg));
        assertFalse(AppTest.spinner(msg).isRefreshing());

        // Six collected news items, of which the first page shows 5. After a failed load-more, the
        // next one brings the sixth.
        for (int id = 1; id <= 6; id++) post("Consultation/consultationCollectionAdd", "consultationId=" + id + "&sessionId=" + session);
        TabListFragment news = listed(AppTest.detail(DetailActivity.FRAGMENT_COLLECT1, "收藏的资讯"), 5);
        AppTest.lost(() -> AppTest.loadMore(news));
        assertFalse(AppTest.spinner(news).isRefreshing());
        AppTest.loadMore(news);
        assertTrue(until(() -> rows(news) == 6));

        TabListFragment items = listed(AppTest.detail(DetailActivity.FRAGMENT_COLLECT2, "收藏"), 5);
        AppTest.loadMore(items);
        // Only the spinner is checked here: it must stop once load-more finishes.
        assertTrue(until(() -> !AppTest.spinner(items).isRefreshing()));
    }
}
