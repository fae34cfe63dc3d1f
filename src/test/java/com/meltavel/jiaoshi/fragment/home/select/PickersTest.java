/*
 * Drives the region, education and subject pickers of DetailActivity under Robolectric and checks
 * that a confirmed choice is stored in the session and on the server profile. open builds a picker
 * from an intent and waits for its list to fill. pickAndConfirm taps a row, presses the top-bar
 * confirm text and expects the screen to finish with RESULT_OK. The province picker starts a city
 * picker for a result, and the test carries that result back by hand.
 */
package com.meltavel.jiaoshi.fragment.home.select;

import static com.meltavel.jiaoshi.fragment.home.HomeSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.example.mainlibrary.utils.common.SessionUtils;
import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.fragment.home.HomeSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Application context, used only to read the values the pickers store.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Screen index with the given extras, its list loaded. */
    private static DetailActivity open(int index, String... extras) {
        Intent intent = new Intent().putExtra("fragment_index", index).putExtra("title", "选择");
        // Extras are read as key/value pairs, so "provinceId", "" becomes putExtra("provinceId",
        // ""). An odd count would index past the end of the array.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ListView list = HomeSteps.list(a);
        // The list fills asynchronously. The wait asks for more than one row, so a list that never
        // grows past one row fails here rather than at the tap.
        assertTrue(AppTest.idleUntil(() -> list.getAdapter().getCount() > 1));
        return a;
    }

    private static void pickAndConfirm(DetailActivity a, String row) {
        tapRow(HomeSteps.list(a), R.id.pop_item_txt, row);
        a.findViewById(R.id.top_bar_right_text).performClick();
        // The result code is read only once the activity is finishing, because the confirm click
        // may post its work to the looper.
        assertTrue(AppTest.idleUntil(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void regionEducationAndSubjectPickersSaveTheChoice() throws Exception {
        String session = HomeSteps.signIn(app, "13700000401", null);
        // Empty ids and names give the picker no earlier choice to preselect.
        DetailActivity provinces = open(DetailActivity.FRAGMENT_SELECT1, "provinceId", "", "province", "", "cityId", "", "city", "");
        tapRow(HomeSteps.list(provinces), R.id.pop_item_txt, "广东省");
        // peek leaves the started intent queued. The same intent is still needed below to deliver
        // the city result.
        Intent cityIntent = shadowOf(provinces).peekNextStartedActivityForResult().intent;
        assertEquals(DetailActivity.FRAGMENT_SELECT_CITY, cityIntent.getIntExtra("fragment_index", -1));
        DetailActivity cities = AppTest.nextDetail(provinces);
        pickAndConfirm(cities, "深圳市");
        // Robolectric does not route results between activities, so the city screen's RESULT_OK is
        // fed to the province screen, which then finishes too.
        shadowOf(provinces).receiveResult(cityIntent, Activity.RESULT_OK, null);
        assertTrue(provinces.isFinishing());
        assertEquals("202", SessionUtils.extractData(app, "cityId"));

        pickAndConfirm(open(DetailActivity.FRAGMENT_SELECT2, "educationId", "", "education", ""), "教育学与心理学");
        assertEquals("2", SessionUtils.extractData(app, "educationId"));
        pickAndConfirm(open(DetailActivity.FRAGMENT_SELECT3, "subjectId", "", "subject", ""), "中学教育知识与能力");
        assertEquals("中学教育知识与能力", SessionUtils.extractData(app, "subject"));

        // The server profile must hold what the pickers sent: province 2, city 202, education 2,
        // subject 32.
        JSONObject me = AppTest.post("Users/personal", "sessionId=" + session).getJSONObject("data");
        assertEquals(2, me.getInt("provinceId"));
        assertEquals(202, me.getInt("cityId"));
        assertEquals(2, me.getInt("educationId"));
        assertEquals(32, me.getInt("subjectId"));
    }

    @Test
    public void provinceAndEducationListsOpenWithNoChoiceGiven() {
        // No extras at all, unlike the first test: the lists must load even when the intent has no
        // id or name keys.
        DetailActivity provinces = open(DetailActivity.FRAGMENT_SELECT1);
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(provinces.getWindow().getDecorView(), "广东省") != null));
        DetailActivity educations = open(DetailActivity.FRAGMENT_SELECT2);
        assertTrue(AppTest.idleUntil(() -> AppTest.findByText(educations.getWindow().getDecorView(), "教育学与心理学") != null));
    }
}
