/*
 * Walks the chapter-practice screens: the chapter list, a chapter's screen with its articles and
 * sections, and a section's screen with its points. Each tap is checked through the extras of the
 * started intent. detailWithLists builds the next DetailActivity a tap started and waits until its
 * know_detail_list2 has an adapter, so each level is loaded before its rows are read. The second
 * test wraps loadMore and pullDown in AppTest.lost, which the test name treats as failed loads,
 * and checks that the refresh spinner stops after each one.
 */
package com.meltavel.jiaoshi.fragment.home.chapter;

import static com.meltavel.jiaoshi.fragment.home.HomeSteps.rows;
import static com.meltavel.jiaoshi.fragment.home.HomeSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.fragment.home.HomeSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChapterTest {

    /**
     * Chapter and section screens both carry know_detail_list2, so this one wait serves either
     * level.
     */
    private static DetailActivity detailWithLists(DetailActivity from) {
        DetailActivity a = AppTest.nextDetail(from);
        HomeSteps.list(a, R.id.know_detail_list2);
        return a;
    }

    @Test
    public void chaptersOpenTheirArticlesSectionsAndPoints() {
        AppTest.startServer();
        DetailActivity chapters = AppTest.detail(DetailActivity.FRAGMENT_CHAPTER, "章节练习");
        ListView list = HomeSteps.list(chapters);
        // The chapter list fills asynchronously, so the test waits for all 6 rows before reading
        // or tapping them.
        assertTrue(AppTest.idleUntil(() -> rows(list, R.id.item_chapter_txt).size() == 6));
        tapRow(list, R.id.item_chapter_txt, "第一章 教育基础知识和基本原理");

        DetailActivity chapter = detailWithLists(chapters);
        assertEquals("第一章 教育基础知识和基本原理", chapter.getIntent().getStringExtra("title"));
        assertNotNull(AppTest.findByText(chapter.getWindow().getDecorView(), "第一章 教育基础知识和基本原理"));
        ListView articles = chapter.findViewById(R.id.know_detail_list);
        assertEquals(Arrays.asList("教育起源的三种学说", "古代教育的特征", "教育学发展史上的重要著作"), rows(articles, R.id.item_know_detail_title));
        tapRow(articles, R.id.item_know_detail_title, "古代教育的特征");
        // Articles are checked through their intent only: fragment_index 22 and the article id as
        // a string. No activity is built from that intent.
        Intent article = shadowOf(chapter).getNextStartedActivity();
        assertEquals(22, article.getIntExtra("fragment_index", -1));
        assertEquals("1002", article.getStringExtra("id"));

        ListView sections = chapter.findViewById(R.id.know_detail_list2);
        assertEquals(Arrays.asList("第一节 教育的产生与发展", "第二节 教育学的产生与发展"), rows(sections, R.id.item_chapter_txt));
        tapRow(sections, R.id.item_chapter_txt, "第一节 教育的产生与发展");
        DetailActivity section = detailWithLists(chapter);
        assertNotNull(AppTest.findByText(section.getWindow().getDecorView(), "本结小点"));
        ListView points = section.findViewById(R.id.know_detail_list2);
        tapRow(points, R.id.item_chapter_txt, "教育的发展阶段");
        Intent point = shadowOf(section).getNextStartedActivity();
        // A point carries its whole record as JSON in the data extra, so the test looks for its Id
        // field, 4 here, rather than a separate id extra.
        assertEquals(21, point.getIntExtra("fragment_index", -1));
        assertTrue(point.getStringExtra("data").contains("\"Id\":4"));
    }

    @Test
    public void failedLoadAndRefreshStopTheSpinner() {
        AppTest.startServer();
        DetailActivity chapters = AppTest.detail(DetailActivity.FRAGMENT_CHAPTER, "章节练习");
        // The first fragment of the FRAGMENT_CHAPTER screen is cast so that its spinner and paging
        // can be driven directly.
        ChapterListFragment f = (ChapterListFragment) chapters.getSupportFragmentManager().getFragments().get(0);
        ListView list = HomeSteps.list(chapters);
        assertTrue(AppTest.idleUntil(() -> rows(list, R.id.item_chapter_txt).size() == 6));
        // After each wrapped call the spinner must be stopped, or the list would appear to stay in
        // a loading state.
        AppTest.lost(() -> AppTest.loadMore(f));
        assertFalse(AppTest.spinner(f).isRefreshing());
        AppTest.lost(() -> AppTest.pullDown(f));
        assertFalse(AppTest.spinner(f).isRefreshing());
    }
}
