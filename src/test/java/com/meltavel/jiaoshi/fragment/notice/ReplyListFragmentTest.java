package com.meltavel.jiaoshi.fragment.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.fragment.home.HomeSteps;
import com.meltavel.jiaoshi.fragment.member.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReplyListFragmentTest {
    @Test
    public void aNewCommentShowsAndAnEmptyOneIsRefused() throws Exception {
        Users.signIn(RuntimeEnvironment.getApplication(), "13900010011");
        DetailActivity detail = News.article();
        News.tap(detail, "评论");
        DetailActivity comments = AppTest.nextDetail(detail);
        View root = comments.getWindow().getDecorView();
        // The assert fails the test if the edit box never appears, so nothing below runs on a
        // half-built screen.
        assertTrue(AppTest.idleUntil(() -> comments.findViewById(R.id.reply_edit) != null));

        AppTest.click(comments, "发表");
        assertTrue(AppTest.idleUntil(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast())));

        ((EditText) comments.findViewById(R.id.reply_edit)).setText("  口诀很好记，谢谢分享  ");
        AppTest.click(comments, "发表");
        // The search uses the text without its padding spaces, so the posted row is expected to
        // show it trimmed.
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(root, "口诀很好记，谢谢分享") != null));
        // The expected name ends with the last four digits of the phone signed in above.
        assertNotNull(AppTest.findByText(root, "学员0011"));
        assertEquals("", ((EditText) comments.findViewById(R.id.reply_edit)).getText().toString());
    }

    @Test
    public void aPageThatFailedToLoadComesNextTimeAndAFailedPullStopsTheSpinner() throws Exception {
        String session = Users.signIn(RuntimeEnvironment.getApplication(), "13700270001");
        // Eleven is one more than a page of ten, so page 2 should hold exactly one row; id 2
        // matches the extra given to the activity below.
        for (int i = 1; i <= 11; i++) AppTest.post("Consultation/consultationCommentAdd", "consultationId=2&content=第" + i + "条&sessionId=" + session);
        DetailActivity comments = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("id", "2")
                .putExtra("fragment_index", DetailActivity.FRAGMENT_REPLY_LIST).putExtra("title", "评论列表")).setup().get();
        TabListFragment f = News.list(comments, ReplyListFragment.class);
        ListView list = HomeSteps.list(comments);
        assertEquals(10, list.getAdapter().getCount());           // newest first, ten a page
        AppTest.lost(() -> AppTest.pullDown(f));
        assertFalse(AppTest.spinner(f).isRefreshing());
        AppTest.lost(() -> AppTest.loadMore(f));
        assertFalse(AppTest.spinner(f).isRefreshing());

        AppTest.loadMore(f);                                          // the network back: the same page 2
        assertTrue(AppTest.idleUntil(() -> list.getAdapter().getCount() == 11));
        // Newest first puts 第11条 at the top and 第1条 last, at index 10.
        assertEquals("第1条", HomeSteps.rows(list, R.id.reply_con).get(10));
    }
}
