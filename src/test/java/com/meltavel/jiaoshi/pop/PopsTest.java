package com.meltavel.jiaoshi.pop;

import static com.meltavel.jiaoshi.AppTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.meltavel.jiaoshi.AppTest;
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

/** The pop-ups as their screens show them. */
@RunWith(RobolectricTestRunner.class)
public class PopsTest {

    @Before
    public void setUp() {
        AppTest.startServer();
    }

    private static boolean loading() {
        // Any dialog still on screen counts as loading, which is how the waits below tell that a
        // fetch has ended.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return true;
        return false;
    }

    private static ListView children() {
        // The latest pop-up window of the whole application, so the helper looks at the pop opened
        // last.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView().findViewById(R.id.pop_city_list2);
    }

    private static int childCount() {
        ListView list = children();
        // Before any parent is picked the child list may have no adapter yet, which counts as zero
        // rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * In the pop-up shown last, picks parent first and waits for its children, then picks parent
     * second while the network is lost: no child of the first parent may stay to be picked.
     */
    private static void secondParentFails(int first, int second) {
        pick(R.id.pop_city_list1, first);
        assertTrue(AppTest.idleUntil(() -> childCount() > 0 && !loading()));
        // The try/finally turns the network back on even when the wait fails, so later steps and
        // tests still reach the backend.
        AppTest.offline(true);
        try {
            pick(R.id.pop_city_list1, second);
            assertTrue(AppTest.idleUntil(() -> !loading()));
        } finally {
            AppTest.offline(false);
        }
        assertEquals(0, childCount());
    }

    @Test
    public void aParentWhoseChildrenFailToLoadShowsNoneOfTheLastParentsChildren() throws Exception {
        UserInfoUtil.saveProvinceId(RuntimeEnvironment.getApplication(), 2);
        UserInfoUtil.saveProvinceName(RuntimeEnvironment.getApplication(), "广东");
        UserInfoUtil.saveCityId(RuntimeEnvironment.getApplication(), 201);
        UserInfoUtil.saveCityName(RuntimeEnvironment.getApplication(), "广州市");
        UserInfoUtil.saveEducationId(RuntimeEnvironment.getApplication(), 1);
        UserInfoUtil.saveEducation(RuntimeEnvironment.getApplication(), "教育理论综合知识");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_test).performClick();
        // Robolectric does not start activities itself, so the intent MainActivity fired is built
        // into the hub by hand.
        DetailActivity hub = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(hub.getWindow().getDecorView(), "练习") != null && !loading()));

        hub.findViewById(R.id.notice_top_item1).performClick();   // CityPop: 北京市, then 江苏省
        secondParentFails(0, 2);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        AppTest.click(hub, "模拟考试");
        hub.findViewById(R.id.info_layout_city).performClick();   // CityPopBottom: 北京市 (its cities known), then 四川省
        secondParentFails(0, 3);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        hub.findViewById(R.id.info_layout_ed).performClick();     // SubjectPop: 幼儿园, then 小学
        secondParentFails(0, 1);
    }

    @Test
    public void cityPopWithoutCallerAndEducationPopWithoutData() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The province list comes from the backend's Regions/regions route with provinceId=0,
        // wrapped as a JsonBaseBean for the pop.
        JsonBaseBean provinces = JsonBaseBean.getJsonbase(AppTest.post("Regions/regions", "provinceId=0").toString());
        CityPopI cities = new CityPopI(a, provinces, "");
        cities.showAtLocation(a.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        secondParentFails(1, 4);                                  // 广东省, then 山东省
        cities.dismiss();

        EducationPop educations = new EducationPop(a, null, -1, "");
        educations.showAtLocation(a.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Idling the main looper runs anything the pop posted while showing before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = educations.getContentView().findViewById(R.id.pop_km_list);
        // With null data the education list still gets an adapter, with no rows.
        assertEquals(0, list.getAdapter().getCount());
    }
}
