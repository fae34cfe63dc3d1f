/*
 * Hosts the library's tab pager, pull-down list and loading frame in a bare FragmentActivity and
 * checks their visible behaviour. That covers which page the intent loads, tab text colour, pages
 * leaving with their tab fragment, where the scroll bar draws its cursor line, the empty page
 * before late content, and the refresh timer that ends the spinner and may show a toast. Page,
 * Tabs and Refresh expose counters and the swipe layout. host adds a fragment and drains the
 * transactions and main looper before assertions, and wait advances the looper clock without real
 * sleeping.
 */
package com.example.mainlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.fragment.tab.CurHorizontalScrollView;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.fragment.tab.TabsRollFragment;
import com.meltavel.jiaoshi.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The tab pager, the pull-down list and the loading frame, hosted as the app's screens host them. */
@RunWith(RobolectricTestRunner.class)
public class TabPagesTest {

    /** A page that counts its data requests; with late set, its content waits for loadingContent(). */
    public static class Page extends LoadingFragment {
        /**
         * Counts onCreateViewRequestData calls; a page loaded once is expected to show 1.
         */
        int requests;

        public Page() {
            this(true);
        }

        /**
         * now goes to the super constructor. The public constructor passes true, while the late
         * test passes false and calls loadingContent itself.
         */
        Page(boolean now) {
            super(now);
        }

        @Override
        public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(getActivity());
        }

        @Override
        protected void onCreateViewRequestData() {
            requests++;
        }
    }

    public static class Tabs extends TabsRollFragment {
        /**
         * Read when the tab fragment requests its data, so setting 0 before adding gives a pager
         * with no tabs.
         */
        int count = 4;
        Page[] pages = new Page[4];

        public Tabs() {
            super(true);
        }

        @Override
        protected void onCreateViewRequestData() {
            paddingViewPagerAndTabs(count);
        }

        @Override
        public void onTabViewItem(int pos, TextView currentItemView) {
            currentItemView.setText("Tab" + pos);
        }

        @Override
        public void onTabViewItem2(int pos, TextView currentItemView) {
        }

        @Override
        public Fragment onViewPagerItem(int position) {
            // Keeps each created page by position so tests can read its counter. The array's four
            // slots cover the default count of 4.
            return pages[position] = new Page();
        }
    }

    /** A list whose pull-down hook ends the refresh itself when over is set, else leaves it running. */
    public static class Refresh extends TabListFragment {
        boolean over;

        public Refresh() {
            super(true);
        }

        @Override
        protected void onListPullDownToRefresh(ListView listView) {
            // With over set, the hook ends the refresh itself; otherwise the spinner keeps running
            // until the test ends it.
            if (over) refreshOver();
        }

        void pull() {
            // The spinner is set by hand, as a user's swipe would set it, before onRefresh runs.
            mSwipeLayout.setRefreshing(true);
            onRefresh();
        }

        boolean spinning() {
            return mSwipeLayout.isRefreshing();
        }
    }

    private static FragmentActivity host(Intent intent, Fragment fragment) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        // executePendingTransactions makes the commit take effect now, and idle then runs whatever
        // the fragment posted while creating its view.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * idleFor moves the paused looper clock forward by ms, running every task due within that
     * span.
     */
    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void thePageTheIntentAsksForLoadsAndTabsStartInTheBarsColour() {
        Tabs tabs = new Tabs();
        // Index 2 asks the pager to start on its third page; only that page is expected to have
        // requested data, once.
        FragmentActivity a = host(new Intent().putExtra(TabsRollFragment.INTENT_KEY_VIEWPAGER_INDEX, 2), tabs);
        assertEquals(1, tabs.pages[2].requests);
        assertEquals(a.getResources().getColor(R.color.black1),
                AppTest.findByText(tabs.getView(), "Tab0").getCurrentTextColor());
    }

    @Test
    public void pagesGoWithTheTabFragmentThatHoldsThemAndNoTabsIsNoCrash() {
        Tabs tabs = new Tabs();
        FragmentActivity a = host(new Intent(), tabs);
        Page first = tabs.pages[0];
        assertEquals(1, first.requests);
        Tabs empty = new Tabs();
        empty.count = 0;
        // Replacing the tab fragment must take its child pages with it, and a tab fragment with no
        // tabs must attach without error.
        a.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, empty).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isAdded());
        assertTrue(empty.isAdded());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCursorLineIsDrawnAtTheBarsOwnBottom() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final CurHorizontalScrollView bar = new CurHorizontalScrollView(a, null);
        bar.addView(new LinearLayout(a));
        bar.setAdapter(new CurHorizontalScrollView.ScrollBarAdapter() {
            public View getItemView(int index) {
                TextView t = new TextView(a);
                t.setPadding(40, 20, 40, 20);
                return t;
            }

            public int getCount() {
                return 2;
            }
        });
        LinearLayout parent = new LinearLayout(a);
        parent.setOrientation(LinearLayout.VERTICAL);
        // The 50 px spacer puts the bar's top at 50. A line drawn against the parent's bottom
        // would then fall outside the bar's bitmap, so the pixel check below proves it uses the
        // bar's own bottom.
        parent.addView(new View(a), new LinearLayout.LayoutParams(400, 50));
        parent.addView(bar, new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 300);
        assertEquals(50, bar.getTop());
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // Pixel x 40 on the bar's last row lies under the first item (40 px left padding), where
        // the theme colour is expected.
        assertEquals(a.getResources().getColor(R.color.theme_color), bitmap.getPixel(40, bar.getHeight() - 1));
    }

    @Test
    public void theEmptyPageShowsBeforeTheContentIsBuilt() {
        Page late = new Page(false);
        host(new Intent(), late);
        // Called before loadingContent: the root's first child must be visible, and loadingContent
        // must still succeed afterwards.
        late.emptyPageShow();
        assertEquals(View.VISIBLE, ((ViewGroup) late.getRoot()).getChildAt(0).getVisibility());
        assertTrue(late.loadingContent());
    }

    @Test
    public void aRefreshEndedInsideItsHookGivesNoNetworkWarning() {
        Refresh list = new Refresh();
        host(new Intent(), list);
        ShadowToast.reset();
        list.over = true;
        list.pull();
        // 800 ms of looper time runs the pull-down hook, which ends the refresh. The further 11 s
        // must pass with no toast from any timer.
        wait(800);
        assertFalse(list.spinning());
        wait(11000);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anEarlierRefreshsTimerLeavesALaterRefreshAlone() {
        Refresh list = new Refresh();
        host(new Intent(), list);
        ShadowToast.reset();
        list.pull();
        wait(800);
        // The first refresh ends here. After the next waits the clock stands 11.6 s past the first
        // pull (800 + 4000 + 6800) but only 6.8 s past the second, so the check tells the first
        // pull's timer apart from the second's.
        list.refreshOver(false);
        wait(4000);
        list.pull();
        wait(6800);
        assertTrue(list.spinning());
        assertNull(ShadowToast.getLatestToast());
        list.refreshOver();
        // Ending the second refresh normally must also leave no toast once its full span has
        // passed.
        wait(11000);
        assertNull(ShadowToast.getLatestToast());
    }
}
