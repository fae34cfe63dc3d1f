/*
 * Drives the first-start flow, in which MainActivity starts a DetailActivity for a result before
 * it shows the home page while no one is signed in. The @Before method starts the server, clears
 * MyGlobal.isLogin, builds MainActivity, and keeps both the intent it started for a result and the
 * DetailActivity built from it. Each test acts on that screen, then hands the result code back to
 * MainActivity with receiveResult under the kept intent. Confirming a region or skipping leads to
 * the home list. Leaving by the top-bar back button or the back key finishes MainActivity as well.
 */
package com.meltavel.jiaoshi.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.activity.MainActivity;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectEnterHomeBeforeFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private Intent select;
    private DetailActivity before;

    @Before
    public void firstStart() {
        AppTest.startServer();
        // Reset because MyGlobal.isLogin is static and HomeSteps.signIn sets it to true, so an
        // earlier test in the same run could leave it set.
        MyGlobal.isLogin = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Peeking leaves the started intent queued; the kept intent is the key that receiveResult
        // needs later to match the result to this request.
        select = shadowOf(main).peekNextStartedActivityForResult().intent;
        before = AppTest.nextDetail(main);
    }

    @Test
    public void regionAndFirstEducationAreSavedAndTheHomePageFollows() {
        before.findViewById(R.id.info_layout_city).performClick();
        // Picks the second first-level entry and then the first second-level entry; the assertions
        // below show that this saves province 2 and city 201, shown as 广东广州市.
        AppTest.pick(R.id.pop_city_list1, 1);
        AppTest.pick(R.id.pop_city_list2, 0);
        assertNotNull(AppTest.findByText(before.getWindow().getDecorView(), "广东广州市"));
        // The second pick must also close the pop-up, which is checked before the confirm button
        // is clicked.
        assertTrue(AppTest.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        before.findViewById(R.id.main_test_right).performClick();
        assertTrue(before.isFinishing());
        assertEquals(2, UserInfoUtil.getProvinceId(app));
        assertEquals(201, UserInfoUtil.getCityId(app));
        assertEquals("广州市", UserInfoUtil.getCityName(app));
        // No education was picked in this test, so 1 / 教育理论综合知识 is the value saved when only a
        // region is chosen.
        assertEquals(1, UserInfoUtil.getEducationId(app));
        assertEquals("教育理论综合知识", UserInfoUtil.getEducation(app));

        // Returns the finished screen's result code under the original request intent; after that
        // MainActivity must stay open and get its home_list.
        shadowOf(main).receiveResult(select, shadowOf(before).getResultCode(), null);
        assertFalse(main.isFinishing());
        assertTrue(AppTest.idleUntil(() -> main.findViewById(R.id.home_list) != null));
    }

    @Test
    public void confirmingWithoutARegionIsRefused() {
        // Confirms with no region picked; the refusal shows only as a toast, and the screen must
        // stay open.
        before.findViewById(R.id.main_test_right).performClick();
        assertTrue(AppTest.idleUntil(() -> "请选择地区".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(before.isFinishing());
    }

    @Test
    public void skipOpensTheHomePageAndTopBarBackEndsTheApp() {
        AppTest.click(before, "跳过");
        assertTrue(before.isFinishing());
        shadowOf(main).receiveResult(select, shadowOf(before).getResultCode(), null);
        assertFalse(main.isFinishing());
        assertTrue(AppTest.idleUntil(() -> main.findViewById(R.id.home_list) != null));

        // A fresh MainActivity asks again because isLogin is still false; leaving that screen by
        // the top-bar back button returns a result that makes MainActivity finish.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent ask = shadowOf(again).peekNextStartedActivityForResult().intent;
        DetailActivity asked = AppTest.nextDetail(again);
        asked.findViewById(R.id.NavigateBackLinearLayout).performClick();
        assertTrue(asked.isFinishing());
        shadowOf(again).receiveResult(ask, shadowOf(asked).getResultCode(), null);
        assertTrue(again.isFinishing());

        // The hardware back key, sent as a down and then an up event, must end the app the same
        // way the top-bar button does.
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent back = shadowOf(third).peekNextStartedActivityForResult().intent;
        DetailActivity backed = AppTest.nextDetail(third);
        backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(backed.isFinishing());
        shadowOf(third).receiveResult(back, shadowOf(backed).getResultCode(), null);
        assertTrue(third.isFinishing());
    }
}
