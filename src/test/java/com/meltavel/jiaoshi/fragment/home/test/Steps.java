package com.meltavel.jiaoshi.fragment.home.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.activity.MainActivity;
import com.meltavel.jiaoshi.fragment.member.Users;
import com.meltavel.jiaoshi.sqlLite.QuestionsStateHelper;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

/** Steps of the practice tests: an account on the stand-in, the hub with its bank, a practice screen and its pages. */
public final class Steps {
    private Steps() {
    }

    /** Registers phone on the stand-in (Beijing, 中学教育知识与能力) and signs in on the login screen; answers the sessionId. */
    public static String signIn(String phone) throws Exception {
        // Run before anything opens the database, so the helper is rebuilt on this test's
        // application and not on an earlier test's.
        Field f = QuestionsStateHelper.class.getDeclaredField("helper"); // a singleton that keeps the first test's context
        f.setAccessible(true);
        f.set(null, null);
        // Robolectric winds the clock back per test, but AnimationUtils' "never rewinds" mark keeps the last test's time,
        // so list flings would stand still and a smoothScrollToPosition repost itself forever: an unlocked read resets it.
        android.view.animation.AnimationUtils.currentAnimationTimeMillis();
        // The flag is static and outlives the last test, so the app starts each sign-in signed
        // out.
        MyGlobal.isLogin = false;
        String session = Users.signUp(phone);
        // Region and subject are saved on the account before login, so the login screen brings
        // them back with the account; hub() later waits on that subject's bank.
        AppTest.post("Users/edit", "sessionId=" + session + "&provinceId=1&cityId=101&subjectId=32&educationId=0");
        login(AppTest.detail(DetailActivity.FRAGMENT_LOGIN, "登录"), phone);
        return session;
    }

    /** Fills and sends the login screen a, and waits until it closes. */
    public static void login(DetailActivity a, String phone) {
        ((EditText) a.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.login_pwd)).setText("secret1");
        a.findViewById(R.id.login_btn).performClick();
        // The login screen finishes on success. until gives false after its limit without failing,
        // so a refused login shows up only in a later step.
        until(a::isFinishing);
    }

    /** MainActivity, settled. */
    public static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** The practice hub opened from the home page, once the bank of the saved subject is local. */
    public static DetailActivity hub() {
        MainActivity main = main();
        main.findViewById(R.id.home_test).performClick();
        DetailActivity hub = AppTest.nextDetail(main);
        SqlDatabse db = new SqlDatabse(hub);
        // The hub is usable only once the bank has rows; a sum of 0 means the download has not
        // landed yet.
        until(() -> db.getDBQuestionSum() > 0);
        settle();
        return hub;
    }

    /** The first chapter's practice (type 2, 9 questions) opened from the hub, loaded. */
    public static DetailActivity chapter() {
        DetailActivity hub = hub();
        tap(hub.getWindow().getDecorView(), "练习");
        return open(hub);
    }

    /** The practice screen that from started last, loaded. */
    public static DetailActivity open(android.app.Activity from) {
        DetailActivity t = AppTest.nextDetail(from);
        // Each link can still be null while the fragment attaches and loads, so they are checked
        // in this order.
        until(() -> test(t) != null && test(t).pager != null && test(t).pager.getAdapter() != null);
        settle();
        return t;
    }

    public static MainTestFragment test(DetailActivity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof MainTestFragment) return (MainTestFragment) f;
        return null;
    }

    /** The question page on screen. */
    public static MainTest2Fragment page(DetailActivity a) {
        MainTestFragment t = test(a);
        // Relies on the pager's adapter being a MainViewpagerAdapter and on the current item being
        // a MainTest2Fragment.
        return (MainTest2Fragment) ((com.meltavel.jiaoshi.adapter.MainViewpagerAdapter) t.pager.getAdapter()).getItem(t.pager.getCurrentItem());
    }

    /** The text of the first comment row listed on page p, or null. */
    public static String firstComment(MainTest2Fragment p) {
        android.widget.ListView list = find(p.getView(), android.widget.ListView.class);
        android.widget.HeaderViewListAdapter a = (android.widget.HeaderViewListAdapter) list.getAdapter();
        // Checked on the wrapped adapter so header views don't count as rows.
        if (a.getWrappedAdapter().getCount() == 0) return null;
        // Positions start with the headers, so index getHeadersCount() is the first data row.
        View row = a.getView(a.getHeadersCount(), null, list);
        return ((TextView) row.findViewById(R.id.reply_con)).getText().toString();
    }

    /**
     * Depth-first, v itself first: the first match in child order wins; null if there is none.
     */
    static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        return null;
    }

    /** Clicks the view showing text under root, or its nearest clickable parent. */
    public static void tap(View root, String text) {
        View v = AppTest.findByText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** Runs the main looper, delayed tasks included, for a second of clock and a moment of real time. */
    public static void settle() {
        // The condition never holds, so this always runs the full 1000 ms of clock: 20 steps of 50
        // ms, with about 0.4 s of real sleep.
        until(() -> false, 1000);
    }

    /** Runs the main looper, its clock advancing, until cond holds; at most ms of that clock (and 10 s). */
    public static boolean until(java.util.function.BooleanSupplier cond, long ms) {
        // Two limits, whichever comes first: ms of looper clock, and 10 s of wall time in case
        // tasks or the condition are slow.
        long end = System.currentTimeMillis() + 10000;
        for (long t = 0; t < ms && System.currentTimeMillis() < end; t += 50) {
            // Moves the looper clock 50 ms ahead and runs everything due by then, delayed tasks
            // included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with false, without checking cond again.
                return false;
            }
        }
        // A last check, so a condition that came true on the final step still counts.
        return cond.getAsBoolean();
    }

    /** until(cond, 10 s). */
    public static boolean until(java.util.function.BooleanSupplier cond) {
        return until(cond, 10000);
    }
}
