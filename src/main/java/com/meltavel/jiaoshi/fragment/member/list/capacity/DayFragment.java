/*
 * Draws three paged seven-slot charts from SqlDatabse daily statistics: time spent, questions
 * answered, and percent correct. The view is built once with fixed y-axis labels, axis maxima and
 * the first page. After that, each chart's previous and next labels drive ItemOnclick, which moves
 * that chart's own page counter and calls refrehData. refrehData uses reViews to reset that
 * chart's arrays and previous label, then refills and redraws only that chart. maxTime and maxNum
 * are set at creation and reused by every refresh, so bar scales stay the same across pages.
 */
package com.meltavel.jiaoshi.fragment.member.list.capacity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.bean.DailyBean;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;
import com.meltavel.jiaoshi.view.StatscsView;

import java.util.List;

/**
 * @Description: 每日分析
 */
public class DayFragment extends LoadingFragment {

    StatscsView view1, view2, view3;
    TextView lastView1, lastView2, lastView3;
    TextView nextView1, nextView2, nextView3;
    /**
     * Per-chart page numbers passed to selectDailyStatistics; they start at 1 and ItemOnclick
     * never lowers them below 1.
     */
    int page1 = 1, page2 = 1, page3 = 1;
    /**
     * Bar values, as percentages, and x labels, one pair of arrays per chart; a page fills at most
     * seven slots.
     */
    int v1[] = new int[7], v2[] = new int[7], v3[] = new int[7];
    String x1[] = new String[7], x2[] = new String[7], x3[] = new String[7];
    /**
     * Axis maxima rounded up to multiples of seven, so each of the seven axis steps is a whole
     * number.
     */
    int maxTime, maxNum;

