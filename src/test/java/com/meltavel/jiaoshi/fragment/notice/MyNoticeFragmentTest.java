/*
 * Saves a region, education and subject on the server for a signed-in user and checks that the
 * news screen lists only the matching articles. A second test makes page loads fail and checks
 * that the spinner stops and that loading works again afterwards.
 */
package com.meltavel.jiaoshi.fragment.notice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.activity.MainActivity;
import com.meltavel.jiaoshi.fragment.home.MyNoticeFragment;
import com.meltavel.jiaoshi.fragment.member.Users;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** My exam news (30): the news of the signed-in user's region, education and subject. */
@RunWith(RobolectricTestRunner.class)
public class MyNoticeFragmentTest {
    @Test
    public void showsTheNewsOfTheSavedRegionEducationAndSubject() throws Exception {
        String session = Users.signIn(RuntimeEnvironment.getApplication(), "13900010031");
        // Province 2, city 201, education 2 and subject 33 are stored server-side. Province 2 is
        // also saved locally before the app starts.
        AppTest.post("Users/edit", "sessionId=" + session + "&provinceId=2&cityId=201&educationId=2&subjectId=33");
        UserInfoUtil.saveProvinceId(RuntimeEnvironment.getApplication(), 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home header shows the saved subject once the profile has loaded.
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(main.getWindow().getDecorView(), "报考科目：中学语文学科知识") != null));
        AppTest.click(main, "考试资讯");
        DetailActivity news = AppTest.nextDetail(main);
        View root = news.getWindow().getDecorView();
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(root, "广东省2024年中小学教师公开招聘工作启动") != null));
        assertNotNull(AppTest.findByText(root, "教师资格证报考条件详解"));
        // Articles outside the saved region or subject must be absent.
        assertNull(AppTest.findByText(root, "江苏省教师资格认定工作安排"));
        assertNull(AppTest.findByText(root, "教育知识与能力高分备考经验分享"));
        assertNull(AppTest.findByText(root, News.ARTICLE));
        News.open(news, "教师资格证报考条件详解");
    }

    @Test
    public void aPageLostToTheNetworkEndsTheSpinnerAndLoadsAgain() {
        AppTest.startServer();
        DetailActivity news = AppTest.detail(DetailActivity.FRAGMENT_MYNOTICE, "考试资讯");
        MyNoticeFragment f = (MyNoticeFragment) news.getSupportFragmentManager().getFragments().get(0);
        // mListView is read by reflection to count rows through its adapter.
        ListView list = ReflectionHelpers.getField(f, "mListView");
        // The first page holds 5 rows.
        assertTrue(AppTest.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5));
        // The spinner must be off after a lost load-more and after a lost pull-down.
        AppTest.lost(() -> AppTest.loadMore(f));
        assertFalse(AppTest.spinner(f).isRefreshing());
        AppTest.lost(() -> AppTest.pullDown(f));
        assertFalse(AppTest.spinner(f).isRefreshing());
        AppTest.loadMore(f);
        // A later load-more still works and appends the sixth row.
        assertTrue(AppTest.idleUntil(() -> list.getAdapter().getCount() == 6));
    }
}
