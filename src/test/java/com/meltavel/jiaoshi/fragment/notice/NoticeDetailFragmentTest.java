/*
 * Likes and collects an article as a signed-in user, then reopens it to check both states persist.
 * It also checks the intents that share, comments and tip produce. A second test checks that a
 * like is refused when signed out.
 */
package com.meltavel.jiaoshi.fragment.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.fragment.member.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeDetailFragmentTest {
    @Test
    public void likeAndCollectStayWhenReopenedShareAndOpenCommentsAndTip() throws Exception {
        Users.signIn(RuntimeEnvironment.getApplication(), "13900010001");
        DetailActivity detail = News.article();
        View root = detail.getWindow().getDecorView();
        News.tap(detail, "点赞");
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(root, "已赞") != null));
        News.tap(detail, "收藏");
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(root, "已收藏") != null));

        // The reopened detail is a fresh activity, so the liked and collected labels must come
        // from the server. The rest of the test keeps using the first detail.
        View again = News.article().getWindow().getDecorView();
        assertNotNull(AppTest.findByText(again, "已赞"));
        assertNotNull(AppTest.findByText(again, "已收藏"));

        News.tap(detail, "分享");
        // Choosing the first share item is enough to produce the success toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("成功分享~", ShadowToast.getTextOfLatestToast());

        News.tap(detail, "评论");
        // getNextStartedActivity removes this intent, so the tip tap below reads its own start.
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivity.FRAGMENT_REPLY_LIST, comments.getIntExtra("fragment_index", -1));
        // "6" is the article's id, passed on to the reply list.
        assertEquals("6", comments.getStringExtra("id"));
        News.tap(detail, "打赏作者");
        Intent tip = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivity.FRAGMENT_REWARD, tip.getIntExtra("fragment_index", -1));
        assertTrue(tip.getStringExtra("data").contains(News.ARTICLE));
    }

    @Test
    public void signedOutLikeIsRefused() {
        // Clearing the session makes the like tap run signed out.
        com.example.mainlibrary.utils.common.SessionUtils.clearSession(RuntimeEnvironment.getApplication());
        DetailActivity detail = News.article();
        News.tap(detail, "点赞");
        assertTrue(AppTest.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
        // The refused like leaves the button label unchanged.
        assertNotNull(AppTest.findByText(detail.getWindow().getDecorView(), "点赞"));
    }
}
