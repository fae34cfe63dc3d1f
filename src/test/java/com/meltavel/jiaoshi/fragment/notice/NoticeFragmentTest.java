/*
 * Checks the news tab's category pop-up, a signed-in user's province filtering, and spinner
 * handling when loads fail. The pop-up is a separate window, so popList searches the window
 * manager's views for its list. It returns null until that window shows, which lets idleUntil wait
 * on it.
 */
package com.meltavel.jiaoshi.fragment.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.activity.MainActivity;
import com.meltavel.jiaoshi.fragment.home.HomeSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeFragmentTest {
    @Test
    public void categoryFiltersTheListAndARowOpensTheArticle() {
        MainActivity main = News.tab();
        View root = main.getWindow().getDecorView();
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(root, News.ARTICLE) != null));

        AppTest.click(main, "全部分类");
        assertTrue(AppTest.idleUntil(() -> popList(main) != null));
        ListView pop = popList(main);
        TextView type = AppTest.findByText(pop, "报考指南");
        // The position is taken from the row view itself, so the click matches the row showing
        // that category.
        pop.performItemClick(type, pop.getPositionForView(type), 0);
        // After filtering, the default article drops out and only the chosen category's articles
        // remain.
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(root, News.ARTICLE) == null));
        assertNotNull(AppTest.findByText(root, "报考指南"));
        assertNotNull(AppTest.findByText(root, "江苏省教师资格认定工作安排"));
        assertNull(AppTest.findByText(root, "广东省2024年中小学教师公开招聘工作启动"));

        DetailActivity detail = News.open(main, "教师资格证报考条件详解");
        // The opened detail receives the row's article id as a string extra.
        assertEquals("2", detail.getIntent().getStringExtra("id"));
        assertNotNull(AppTest.findByText(detail.getWindow().getDecorView(), "详情"));
    }

    @Test
    public void aSignedInUserFirstSeesTheirProvinceUnderAFullHeightHeader() throws Exception {
        // Signs in with province 2 and city 201, so the first list shows that province's news and
        // hides another province's article.
        HomeSteps.signIn(RuntimeEnvironment.getApplication(), "13700000601", "provinceId=2&cityId=201");
        MainActivity main = News.tab();
        ListView list = HomeSteps.list(main);
        List<String> titles = HomeSteps.rows(list, R.id.notice_title);
        assertTrue(titles.contains("广东省2024年中小学教师公开招聘工作启动"));
        assertFalse(titles.contains("江苏省教师资格认定工作安排"));
        float density = main.getResources().getDisplayMetrics().density;
        // The header must be 44dp tall, converted with the screen density and rounded. At density
        // 1.5, for example, that is 66 px.
        assertEquals(Math.round(44 * density), main.findViewById(R.id.notice_top_layout).getHeight());
    }

    @Test
    public void aFailedRefreshOrLoadMoreStopsTheSpinner() {
        MainActivity main = News.tab();
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(main.getWindow().getDecorView(), News.ARTICLE) != null));
        TabListFragment f = News.list(main, NoticeFragment.class);
        AppTest.lost(() -> AppTest.pullDown(f));
        // Both a lost pull-down and a lost load-more must leave the spinner stopped.
        assertFalse(AppTest.spinner(f).isRefreshing());
        AppTest.lost(() -> AppTest.loadMore(f));
        assertFalse(AppTest.spinner(f).isRefreshing());
    }

    /** The list of the category pop-up, once its window shows. */
    private static ListView popList(MainActivity main) {
        // Checks every window the shadow window manager has recorded and returns the first one
        // holding pop_km_list.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews()) {
            if (window.findViewById(R.id.pop_km_list) != null) return window.findViewById(R.id.pop_km_list);
        }
        return null;
    }
}
