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
        DetailActivity a = AppTest.detail(DetailActivity.FRAGMENT_FACEBACK, "意见反馈");
        AppTest.click(a, "提交");
        assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