    public DayFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day, container, false);
        view1 = (StatscsView) view.findViewById(R.id.day_statscs1);
        view2 = (StatscsView) view.findViewById(R.id.day_statscs2);
        view3 = (StatscsView) view.findViewById(R.id.day_statscs3);
        lastView1 = (TextView) view.findViewById(R.id.day_last1);
        lastView2 = (TextView) view.findViewById(R.id.day_last2);
        lastView3 = (TextView) view.findViewById(R.id.day_last3);
        nextView1 = (TextView) view.findViewById(R.id.day_next1);
        nextView2 = (TextView) view.findViewById(R.id.day_next2);
        nextView3 = (TextView) view.findViewById(R.id.day_next3);

        // Page 1 has no previous page, so these labels start grey; only their color is set here,
        // and reViews sets clickability on later refreshes.
        lastView1.setTextColor(getResources().getColor(R.color.gray4));
        lastView2.setTextColor(getResources().getColor(R.color.gray4));
        lastView3.setTextColor(getResources().getColor(R.color.gray4));

        // Odd types are the previous labels and even types the next labels of charts 1, 2 and 3 in
        // order, matching the branches in ItemOnclick.
        lastView1.setOnClickListener(new ItemOnclick(1));
        nextView1.setOnClickListener(new ItemOnclick(2));
        lastView2.setOnClickListener(new ItemOnclick(3));
        nextView2.setOnClickListener(new ItemOnclick(4));
        lastView3.setOnClickListener(new ItemOnclick(5));
        nextView3.setOnClickListener(new ItemOnclick(6));


        SqlDatabse databse = new SqlDatabse(getActivity());
        //y坐标
        String o1[] = new String[8];
        maxTime = databse.getMaxTime();
        // A floor of 7 and rounding up to a multiple of 7 keep maxTime / 7 exact. For example, 45
        // becomes (6 + 1) * 7 = 49, so the labels run 49s, 42s, ... 7s, 0s; a value of 3 becomes
        // 7.
        if (maxTime < 7) {
            maxTime = 7;
        }
        if (maxTime % 7 != 0) {//保证整除
            maxTime = (maxTime / 7 + 1) * 7;
        }
        for (int i = 0; i < 8; i++) {
            if (i == 0) {
                o1[0] = maxTime + "s";
            } else if (i == 7) {
                o1[7] = "0s";
            } else {
                o1[i] = (maxTime - maxTime / 7 * i) + "s";
            }
        }
        String o2[] = new String[8];
        maxNum = databse.getMaxtotalTopic();
        if (maxNum < 7) {
            maxNum = 7;
        }
        // The same rounding applies to the answered-count axis, so 15 becomes 21 with steps of 3.
        if (maxNum % 7 != 0) {//保证整除
            maxNum = (maxNum / 7 + 1) * 7;
        }
        for (int i = 0; i < 8; i++) {
            if (i == 0) {
                o2[0] = maxNum + "题";
            } else if (i == 7) {
                o2[7] = "0题";
            } else {
                o2[i] = (maxNum - maxNum / 7 * i) + "题";
            }
        }
        // The correctness chart uses a fixed 0 to 100 percent axis in six labels and needs no
        // database maximum.
        String o3[] = new String[6];
        o3[0] = "100%";
        o3[1] = "80%";
        o3[2] = "60%";
        o3[3] = "40%";
        o3[4] = "20%";
        o3[5] = "0%";


        List<DailyBean> list = databse.selectDailyStatistics(1);
        int size = list.size();
        // A first page with fewer than seven days means there is no next page, so every next label
        // is greyed and made unclickable. This runs after setOnClickListener, which would
        // otherwise make the views clickable again.
        if (size < 7) {
            nextView1.setTextColor(getResources().getColor(R.color.gray4));
            nextView1.setClickable(false);
            nextView2.setTextColor(getResources().getColor(R.color.gray4));
            nextView2.setClickable(false);
            nextView3.setTextColor(getResources().getColor(R.color.gray4));
            nextView3.setClickable(false);
        }
        // The loop writes into seven-slot arrays, so it relies on a page holding at most seven
        // rows. Unfilled slots keep 0 and null.
        for (int i = 0; i < size; i++) {
            DailyBean bean = list.get(i);
            String date = bean.getDate();
            // Keeps the date text from index 5 on as the x label; a string shorter than five
            // characters would throw.
            date = date.substring(5, date.length());
            x1[i] = date;
            x2[i] = date;
            x3[i] = date;

            int time = Integer.parseInt(bean.getTotalTime());
            if (time != 0) {
                // Integer scaling against the rounded maximum, so 20 against 49 gives 2000 / 49 =
                // 40. The values are parsed from strings, so non-numeric text throws
                // NumberFormatException.
                v1[i] = time * 100 / maxTime;
            }
            int num = Integer.parseInt(bean.getTotalTopic());
            if (num != 0) {
                v2[i] = num * 100 / maxNum;
            }
            int cnum = Integer.parseInt(bean.getCorrectTopic());
            if (num != 0) {
                // Percent correct for the day, using the answered count as the divisor: 6 of 8
                // gives 75, and a day with no answers stays 0.
                v3[i] = cnum * 100 / num;
            }
        }

        // Only this first draw passes y labels; refreshes use the two-argument updateData with x
        // labels and values.
        view1.updateData(x1, o1, v1);
        view2.updateData(x2, o2, v2);
        view3.updateData(x3, o3, v3);

        return view;
    }

    /**
     * Reloads the chart chosen by pos (1 to 3) for the given page. reViews clears that chart's
     * arrays and sets its previous label, and the row count decides whether next is enabled. The
     * new rows are then scaled against the same maxTime and maxNum used at creation.
     */
    private void refrehData(int page, int pos) {
        SqlDatabse databse = new SqlDatabse(getActivity());
        List<DailyBean> list = databse.selectDailyStatistics(page);

        int size = list.size();
        // Must run before the fill loop, because it replaces the arrays that the loop writes into.
        reViews(page, pos);

        // Fewer than seven rows is taken as the last page; a page with exactly seven rows leaves
        // next enabled.
        if (size < 7) {
            if (pos == 1) {
                nextView1.setTextColor(getResources().getColor(R.color.gray4));
                nextView1.setClickable(false);
            } else if (pos == 2) {
                nextView2.setTextColor(getResources().getColor(R.color.gray4));
                nextView2.setClickable(false);
            } else if (pos == 3) {
                nextView3.setTextColor(getResources().getColor(R.color.gray4));
                nextView3.setClickable(false);
            }
        } else {
            if (pos == 1) {
                nextView1.setTextColor(getResources().getColor(R.color.theme_color));
                nextView1.setClickable(true);
            } else if (pos == 2) {
                nextView2.setTextColor(getResources().getColor(R.color.theme_color));
                nextView2.setClickable(true);
            } else if (pos == 3) {
                nextView3.setTextColor(getResources().getColor(R.color.theme_color));
                nextView3.setClickable(true);
            }
        }

        for (int i = 0; i < size; i++) {
            DailyBean bean = list.get(i);
            String date = bean.getDate();
            date = date.substring(5, date.length());
            if (pos == 1) {
                x1[i] = date;

                int time = Integer.parseInt(bean.getTotalTime());
                if (time != 0) {
                    v1[i] = time * 100 / maxTime;
                }
            } else if (pos == 2) {
                x2[i] = date;
                int num = Integer.parseInt(bean.getTotalTopic());
                if (num != 0) {
                    v2[i] = num * 100 / maxNum;
                }
            } else if (pos == 3) {
                x3[i] = date;

                int num = Integer.parseInt(bean.getTotalTopic());
                int cnum = Integer.parseInt(bean.getCorrectTopic());
                if (num != 0) {
                    v3[i] = cnum * 100 / num;
                }
            }
        }

        if (pos == 1) {
            view1.updateData(x1, v1);
        } else if (pos == 2) {
            view2.updateData(x2, v2);
        } else if (pos == 3) {
            view3.updateData(x3, v3);
        }
    }

    private void reViews(int page, int pos) {
        if (pos == 1) {
            // Fresh arrays drop the previous page's values, so a shorter page shows empty slots
            // instead of stale bars and dates.
            v1 = new int[7];
            x1 = new String[7];
        } else if (pos == 2) {
            v2 = new int[7];
            x2 = new String[7];
        } else if (pos == 3) {
            v3 = new int[7];
            x3 = new String[7];
        }

        // Page 1 greys out and disables the previous label; any later page restores theme_color
        // and clickability.
        if (page == 1) {
            if (pos == 1) {
                lastView1.setTextColor(getResources().getColor(R.color.gray4));
                lastView1.setClickable(false);
            } else if (pos == 2) {
                lastView2.setTextColor(getResources().getColor(R.color.gray4));
                lastView2.setClickable(false);
            } else if (pos == 3) {
                lastView3.setTextColor(getResources().getColor(R.color.gray4));
                lastView3.setClickable(false);
            }
        } else {
            if (pos == 1) {
                lastView1.setTextColor(getResources().getColor(R.color.theme_color));
                lastView1.setClickable(true);
            } else if (pos == 2) {
                lastView2.setTextColor(getResources().getColor(R.color.theme_color));
                lastView2.setClickable(true);
            } else if (pos == 3) {
                lastView3.setTextColor(getResources().getColor(R.color.theme_color));
                lastView3.setClickable(true);
            }
        }
    }

    /**
     * Previous clicks lower the page but not below 1 and still reload. Next clicks raise it with
     * no upper bound, relying on refrehData to disable next on the last page.
     */
    private class ItemOnclick implements View.OnClickListener {

        int type;

        public ItemOnclick(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            if (type == 1) {
                if (page1 > 1) {
                    page1--;
                }
                refrehData(page1, 1);
            } else if (type == 2) {
                page1++;
                refrehData(page1, 1);
            } else if (type == 3) {
                if (page2 > 1) {
                    page2--;
                }
                refrehData(page2, 2);
            } else if (type == 4) {
                page2++;
                refrehData(page2, 2);
            } else if (type == 5) {
                if (page3 > 1) {
                    page3--;
                }
                refrehData(page3, 3);
            } else if (type == 6) {
                page3++;
                refrehData(page3, 3);
            }
        }
    }
}
