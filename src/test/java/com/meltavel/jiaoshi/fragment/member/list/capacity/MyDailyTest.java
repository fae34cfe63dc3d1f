/*
 * Seeds nine days of practice totals into the local database and three completed questions into
 * session storage. It then opens the daily detail from the member tab and checks the summary
 * figures against sums of the seeded rows. Last, it pages the seven-day chart both ways.
 */
package com.meltavel.jiaoshi.fragment.member.list.capacity;

import static com.meltavel.jiaoshi.fragment.home.test.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.example.mainlibrary.utils.common.SessionUtils;
import com.meltavel.jiaoshi.AppTest;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.activity.MainActivity;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDailyTest {

    @Test
    public void dataAndSevenDayPagesOfCharts() {
        MainActivity main = main();
        SqlDatabse db = new SqlDatabse(main);
        for (int d = 1; d <= 9; d++) { // nine days of practice: d questions, d-1 right, 10*d seconds
            // The day is zero-padded to two digits, so each date key has the same width as the
            // labels the chart later shows.
            String date = String.format("2024.05.%02d", d);
            db.updateDaytotalTopic(date, d);
            db.updateDaycorrectTopic(date, d - 1);
            db.updateDaytotalTime(date, 10 * d);
        }
        // The stored value is a comma-terminated list of three ids, which the detail reports as
        // three questions done.
        SessionUtils.storeData(main, "QuestionStateComplete", "1,2,3,");
        // Menu index 2 is the tab that holds member_layout; settle() runs pending work so the
        // click finds a laid-out view.
        main.gotoMenu(2);
        settle();
        main.findViewById(R.id.member_layout).performClick();
        DetailActivity daily = AppTest.nextDetail(main);
        settle();
        View root = daily.getWindow().getDecorView();
        assertNotNull(AppTest.findByText(root, "45题")); // 1+...+9 answered
        assertNotNull(AppTest.findByText(root, " 已做3题"));
        assertNotNull(AppTest.findByText(root, "80.0%")); // 36 of 45 right
        // Nine distinct dates were seeded, one row per loop pass.
        assertNotNull(AppTest.findByText(root, "9天"));
        // Total time is 10*(1+...+9) = 450 seconds, and 450/60 = 7.5 minutes.
        assertNotNull(AppTest.findByText(root, "7.5分钟"));
        // msg_right opens the chart screen; the DayFragment is looked up afterwards because it
        // only exists once this click is handled.
        daily.findViewById(R.id.msg_right).performClick();
        settle();
        // If no DayFragment is attached, day stays null and the next assertion throws.
        DayFragment day = null;
        for (android.support.v4.app.Fragment f : daily.getSupportFragmentManager().getFragments())
            if (f instanceof DayFragment) day = (DayFragment) f;
        assertEquals("05.03", day.x2[0]); // newest seven days first
        // This is integer arithmetic: 900/14 truncates to 64, so the slot must hold exactly that
        // truncated value.
        assertEquals(100 * 9 / 14, day.v2[6]);
        day.nextView2.performClick();
        // Going back a page leaves only the two oldest days. They fill slots 0 and 1, and slot 2
        // onward stays null.
        assertEquals("05.01", day.x2[0]);
        assertNull(day.x2[2]);
        day.lastView2.performClick();
        // Going forward again restores the newest page, whose last slot is the ninth day.
        assertEquals("05.09", day.x2[6]);
    }
}
