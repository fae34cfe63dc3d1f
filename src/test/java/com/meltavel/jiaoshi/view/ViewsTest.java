/*
 * Robolectric tests of two custom views. TimerTextView keeps its java.util.Timer in a private
 * field named timer, which the test reads by reflection after each restartCount. A restart must
 * cancel the previous Timer, and removing the view must cancel the current one. StatscsView is
 * drawn onto a Canvas that records label baselines and the tops of bars in the theme colour, so
 * each bar can be checked against the axis label of its value.
 */
package com.meltavel.jiaoshi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.meltavel.jiaoshi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /** A cancelled Timer refuses new tasks; a running one takes them. */
    private static void assertStopped(Timer timer) {
        try {
            // schedule throws IllegalStateException on a cancelled Timer; the long delay keeps the
            // empty task from running if it is accepted.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
        } catch (IllegalStateException stopped) {
            return;
        }
        // A timer that accepted the task is cancelled before failing so its thread doesn't outlive
        // the test.
        timer.cancel();
        fail("the countdown's timer still runs");
    }

    @Test
    public void aRestartedCountdownStopsTheOldTimerAndLeavingTheScreenStopsItsOwn() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(a);
        a.setContentView(screen);
        TimerTextView timer = new TimerTextView(a, null);
        screen.addView(timer);
        timer.restartCount();
        Timer first = ReflectionHelpers.getField(timer, "timer");
        timer.restartCount();
        Timer second = ReflectionHelpers.getField(timer, "timer");
        try {
            assertStopped(first);
            screen.removeView(timer);
            assertStopped(second);
        } finally {
            // Cancelling an already cancelled Timer has no effect, so both are stopped whatever
            // the asserts found.
            first.cancel();
            second.cancel();
        }
    }

    @Test
    public void barsMeetTheDefaultAxisLabelsOfTheirValues() {
        StatscsView chart = new StatscsView(RuntimeEnvironment.getApplication());
        chart.updateThisValue(new int[]{100, 60});
        // Layout gives the chart an 880 by 400 size before onDraw is called directly.
        chart.layout(0, 0, 880, 400);
        final int bar = RuntimeEnvironment.getApplication().getResources().getColor(R.color.theme_color);
        final Map<String, Float> labels = new HashMap<>();
        final List<Integer> tops = new ArrayList<>();
        chart.onDraw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.put(text, y);
            }

            @Override
            public void drawRect(Rect r, Paint paint) {
                // Bars are told from other rects by the theme colour and kept in drawing order, so
                // the first top is expected to belong to the bar for 100.
                if (paint.getColor() == bar) tops.add(r.top);
            }
        });
        // a label's baseline sits at most a text descent below its grid line
        assertEquals(tops.get(0), labels.get("100"), 6);
        assertEquals(tops.get(1), labels.get("60"), 6);
    }
}
