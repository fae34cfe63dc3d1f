package com.meltavel.jiaoshi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared helpers for app tests: the backend stand-in, idling the main looper, finding views by text. */
public final class AppTest {
    private AppTest() {
    }

    /** Starts the backend stand-in (once per JVM); it points the JVM's HTTP proxy at itself. */
    public static void startServer() {
        backend.BackendServer.start();
    }

    /** With on, the app's requests go to a closed port and fail as on a lost network; off points them back at the stand-in. */
    public static void offline(boolean on) {
        // Only the proxy port changes and the URLs stay the same, so every request routed through
        // the JVM's HTTP proxy is affected. Nothing listens on port 1. start() returns the
        // server's port and starts it at most once.
        System.setProperty("http.proxyPort", on ? "1" : String.valueOf(backend.BackendServer.start()));
    }

    /** Runs step with the network lost (see offline) and waits for the app's network hint. */
    public static void lost(Runnable step) {
        ShadowToast.reset();
        offline(true);
        try {
            step.run();
            // The assert sits inside the try, so offline(false) runs even when the hint never
            // shows, and later tests stay online.
            org.junit.Assert.assertTrue(idleUntil(() -> CommonData.NONETHINT.equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            offline(false);
        }
    }

    /** The swipe spinner of list screen f. */
    public static SwipeRefreshLayout spinner(TabListFragment f) {
        // These fields and methods are reached by name, so a rename in TabListFragment fails only
        // when the tests run.
        return ReflectionHelpers.getField(f, "mSwipeLayout");
    }

    /** The last row of f's list came into view: the spinner shows and f loads more, as its scroll listener does. */
    public static void loadMore(TabListFragment f) {
        spinner(f).setRefreshing(true);
        // The ClassParameter gives ListView as the parameter type, so the reflective lookup
        // matches the method's signature.
        ReflectionHelpers.callInstanceMethod(f, "onListLastItemVisible",
                ReflectionHelpers.ClassParameter.from(ListView.class, ReflectionHelpers.getField(f, "mListView")));
    }

    /** A pull-down on f's list: the spinner shows and the swipe layout's listener runs after the list's delay. */
    public static void pullDown(TabListFragment f) {
        spinner(f).setRefreshing(true);
        f.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** POSTs a form to the stand-in's /api/<path> and answers the envelope. */
    public static JSONObject post(String path, String form) throws Exception {
        startServer();
        // The host name is not resolved here; startServer has pointed the JVM's HTTP proxy at the
        // backend server.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.host.example:8080/api/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws here on an error status, so the test fails rather than parsing
        // an error page.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Idles the main looper until cond holds (HttpUtil answers on it from a worker); at most 10 s. */
    public static boolean idleUntil(BooleanSupplier cond) {
        // The limit uses wall-clock time, not looper time, because answers come from a real worker
        // thread. That is also why the loop sleeps 20 ms between idles.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idling, so even one that already holds gets a single
            // idle pass first.
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
    }

    /** The first visible TextView under root whose text equals text, or null. */
    public static TextView findByText(View root, String text) {
        // A hidden view hides its whole subtree. The search is depth-first, so the first match in
        // tree order wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares against any CharSequence, so styled text matches by its
        // characters.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = findByText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under root, in tree order. */
    public static void texts(View root, List<String> out) {
        if (root.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so blank views do not show up in the list.
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts(((ViewGroup) root).getChildAt(i), out);
        }
    }

    /** Clicks the view showing text in activity's window. */
    public static void click(Activity activity, String text) {
        // A NullPointerException here means no visible view shows that text.
        findByText(activity.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stops the 60 s countdown of a's code button, whose Timer thread would otherwise post into later tests. */
    public static void stopCountdown(Activity a) {
        // Both fields are read from the button by name.
        View button = a.findViewById(R.id.register_getcode);
        ((java.util.Timer) ReflectionHelpers.getField(button, "timer")).cancel();
        ((android.os.Handler) ReflectionHelpers.getField(button, "handler")).removeCallbacksAndMessages(null);
    }

    /** Waits for the list with id in the pop-up shown last, then taps its row pos. */
    public static void pick(int id, int pos) {
        // Waits until the pop-up is showing, its list has an adapter, and the list has a row at
        // pos.
        org.junit.Assert.assertTrue(idleUntil(() -> popList(id) != null && popList(id).getAdapter() != null
                && popList(id).getAdapter().getCount() > pos));
        popList(id).performItemClick(null, pos, popList(id).getAdapter().getItemId(pos));
        // A condition that always holds gives one idle pass, so work posted by the click runs.
        idleUntil(() -> true);
    }

    private static ListView popList(int id) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only a pop-up that is still showing counts, so one dismissed earlier is not used.
        return pop == null || !pop.isShowing() ? null : (ListView) pop.getContentView().findViewById(id);
    }

    /** Builds the DetailActivity that activity started last. */
    public static DetailActivity nextDetail(Activity activity) {
        // getNextStartedActivity consumes the intent, so the next call sees the next started
        // screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /** A DetailActivity showing screen index under title. */
    public static DetailActivity detail(int index, String title) {
        Intent intent = new Intent().putExtra("fragment_index", index).putExtra("title", title);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }
}
