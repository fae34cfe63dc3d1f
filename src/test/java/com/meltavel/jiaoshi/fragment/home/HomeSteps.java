package com.meltavel.jiaoshi.fragment.home;

import static com.meltavel.jiaoshi.AppTest.post;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.fragment.member.Users;
import com.meltavel.jiaoshi.myUtil.LoginUilt;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Steps of the home-page tests: a user registered through the stand-in's HTTP API and signed in as LoginFragment does; lists and pop-ups. */
public final class HomeSteps {
    private HomeSteps() {
    }

    /** Registers phone, sets its exam profile (a Users/edit form, or null) and signs the app in; answers the sessionId. */
    public static String signIn(Context ctx, String phone, String profile) throws Exception {
        // Users.signUp gives the new session. The profile edit has to come before Users/personal,
        // so that the stored infoData already holds the edited profile.
        String session = Users.signUp(phone);
        if (profile != null) post("Users/edit", profile + "&sessionId=" + session);
        JSONObject personal = post("Users/personal", "sessionId=" + session);
        // Session, user_id, infoData and login info are stored the way the login screen stores
        // them, so screens built afterwards see a signed-in user.
        SessionUtils.storeSession(ctx, session);
        SessionUtils.storeData(ctx, "user_id", personal.getJSONObject("data").optString("user_id"));
        SessionUtils.storeData(ctx, "infoData", personal.toString());
        LoginUilt.saveLoginInfo(ctx, JsonBaseBean.getJsonbase(personal.toString()));
        MyGlobal.isLogin = true;
        return session;
    }

    /** The first ListView of activity's screen once it has an adapter. */
    public static ListView list(Activity a) {
        // The view tree is searched again on every poll, because the ListView may not exist yet
        // when the wait starts.
        assertTrue(AppTest.idleUntil(() -> list(a.getWindow().getDecorView()) != null
                && list(a.getWindow().getDecorView()).getAdapter() != null));
        return list(a.getWindow().getDecorView());
    }

    /** The ListView with id on activity's screen once it has an adapter. */
    public static ListView list(Activity a, int id) {
        assertTrue(AppTest.idleUntil(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null));
        return a.findViewById(id);
    }

    /** The first ListView under root (depth first), or null. */
    public static ListView list(View root) {
        if (root instanceof ListView) return (ListView) root;
        // The loop condition also checks for ViewGroup, so a leaf that is not a ListView ends its
        // branch without visiting children.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView found = list(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of the TextView with id in the list's rows (rows without one are skipped). */
    public static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // A list with no adapter gives an empty result rather than failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView asks the adapter for a new row view, so texts are read
            // for every item, not just the rows on screen.
            TextView t = list.getAdapter().getView(i, null, list).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** Taps the row of list showing text in the TextView with id. */
    public static void tapRow(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row.findViewById(id);
            if (t != null && text.contentEquals(t.getText())) {
                // performClick answers false when the row has no click listener of its own. In
                // that case the tap goes to the list's item-click listener with the adapter's item
                // id.
                if (!row.performClick()) list.performItemClick(row, i, list.getAdapter().getItemId(i));
                // The condition is already true, so this wait cannot fail, and its result is
                // ignored.
                AppTest.idleUntil(() -> true);
                return;
            }
        }
        // The failure message lists every row text found, to show what was there instead.
        throw new AssertionError("no row " + text + " in " + rows(list, id));
    }
}
