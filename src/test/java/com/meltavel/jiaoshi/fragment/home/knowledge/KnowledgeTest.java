/*
 * Covers the knowledge-point screens reached from the home page: the paged, sortable point list; a
 * point's detail with its article and practice items; and an article with its HTML and paged
 * comments. setUp starts the server, signs out, and saves province 1 before any MainActivity is
 * built. home() waits until home_list has rows, and firstPoint() taps 教育的起源 there and waits for
 * that point's item list. Tests that need comments sign in and post six of them first, one more
 * than a page holds. Paging is driven both by scrolling and by calling the fragments' listener
 * methods directly.
 */
package com.meltavel.jiaoshi.fragment.home.knowledge;

import static com.meltavel.jiaoshi.fragment.home.HomeSteps.rows;
import static com.meltavel.jiaoshi.fragment.home.HomeSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

    @Before
    public void setUp() {
        AppTest.startServer();
        MyGlobal.isLogin = false;
        // Saved before any MainActivity exists, so the home list in every test loads under
        // province 1.
        UserInfoUtil.saveProvinceId(RuntimeEnvironment.getApplication(), 1);
    }

    /** The home page with its point list loaded. */
    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.home_list);
        // Waits for actual rows, not only an adapter, because firstPoint taps a row right
        // afterwards.
        assertTrue(AppTest.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return main;
    }

    /** The screen the home page's first point (教育的起源) opens, with its items loaded. */
    private static DetailActivity firstPoint() {
        MainActivity main = home();
        tapRow(main.findViewById(R.id.home_list), R.id.know_title, "教育的起源");
        DetailActivity point = AppTest.nextDetail(main);
        HomeSteps.list(point, R.id.know_detail_list);
        return point;
    }

    /**
     * Only rows that have a rowId TextView count, since rows() skips the others; the list is
     * returned once at least atLeast of them are present.
     */
    private static ListView listOf(DetailActivity a, int rowId, int atLeast) {
        ListView list = HomeSteps.list(a);
        assertTrue(AppTest.idleUntil(() -> rows(list, rowId).size() >= atLeast));
        return list;
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void pointsSortRefreshAndLoadPageByPage() {
        MainActivity main = home();
        main.findViewById(R.id.layout_knowledge).performClick();
        DetailActivity a = AppTest.nextDetail(main);
        KnowledgeListFragment f = (KnowledgeListFragment) a.getSupportFragmentManager().getFragments().get(0);
        ListView list = listOf(a, R.id.know_title, 5);
        assertEquals(Arrays.asList("感觉与知觉", "教育的属性", "素质教育观", "学习动机理论", "课程类型的划分"), rows(list, R.id.know_title));
        // Selecting the fifth row and then letting 800 ms pass lets the scroll-triggered load run:
        // the first page of 5 plus 3 more rows gives 8.
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(AppTest.idleUntil(() -> list.getAdapter().getCount() == 8));

        // Each notice_top_item button re-sorts the list, and each sort is checked by the title
        // that comes first.
        a.findViewById(R.id.notice_top_item3).performClick();
        assertTrue(AppTest.idleUntil(() -> rows(list, R.id.know_title).get(0).equals("素质教育观")));
        a.findViewById(R.id.notice_top_item2).performClick();
        assertTrue(AppTest.idleUntil(() -> rows(list, R.id.know_title).get(0).equals("感觉与知觉")));
        a.findViewById(R.id.notice_top_item4).performClick();
        assertTrue(AppTest.idleUntil(() -> rows(list, R.id.know_title).get(0).equals("教育的起源")));
        // Re-sorting drops back to a single page of 5, although 8 rows were loaded before.
        assertEquals(5, rows(list, R.id.know_title).size());
        // Tapping notice_top_item4 a second time reverses its order, so 学习动机理论 replaces 教育的起源 at
        // the top.
        a.findViewById(R.id.notice_top_item4).performClick();
        assertTrue(AppTest.idleUntil(() -> rows(list, R.id.know_title).get(0).equals("学习动机理论")));

        // Calls the fragment's last-item listener directly to load page two without scrolling.
        f.onListLastItemVisible(list);
        assertTrue(AppTest.idleUntil(() -> rows(list, R.id.know_title).size() == 8));
        // A refresh returns to 5 rows and keeps the sort chosen last, so 学习动机理论 stays first.
        f.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(AppTest.idleUntil(() -> rows(list, R.id.know_title).size() == 5));
        assertEquals("学习动机理论", rows(list, R.id.know_title).get(0));

        tapRow(list, R.id.know_title, "素质教育观");
        Intent point = shadowOf(a).getNextStartedActivity();
        assertEquals(21, point.getIntExtra("fragment_index", -1));
        // A point's JSON in data must carry the tapped point's Id, 22 for 素质教育观.
        assertTrue(point.getStringExtra("data").contains("\"Id\":22"));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void pointsFailedLoadAndRefreshStopTheSpinnerAndSkipNoPage() {
        MainActivity main = home();
        main.findViewById(R.id.layout_knowledge).performClick();
        DetailActivity a = AppTest.nextDetail(main);
        KnowledgeListFragment f = (KnowledgeListFragment) a.getSupportFragmentManager().getFragments().get(0);
        ListView list = listOf(a, R.id.know_title, 5);
        AppTest.lost(() -> AppTest.loadMore(f));
        assertFalse(AppTest.spinner(f).isRefreshing());
        // A failed load must not advance the page: the next successful load still brings the list
        // to 8, meaning page two rather than page three.
        AppTest.loadMore(f);
        assertTrue(AppTest.idleUntil(() -> rows(list, R.id.know_title).size() == 8));
        AppTest.lost(() -> AppTest.pullDown(f));
        assertFalse(AppTest.spinner(f).isRefreshing());
    }

    @Test
    public void pointDetailNumbersItsItemsAndOpensArticleOrPractice() {
        DetailActivity point = firstPoint();
        assertNotNull(AppTest.findByText(point.getWindow().getDecorView(), "教育的起源"));
        ListView items = point.findViewById(R.id.know_detail_list);
        // A point's items are its articles followed by its practice, whose title is prefixed with
        // 练习：.
        assertEquals(Arrays.asList("教育起源的三种学说", "练习：教育的起源"), rows(items, R.id.item_know_detail_title));

        tapRow(items, R.id.item_know_detail_title, "教育起源的三种学说");
        Intent article = shadowOf(point).getNextStartedActivity();
        assertEquals(22, article.getIntExtra("fragment_index", -1));
        assertEquals("1001", article.getStringExtra("id"));
        assertTrue(article.getStringExtra("web").contains("劳动起源说"));

        tapRow(items, R.id.item_know_detail_title, "练习：教育的起源");
        Intent practice = shadowOf(point).getNextStartedActivity();
        assertEquals(25, practice.getIntExtra("fragment_index", -1));
        assertEquals("3", practice.getStringExtra("id"));
        assertEquals("练习：教育的起源", practice.getStringExtra("title"));
        // A practice opened from a point carries no type extra.
        assertFalse(practice.hasExtra("type"));
    }

    @Test
    public void articleShowsItsHtmlAndCommentsPageByPageAndANewCommentShows() throws Exception {
        // Signing in first gives the comment posts a session; six comments are one more than the
        // first page of five shows.
        String session = HomeSteps.signIn(RuntimeEnvironment.getApplication(), "13700000301", "provinceId=1&cityId=101");
        for (int i = 1; i <= 6; i++) AppTest.post("Questions/questionsCommentAdd", "questionsId=1001&content=第" + i + "条&sessionId=" + session);
        DetailActivity point = firstPoint();
        tapRow(point.findViewById(R.id.know_detail_list), R.id.item_know_detail_title, "教育起源的三种学说");
        DetailActivity article = AppTest.nextDetail(point);
        ItemDetailFragment f = (ItemDetailFragment) article.getSupportFragmentManager().getFragments().get(0);
        ListView list = listOf(article, R.id.reply_con, 5);
        WebView web = article.findViewById(R.id.item_detail_web);
        // The article HTML goes to the WebView through loadDataWithBaseURL, which Robolectric
        // records for this check.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("劳动起源说"));
        // Comments come newest first, so the first page runs from 第6条 down to 第2条 and 第1条 waits
        // for page two.
        assertEquals(Arrays.asList("第6条", "第5条", "第4条", "第3条", "第2条"), rows(list, R.id.reply_con));
        f.onListLastItemVisible(list);
        assertTrue(AppTest.idleUntil(() -> rows(list, R.id.reply_con).contains("第1条")));

        ((EditText) article.findViewById(R.id.item_detail_edit)).setText("讲得很清楚");
        article.findViewById(R.id.item_detail_btn).performClick();
        // A new comment must appear at the top of the list, with a success toast and the signed-in
        // user's name in its row.
        assertTrue(AppTest.idleUntil(() -> rows(list, R.id.reply_con).get(0).equals("讲得很清楚")));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        List<String> names = rows(list, R.id.reply_name);
        assertEquals("学员0301", names.get(0));
    }

    @Test
    public void articleCommentsFailedLoadAndRefreshStopTheSpinnerAndSkipNoPage() throws Exception {
        String session = HomeSteps.signIn(RuntimeEnvironment.getApplication(), "13700290001", "provinceId=1&cityId=101");
        for (int i = 1; i <= 6; i++) AppTest.post("Questions/questionsCommentAdd", "questionsId=1003&content=评" + i + "&sessionId=" + session);
        // Built straight from an intent holding the extras a point screen sends, so no home page
        // or point list is needed.
        Intent intent = new Intent().putExtra("fragment_index", 22).putExtra("title", "文章").putExtra("id", "1003").putExtra("web", "<p>x</p>");
        DetailActivity article = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ItemDetailFragment f = (ItemDetailFragment) article.getSupportFragmentManager().getFragments().get(0);
        ListView list = listOf(article, R.id.reply_con, 5);
        AppTest.lost(() -> AppTest.loadMore(f));
        assertFalse(AppTest.spinner(f).isRefreshing());
        AppTest.loadMore(f);
        // 评1 is the oldest of the six comments, so it appears only once the second page has
        // loaded.
        assertTrue(AppTest.idleUntil(() -> rows(list, R.id.reply_con).contains("评1")));
        AppTest.lost(() -> AppTest.pullDown(f));
        assertFalse(AppTest.spinner(f).isRefreshing());
    }

    @Test
    public void signedOutCommentIsRefused() {
        // This test never signs in, so clicking send has no session to use.
        Intent intent = new Intent().putExtra("fragment_index", 22).putExtra("title", "文章").putExtra("id", "1002").putExtra("web", "<p>x</p>");
        DetailActivity article = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ListView list = HomeSteps.list(article);
        ((EditText) article.findViewById(R.id.item_detail_edit)).setText("未登录的评论");
        article.findViewById(R.id.item_detail_btn).performClick();
        assertTrue(AppTest.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
        // The refused comment must not be added to the list locally either.
        assertFalse(rows(list, R.id.reply_con).contains("未登录的评论"));
    }
}
