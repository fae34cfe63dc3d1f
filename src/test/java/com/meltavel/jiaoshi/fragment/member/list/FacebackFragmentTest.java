/*
 * Checks the feedback screen both ways. An empty text is refused with a toast and the screen stays
 * open. A text sent by a signed-in account closes the screen with a success toast.
 */
package com.meltavel.jiaoshi.fragment.member.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.activity.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebackFragmentTest {
    @Test
    public void emptyTextIsRefused() {
        // No sign-in is needed for this case, because the empty text is refused before anything is
        // sent.
        DetailActivity a = AppTest.detail(DetailActivity.FRAGMENT_FACEBACK, "意见反馈");
        AppTest.click(a, "提交");
        assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void sendsTheTextToTheStandIn() throws Exception {
        // Sending needs a signed-in account, so one is made and stored in the application first.
        com.meltavel.jiaoshi.fragment.member.Users.signIn(org.robolectric.RuntimeEnvironment.getApplication(), "13800000501");
        DetailActivity a = AppTest.detail(DetailActivity.FRAGMENT_FACEBACK, "意见反馈");
        ((android.widget.EditText) a.findViewById(com.meltavel.jiaoshi.R.id.faceback_edit)).setText("题目解析再详细些");
        AppTest.click(a, "提交");
        // The screen finishes only after the backend has accepted the text.
        org.junit.Assert.assertTrue(AppTest.idleUntil(a::isFinishing));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
