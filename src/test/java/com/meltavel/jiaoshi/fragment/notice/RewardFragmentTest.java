package com.meltavel.jiaoshi.fragment.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.fragment.member.Users;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PayStandIn;

@RunWith(RobolectricTestRunner.class)
public class RewardFragmentTest {
    @After
    public void unpaid() {
        PayStandIn.setPaid(false);
    }

    private static DetailActivity tip(String phone, String amount, String payWith) throws Exception {
        Users.signIn(RuntimeEnvironment.getApplication(), phone);
        DetailActivity detail = News.article();
        News.tap(detail, "打赏作者");
        DetailActivity tip = AppTest.nextDetail(detail);
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(tip.getWindow().getDecorView(), News.ARTICLE) != null));
        ((EditText) tip.findViewById(R.id.reward_edit)).setText(amount);
        if (payWith != null) AppTest.click(tip, payWith);
        AppTest.click(tip, "确认打赏");
        return tip;
    }

    @Test
    public void unpaidSaysSoAndStaysPaidCloses() throws Exception {
        DetailActivity tip = tip("13900010021", "0.5", "支付宝");
        assertTrue(AppTest.idleUntil(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowToast.showedToast("下单成功"));
        assertFalse(tip.isFinishing());

        AppTest.click(tip, "微信支付");
        for (int i = 0; i < 2; i++) { // each unpaid WeChat attempt: 下单成功 and one 支付取消
            int shown = ShadowToast.shownToastCount();
            AppTest.click(tip, "确认打赏");
            // Waiting for at least two toasts, then idling once more and checking for exactly two,
            // catches an attempt that toasts a third time.
            assertTrue(AppTest.idleUntil(() -> ShadowToast.shownToastCount() >= shown + 2));
            AppTest.idleUntil(() -> true);
            assertEquals(shown + 2, ShadowToast.shownToastCount());
            assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        }
        PayStandIn.setPaid(true);
        AppTest.click(tip, "确认打赏");
        assertTrue(AppTest.idleUntil(tip::isFinishing));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(tip).getResultCode());
    }

    @Test
    public void lessThanACentOrNoWayToPayIsRefused() throws Exception {
        DetailActivity tip = tip("13900010022", "0.001", "微信支付");
        // No wait precedes this check, so the refusal must come synchronously with the click.
        assertEquals("输入金额不得低于一分钱", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next check see a fresh toast, not the identical one from
        // the step above.
        ShadowToast.reset();
        ((EditText) tip.findViewById(R.id.reward_edit)).setText(".");
        AppTest.click(tip, "确认打赏");
        assertEquals("输入金额不得低于一分钱", ShadowToast.getTextOfLatestToast());
        ((EditText) tip.findViewById(R.id.reward_edit)).setText("1");
        // 微信支付 was already picked inside tip(), so this second click is expected to leave no
        // payment way picked.
        AppTest.click(tip, "微信支付");
        AppTest.click(tip, "确认打赏");
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(tip.isFinishing());
    }
}
