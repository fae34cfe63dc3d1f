/*
 * Fills a progress sector and a set of text labels with practice totals. The totals come from
 * SqlDatabse and from a session value listing done question IDs. Everything is computed once in
 * initViews while the view is created, so the figures are not refreshed until the view is rebuilt.
 */
package com.meltavel.jiaoshi.fragment.member.list.capacity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;
import com.meltavel.jiaoshi.view.SectorView;

import java.text.DecimalFormat;

/**
 * @Description: 数据分析
 */
public class DataFragment extends LoadingFragment {

    public DataFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        SectorView sectorView = (SectorView) view.findViewById(R.id.data_sector_view);
        SqlDatabse databse = new SqlDatabse(getActivity());
        long qnum = databse.getDBQuestionSum();//题目总数
        // The done count is the number of comma-separated IDs, so "4,9,12" gives 3, and an empty
        // value leaves it at 0; String.split drops trailing empty pieces, so a trailing comma adds
        // nothing.
        String didIds = SessionUtils.extractData(getActivity(), "QuestionStateComplete");//已做题目ID
        int dosize = 0;
        if (!StringUtil.isEmpty(didIds)) {
            String[] ids = didIds.split(",");
            dosize = ids.length;
        }
        // The guard avoids division by zero. The int dosize is promoted to long and the division
        // truncates, so 3 done of 40 gives 300 / 40 = 7 percent.
        if (qnum != 0) {
            sectorView.setProgress((int) (dosize * 100 / qnum));
        }
        ((TextView) view.findViewById(R.id.data_txt1)).setText(" 未做" + (qnum - dosize) + "题");
        ((TextView) view.findViewById(R.id.data_txt2)).setText(" 已做" + dosize + "题");

        long alltime = databse.gettotalTime();
        long allnum = databse.getAlltopSum();
        double avTime = 0;//平均做题时间
        // Both figures stay 0 when no answers are recorded. yesM multiplies by 100 in long
        // arithmetic before converting to double, so 7 correct of 9 gives 77.77..., shown as 77.8.
        if (allnum != 0) {
            avTime = alltime * 1.0 / allnum;
        }
        long yes = databse.getAllcorrectSum();//正确数
        double yesM = 0;//正确率
        if (allnum != 0) {
            yesM = 100 * yes * 1.0 / allnum;
        }

        // One decimal place. The total is divided by 60 for the minutes label, so 90 gives "1.5",
        // while avTime is printed as a raw double without this format.
        DecimalFormat df = new DecimalFormat("0.0");
        ((TextView) view.findViewById(R.id.data_total_time)).setText(df.format(alltime * 1.0 / 60) + "分钟");
        ((TextView) view.findViewById(R.id.data_total_num)).setText(allnum + "题");
        ((TextView) view.findViewById(R.id.data_av_time)).setText(avTime + "秒");
        ((TextView) view.findViewById(R.id.data_av_yes)).setText(df.format(yesM) + "%");
        ((TextView) view.findViewById(R.id.data_use_days)).setText(databse.getDaySum() + "天");
    }
}
