/*
 * Checks the exam-profile screen opened from the home page. A signed-in user changes region,
 * education and subject, the choice is saved on the server, and the resumed home page shows it.
 * The first test signs in through HomeSteps with a known profile, so the screen starts at 北京市东城区,
 * then reads the profile back through Users/personal. The second test opens the same screen with
 * no session and expects a 请先登录 toast while the screen stays open.
 */
package com.meltavel.jiaoshi.fragment.home;

import static com.meltavel.jiaoshi.AppTest.findByText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectFragmentTest {

    @Test
    public void theChosenProfileIsSavedAndShownOnTheHomePage() throws Exception {
        // Cleared before signIn sets it to true, so the flag's starting state does not depend on
        // an earlier test.
        MyGlobal.isLogin = false;
        // Province 1 with city 101 is the starting profile; it is why the selection screen first
        // shows 北京市东城区.
        String session = HomeSteps.signIn(RuntimeEnvironment.getApplication(), "13700000201",
                "provinceId=1&cityId=101&educationId=0&subjectId=32");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        ListView list = main.findViewById(R.id.home_list);
        assertTrue(AppTest.idleUntil(() -> list.getAdapter() != null));
        main.findViewById(R.id.id_stickynavlayout_indicator).performClick();
        // The home activity is paused and stopped while the selection screen is on top; the later
        // restart().start().resume() is when it must show the new profile.
        home.pause().stop();
        DetailActivity select = AppTest.nextDetail(main);
        View root = select.getWindow().getDecorView();
        assertNotNull(findByText(root, "北京市东城区"));

        select.findViewById(R.id.info_layout_city).performClick();
        // Third province, then first city: the screen shows 江苏南京市 and the server later stores
        // cityId 301.
        AppTest.pick(R.id.pop_city_list1, 2);
        AppTest.pick(R.id.pop_city_list2, 0);
        select.findViewById(R.id.info_layout_ed).performClick();
        // The education pop-up reuses the region pop-up's two list ids; picks 2 and 2 show
        // 中学语文学科知识, and the server stores educationId 2.
        AppTest.pick(R.id.pop_city_list1, 2);
        AppTest.pick(R.id.pop_city_list2, 2);
        assertNotNull(findByText(root, "中学语文学科知识"));
        select.findViewById(R.id.info_layout_subject).performClick();
        // Subject index 1 is shown as 教育学与心理学 and stored as subjectId 0; the home page then shows
        // that text after 报考学段 and 全部科目 after 报考科目.
        AppTest.pick(R.id.pop_km_list, 1);
        assertNotNull(findByText(root, "教育学与心理学"));
        assertNotNull(findByText(root, "江苏南京市"));
        select.findViewById(R.id.main_test_right).performClick();
        // Saving goes through the server, so the test waits for the screen to finish instead of
        // checking it at once.
        assertTrue(AppTest.idleUntil(select::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        // Reads the profile from the server with the same session, proving the choice reached the
        // server and not only local storage.
        JSONObject me = AppTest.post("Users/personal", "sessionId=" + session).getJSONObject("data");
        assertEquals(301, me.getInt("cityId"));
        assertEquals(2, me.getInt("educationId"));
        assertEquals(0, me.getInt("subjectId"));
        home.restart().start().resume();
        View page = main.getWindow().getDecorView();
        assertTrue(AppTest.idleUntil(() -> findByText(page, "报考学段：教育学与心理学") != null));
        assertNotNull(findByText(page, "报考科目：全部科目"));
    }

    @Test
    public void withoutSessionTheServerRefusesAndTheScreenStays() {
        AppTest.startServer();
        // Opened directly, without MainActivity or signIn, so no session is stored when confirm is
        // clicked.
        DetailActivity select = AppTest.detail(DetailActivity.FRAGMENT_SELECT, "知识库筛选");
        select.findViewById(R.id.main_test_right).performClick();
        assertTrue(AppTest.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(select.isFinishing());
    }
}
