/*
 * Collects an article from its detail as a signed-in user. It then opens the collected list from
 * the member tab and checks that the article is listed there and can be opened again.
 */
package com.meltavel.jiaoshi.fragment.notice;

import static org.junit.Assert.assertTrue;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.activity.MainActivity;
import com.meltavel.jiaoshi.fragment.member.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Collected news (16), from the member tab: what was collected in the detail. */
@RunWith(RobolectricTestRunner.class)
public class CollectNoticeListFragmentTest {
    @Test
    public void showsWhatWasCollectedInTheDetail() throws Exception {
        Users.signIn(RuntimeEnvironment.getApplication(), "13900010041");
        MainActivity main = News.tab();
        DetailActivity detail = News.open(main, "江苏省教师资格认定工作安排");
        News.tap(detail, "收藏");
        // The label switches to the collected state once the server accepts the collect.
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(detail.getWindow().getDecorView(), "已收藏") != null));

        // The taps go to the main activity, which is still behind the detail.
        AppTest.click(main, "我的");
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(main.getWindow().getDecorView(), "收藏的资讯") != null));
        News.tap(main, "收藏的资讯");
        DetailActivity collected = AppTest.nextDetail(main);
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(collected.getWindow().getDecorView(), "江苏省教师资格认定工作安排") != null));
        // News.open waits for the opened detail, so this proves the row leads back to the article.
        News.open(collected, "江苏省教师资格认定工作安排");
    }
}
