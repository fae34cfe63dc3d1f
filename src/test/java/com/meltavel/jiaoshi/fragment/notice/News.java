package com.meltavel.jiaoshi.fragment.notice;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.activity.MainActivity;
import com.meltavel.jiaoshi.fragment.home.HomeSteps;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The news tests' way in: the app on its news tab, an article opened from a list. */
final class News {
    /**
     * An article the news tab lists while no category is chosen.
     */
    static final String ARTICLE = "教育综合知识记忆口诀汇总";

    private News() {
    }

    /** The app started (region already chosen) and switched to the news tab. */
    static MainActivity tab() {
        AppTest.startServer();
        // Saved before the activity is built, so the app starts with a region chosen.
        UserInfoUtil.saveProvinceId(RuntimeEnvironment.getApplication(), 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the home list before switching tabs.
        HomeSteps.list(main, R.id.home_list);
        AppTest.click(main, "资讯");
        return main;
    }

    /** Taps the list row titled title in activity and opens the detail it starts. */
    static DetailActivity open(Activity activity, String title) {
        View root = activity.getWindow().getDecorView();
        // The wait is not asserted; if title never shows, row is null and the climb below throws.
        AppTest.idleUntil(() -> AppTest.findByText(root, title) != null);
        View row = AppTest.findByText(root, title);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        row.performClick();
        DetailActivity detail = AppTest.nextDetail(activity);
        // "评论" marks the detail as loaded; this wait is not asserted either.
        AppTest.idleUntil(() -> AppTest.findByText(detail.getWindow().getDecorView(), "评论") != null);
        return detail;
    }

    /** Taps text in activity's window as a finger does: the nearest view under it that has a click listener. */
    static void tap(Activity activity, String text) {
        View v = AppTest.findByText(activity.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        AppTest.idleUntil(() -> true);
    }

    /** a's list screen of type, once a shows a list. */
    static TabListFragment list(FragmentActivity a, Class<? extends TabListFragment> type) {
        HomeSteps.list(a);
        // Returns the first fragment of the type.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (TabListFragment) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** ARTICLE's detail, opened from the news tab. */
    static DetailActivity article() {
        // Each call starts a new MainActivity.
        return open(tab(), ARTICLE);
    }
}
