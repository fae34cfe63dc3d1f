package com.meltavel.jiaoshi.fragment.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.fragment.member.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        assertTrue(AppTest.idleUntil(() -> comments.findViewById(R.id.reply_edit) != null));

        AppTest.click(comments, "发表");
        assertTrue(AppTest.idleUntil(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast())));

        ((EditText) comments.findViewById(R.id.reply_edit)).setText("  口诀很好记，谢谢分享  ");
        AppTest.click(comments, "发表");
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(root, "口诀很好记，谢谢分享") != null));
        assertNotNull(AppTest.findByText(root, "学员0011"));
        assertEquals("", ((EditText) comments.findViewById(R.id.reply_edit)).getText().toString());
    }
}
