/*
 * Opens MainActivity and DetailActivity against the backend started in setUp. It checks that a
 * saved region leads straight to the home list and gotoMenu(2) to the member screen, that no
 * region first starts the region screen, and that a detail screen shows its title and keeps a long
 * title clear of the back area.
 */
package com.meltavel.jiaoshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.fragment.home.HomeSteps;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        AppTest.startServer();
    }

    @Test
    public void startsToHomeAndGotoMenu2ShowsMember() {
        // A saved province lets the app open home directly. The next test saves none, and the app
        // then starts the region screen for a result instead.
        UserInfoUtil.saveProvinceId(RuntimeEnvironment.getApplication(), 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeSteps.list(main, R.id.home_list);
        main.gotoMenu(2);
        assertTrue(AppTest.idleUntil(() -> main.findViewById(R.id.member_name) != null));
    }

    @Test
    public void withoutRegionAsksFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // peek reads the queued start-for-result without removing it.
        Intent select = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(DetailActivity.FRAGMENT_SELECT_BEFORE_HOME, select.getIntExtra("fragment_index", -1));
    }

    @Test
    public void detailShowsTheScreenUnderItsTitle() {
        DetailActivity about = AppTest.detail(DetailActivity.FRAGMENT_ABOUT, "关于我们");
        assertNotNull(AppTest.findByText(about.getWindow().getDecorView(), "关于我们"));
        assertNotNull(AppTest.findByText(about.getWindow().getDecorView(), "易考师"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures the CJK text of 〈 返回
    public void aLongTitleKeepsClearOfTheBackArea() {
        DetailActivity paper = AppTest.detail(DetailActivity.FRAGMENT_ABOUT, "2019年下半年中学教育知识与能力真题（科目二）");
        assertTrue(paper.findViewById(R.id.top_bar_title).getLeft() >= paper.findViewById(R.id.NavigateBackLinearLayout).getRight());
    }
}
