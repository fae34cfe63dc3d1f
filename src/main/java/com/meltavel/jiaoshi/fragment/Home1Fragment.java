/*
 * Runs the home screen of an exam-practice app. It shows a rotating banner, the user's
 * answered-question count, practice days and score from local SQLite, a sticky bar for choosing
 * region, exam subject or education category, and an expandable tree of question-bank categories.
 * Startup goes from getAv to getMemberData, then to either requestListMember or initData and
 * initSandE, and each path ends in requestList. requestList leads to updateSql, which may call
 * getSqlDatas, and then paddingListData. paddingListData builds the tree maps on a worker thread
 * and swaps them in on the UI thread. The shared list adapter calls back here to count and bind
 * rows.
 */
package com.meltavel.jiaoshi.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.DensityUtil;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.UrlConstructor;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.adapter.HomeFragmentAdPagerAdapter;
import com.meltavel.jiaoshi.bean.HomeExerciseIndexModel;
import com.meltavel.jiaoshi.bean.QuestionBean;
import com.meltavel.jiaoshi.fragment.home.set.SetFragment;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.CommonUtil;
import com.meltavel.jiaoshi.myUtil.LogUtil;
import com.meltavel.jiaoshi.myUtil.LoginUilt;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.myUtil.ScreenUtil;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;
import com.meltavel.jiaoshi.pop.CityPop;
import com.meltavel.jiaoshi.pop.KmPop;
import com.meltavel.jiaoshi.pop.SubjectHomePop;
import com.meltavel.jiaoshi.sqlLite.HttpCache;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;
import com.meltavel.jiaoshi.sqlLite.SqlHelper;
import com.meltavel.jiaoshi.tool.ZipUtil;
import com.meltavel.jiaoshi.view.MyScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obvito.lian.com.dialoglibrary.MyAlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JsonListAdapter.AdapterListener so the shared list adapter takes its row layout, row
 * count and row binding from this fragment. Implements MyScrollView.OnScrollListener so the
 * floating copy of the selector bar can be moved as the content scrolls. The lint suppression is
 * needed because the class keeps a constructor that takes an argument.
 */
@SuppressLint("ValidFragment")
public class Home1Fragment extends LoadingFragment implements JsonListAdapter.AdapterListener, MyScrollView.OnScrollListener {

    /**
     * Main-looper handler created in onLoadingCreateView; onResume's worker thread uses it to post
     * the adapter refresh back to the UI thread.
     */
    private Handler handler;
    /**
     * The fragment's own progress dialog. The load chain uses it whenever a caller passes no
     * dialog (d == null). It stays null until onLoadingCreateView runs, and until then
     * showProgressDialog does nothing.
     */
    private ProgressDialog dialog;
    ListView listView;
    /**
     * Province list from the regions request with provinceId "0". While it is null, tapping the
     * region selector fetches it first.
     */
    JsonBaseBean cityData;
    /**
     * Top-level subject list (parent "0") that SubjectHomePop receives; filled by
     * requestListMember, initSandE or reViewandList.
     */
    JsonBaseBean sData;
    /**
     * Education list that KmPop receives; filled by requestListMember, initSandE or reViewandList.
     */
    JsonBaseBean eData;
    /**
     * CityPop built on the first region tap with the values current at that moment and reused
     * after that. item1t and showcityPop share it, so whichever builds it first fixes its
     * listener.
     */
    CityPop pop;
    String cityStr;
    String selectStr;
    /**
     * Each selector exists twice: once in the scrolling content and once in the floating copy
     * (topLayoutt). Their texts are set in pairs so both copies read the same.
     */
    TextView item1, item1t;
    TextView item2, item2t;
    TextView item3, item3t;
    TextView stxt1, stxt2;
    /**
     * topLayout is the bar inside the scroll content and topLayoutt is the floating copy that
     * onScroll repositions. The pops drop down from topLayoutt, except in showkmPop, showcityPop
     * and showxdPop, which anchor to topLayout.
     */
    View topLayout, topLayoutt;
    View line1, line2, line1t, line2t;
    MyScrollView scrollView;
    /**
     * pid is sent as provinceId and cid as cityId in every region-scoped request. Both are ""
     * until a selection exists, and getMemberData compares them with the saved preferences to
     * decide whether to reload.
     */
    String pid = "";
    String cid = "";
    /**
     * sid is sent as subjectId when type is 1 and spid is its parent subject id. eid is sent as
     * educationId when type is 2.
     */
    String sid = "";
    String spid = "";
    String eid = "";
    /**
     * Province text passed to CityPop. initData sets it to the first two characters of the first
     * province name, and reViewandList to the first two characters of the city label.
     */
    String pStr;
    /**
     * Mode switch: 1 means exam subject and 2 means education. requestList, getSqlDatas and
     * getTagSocre use it to choose between sid and eid.
     */
    int type = 1;

    /**
     * Bound to the looper of the thread that constructs the fragment; it ignores msg.what and
     * reruns getAv for each timer tick. Until the bank is loaded and the timer is cancelled, the
     * whole startup chain is retried every 15 seconds.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getAv();
            super.handleMessage(msg);
        }

    };

    /**
     * Each successful getAv appends one white TextView per advert title while content is loading.
     * Repeated timer runs add to this list rather than replace it.
     */
    List<View> avViews = new ArrayList<View>();

    /**
     * Returns the list that each paddingListData call replaces. It holds the question ids of every
     * category in the order the category array listed them.
     */
    public List getCurrentQuestionIds() {
        return currentQuestionIds;
    }

    /**
     * Callers run on worker threads, so the dialog work hops to the UI thread. If the dialog is
     * already showing only its message changes; otherwise the message is set and the dialog shown.
     */
    private void showProgressDialog(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.setMessage(msg);
                } else if (dialog != null) {
                    dialog.setMessage(msg);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Hops to the UI thread for the same reason; only a showing dialog is dismissed.
     */
    private void dismissProgressDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * indexDic is non-null only after the first tree load, so the refresh runs only once a list
     * exists. Returning from a practice screen updates the counts and score, reloads each
     * category's progress off the UI thread, and then redraws the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (indexDic != null) {
            SqlDatabse databse = new SqlDatabse(getActivity());
            ((TextView) root.findViewById(R.id.main_test_left)).setText("答题数量：" + databse.getAlltopSum());
            ((TextView) root.findViewById(R.id.main_test_right)).setText("练习天数：" + databse.getDaySum());
            // The score is the percentage of answered questions that were correct; for example, 30
            // correct out of 40 gives 100*30/40 = 75. The zero check avoids dividing by zero and
            // shows the "none" text instead.
            int all = (int) databse.getAlltopSum();
            if (all == 0) {
                ((TextView) root.findViewById(R.id.home_txt_score1)).setText("无");
            } else {
                fSocre = (int) (100 * databse.getAllcorrectSum() / all);
                MyGlobal.fSocre = fSocre + "";
                ((TextView) root.findViewById(R.id.home_txt_score1)).setText(fSocre + "");
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // reloadData may read the database, which is why this loop runs on a separate
                    // thread rather than in onResume itself.
                    for (Map.Entry<String, HomeExerciseIndexModel> entry : indexDic.entrySet()) {
                        HomeExerciseIndexModel model = entry.getValue();
                        model.reloadData();
                    }
                    // The adapter must be notified on the UI thread, so the refresh goes through
                    // the main-looper handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
            // Passing false means the list reloads only if the saved selection changed while the
            // user was away, for example on the settings screen.
            getMemberData(false);
        }
    }

    /**
     * Optional settings fragment that receives each region, subject or education choice. The
     * setPFragment helpers skip it when null, which is the case with the no-argument constructor.
     */
    SetFragment fragment;

    @SuppressLint("ValidFragment")
    public Home1Fragment(SetFragment f) {
        super(false);
        this.fragment = f;
    }

    public Home1Fragment() {
        super(false);
    }

    /**
     * 轮播图
     **/
    private ViewPager adPager;
    /**
     * Holds one indicator dot per advert; the child index equals the advert index.
     */
    private LinearLayout dotLL;
    /**
     * 适配器
     **/
    private HomeFragmentAdPagerAdapter adPagerAdapter;
    /**
     * Pager index for the next automatic advance. It starts at adDatas.size() * 200 so the user
     * can swipe back many pages.
     */
    private int currentPosition;
    /**
     * Advert entries from getData; each holds an img_url with a drawable resource id.
     */
    private List<JSONObject> adDatas;
    /**
     * Message code myHandler acts on to advance the banner.
     */
    public final static int CHANGE_AD_IMG = 1;
    /**
     * task and timer drive the 15-second retry of getAv. updateSql and getSqlDatas cancel them
     * once a bank is usable; onDestroyView also cancels the timer.
     */
    private TimerTask task;
    private Timer timer;
    /**
     * Banner advance interval in milliseconds.
     */
    public static final int REFRESH_TIME = 5000;

    /**
     * Builds three local banner entries whose img_url is an int resource id, not a web address. On
     * JSONException the list may come back shorter.
     */
    private List<JSONObject> getData() {
        List<JSONObject> datas = new ArrayList<>();
        try {
            JSONObject json1 = new JSONObject();
            json1.put("img_url", R.mipmap.ad_test1);
            JSONObject json2 = new JSONObject();
            json2.put("img_url", R.mipmap.ad_test2);
            JSONObject json3 = new JSONObject();
            json3.put("img_url", R.mipmap.ad_test3);
            Collections.addAll(datas, json1, json2, json3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Dots are 15x15 raw pixels with 5-pixel margins. Each dot's id and tag are set to its index,
     * and only dot 0 starts focused.
     */
    private void addDotView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
        params.setMargins(5, 5, 5, 5);
        for (int i = 0; i < adDatas.size(); i++) {
            View dotview = CommonUtil.getView(getActivity(), R.layout.layout_homefragment_ad_dot);
            dotview.setId(i);
            dotview.setTag(i);
            dotview.setLayoutParams(params);
            dotLL.addView(dotview);
        }
        // Without adverts there is no child 0 to highlight.
        if (adDatas.size() != 0)
            dotLL.getChildAt(0).setBackgroundResource(R.drawable.dot_focused);
    }

    /**
     * Each CHANGE_AD_IMG shows currentPosition and then increments it. The index resets to 0 only
     * once it exceeds the adapter count; for example, with a count of 5, a position of 6 goes back
     * to 0.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_AD_IMG:
                    // setCurrentItem fires onPageSelected, which writes the same index back before
                    // the increment. After a manual swipe to page 601, the next tick stays on 601
                    // and the one after that moves to 602.
                    if (currentPosition > adPagerAdapter.getCount()) {
                        currentPosition = 0;
                    }
                    adPager.setCurrentItem(currentPosition);
                    currentPosition++;
                    break;
            }
        }
    };

    View root;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        myHandler.removeCallbacksAndMessages(null); // 轮播和广告计时随视图停下，重建视图时再开始
        timer.cancel();
    }

    /**
     * Builds the whole view: banner, stats, sticky bar and selector listeners. It does no network
     * work; the loading starts from onCreateViewRequestData.
     */
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_home1, container, false);

        /** 轮播图 **/
        adPager = (ViewPager) root.findViewById(R.id.home_fragmentGvVp);
        dotLL = (LinearLayout) root.findViewById(R.id.home_fragmentGvDotLL);
        adDatas = getData();
        addDotView();
        adPagerAdapter = new HomeFragmentAdPagerAdapter(getActivity());
        adPagerAdapter.setData(adDatas);
        adPager.setAdapter(adPagerAdapter);
        // With three adverts this starts at 600; 600 % 3 = 0, so the focused dot and the first
        // shown advert agree.
        currentPosition = adDatas.size() * 200;
        adPager.setCurrentItem(currentPosition);
        // Self-reposting runnable: the first run advances the banner at once, then it reschedules
        // every REFRESH_TIME ms. Only the removeCallbacksAndMessages call in onDestroyView stops
        // it.
        myHandler.post(new Runnable() {

            @Override
            public void run() {
                myHandler.sendEmptyMessage(CHANGE_AD_IMG); // 通知handler切换图片
                myHandler.postDelayed(this, REFRESH_TIME);  // 延时
            }
        });
        adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeping currentPosition in step with swipes makes the automatic advance continue
                // from where the user left off.
                currentPosition = i;
                for (int j = 0; j < dotLL.getChildCount(); j++) {
                    // Maps the virtual pager index to a dot; for example, 601 % 3 = 1 lights the
                    // second dot.
                    if (i % adDatas.size() == j) {
                        dotLL.getChildAt(j).setBackgroundResource(R.drawable.dot_focused);
                    } else {
                        dotLL.getChildAt(j).setBackgroundResource(R.drawable.dot_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        final RelativeLayout home_fragmentGvRL = (RelativeLayout) root.findViewById(R.id.home_fragmentGvRL);
        // The banner container takes one eighth of the screen height; a 1920-pixel screen gives
        // 240 pixels.
        ScreenUtil.setViewWHForFrameLayout(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, (ScreenUtil.getScreenHeight(getActivity()) / 8), home_fragmentGvRL);
        final ImageView deleteAdIv = (ImageView) root.findViewById(R.id.deleteAdIv);
        deleteAdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the banner only hides it for the life of this view. The layout listener
                // below then realigns the floating bar.
                home_fragmentGvRL.setVisibility(View.GONE);
            }
        });

        // Created before any request starts, so worker threads can post to it later.
        handler = new Handler(Looper.getMainLooper());
        dialog = new ProgressDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        // Same stats as onResume, computed for the first display.
        SqlDatabse db = new SqlDatabse(getActivity());
        ((TextView) root.findViewById(R.id.main_test_left)).setText("答题数量：" + db.getAlltopSum());
        ((TextView) root.findViewById(R.id.main_test_right)).setText("练习天数：" + db.getDaySum());
        int all = (int) db.getAlltopSum();
        if (all == 0) {
            ((TextView) root.findViewById(R.id.home_txt_score1)).setText("无");
        } else {
            fSocre = (int) (100 * db.getAllcorrectSum() / all);
            MyGlobal.fSocre = fSocre + "";
            ((TextView) root.findViewById(R.id.home_txt_score1)).setText(fSocre + "");
        }
        // Shows the target score that getTagSocre fills in. Tapping it opens DetailActivity with
        // fragment_index 41.
        tagTxt = (TextView) root.findViewById(R.id.home_txt_score2);
        tagTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "我的日常");
                intent.putExtra("fragment_index", 41);
                startActivity(intent);
            }
        });
        // Empty-list tip that showEmptyView and paddingListData toggle against listView.
        listTopTxt = (TextView) root.findViewById(R.id.list_null_tip);
        listView = (ListView) root.findViewById(R.id.home1_list);
        item1 = (TextView) root.findViewById(R.id.notice_top_item1);
        item2 = (TextView) root.findViewById(R.id.notice_top_item2);
        item3 = (TextView) root.findViewById(R.id.notice_top_item3);
        topLayout = root.findViewById(R.id.id_stickynavlayout_indicator);
        item1t = (TextView) root.findViewById(R.id.notice_top_item1t);
        item2t = (TextView) root.findViewById(R.id.notice_top_item2t);
        item3t = (TextView) root.findViewById(R.id.notice_top_item3t);
        topLayoutt = root.findViewById(R.id.id_stickynavlayout_indicatort);
        line1 = root.findViewById(R.id.home_frame_layout2);
        line2 = root.findViewById(R.id.home_frame_layout3);
        line1t = root.findViewById(R.id.home_frame_layout2t);
        line2t = root.findViewById(R.id.home_frame_layout3t);
        scrollView = (MyScrollView) root.findViewById(R.id.home_scrollview);
        scrollView.setOnScrollListener(this);
        // onScroll moves the floating bar with layout(), and the next layout pass undoes that.
        // This listener reapplies the position after every layout, including when the banner is
        // hidden or the list grows. It is never removed.
        root.findViewById(R.id.parent_layout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScroll(scrollView.getScrollY());
            }
        });
        // stxt1 is the same view as home_txt_score1 set above.
        stxt1 = (TextView) root.findViewById(R.id.home_txt_score1);
        stxt2 = (TextView) root.findViewById(R.id.home_txt_score2);

        // The province list is fetched only on the first tap. getCityData() then clicks item1t
        // itself, so the pop opens after the data arrives.
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.t("item1地区选择1：" + cityData);
                if (cityData == null) {
                    getCityData();
                } else {
                    item1t.performClick();
                }
            }
        });
        item1t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop is built once with cityData, pStr, pid and cid as they stand at the
                // first tap.
                if (pop == null) {
                    pop = new CityPop(getActivity(), cityData, pStr, pid, cid);
                    pop.setListener(new CityPop.PopSelectListener() {
                        @Override
                        public void onItemClick(String province, String provinceId, String cityId, String city) {
                            // The saved city name drops the first two characters of the label the
                            // pop returns, while the labels show it in full. A five-character
                            // label saves its last three, so labels need at least two characters.
                            LogUtil.t("item1t地区选择2：" + province + "," + provinceId + "," + cityId + "," + city.substring(2, city.length()));
                            // parseInt throws NumberFormatException on a non-numeric id.
                            UserInfoUtil.saveProvinceId(getActivity(), Integer.parseInt(provinceId));
                            UserInfoUtil.saveCityId(getActivity(), Integer.parseInt(cityId));
                            UserInfoUtil.saveProvinceName(getActivity(), province);
                            UserInfoUtil.saveCityName(getActivity(), city.substring(2, city.length()));
                            // A new region clears the saved subject. initSandE then picks the
                            // first education option for that region, saves it and reloads the
                            // list.
                            UserInfoUtil.saveSubjectId(getActivity(), 0);
                            UserInfoUtil.saveSubject(getActivity(), "");
                            pStr = province;
                            cityStr = city;
                            item1.setText(city);
                            item1t.setText(city);
                            cid = cityId;
                            pid = provinceId;
                            setPFragmentCityData(city);
                            initSandE();
                        }
                    });
                }
                pop.showAsDropDown(topLayoutt, 0, 0);
            }
        });
        // Taps on either copy end in item2t's handler; type is set here too so the mode is set
        // before the pop opens.
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.t("item2t科目选择1");
                type = 1;
                item2t.performClick();
            }
        });
        item2t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                // A new pop is built on every tap with the current subject list and ids, so it
                // reflects any reload since the last tap.
                SubjectHomePop pop = new SubjectHomePop(getActivity(), sData, spid, sid, pid, cid);
                pop.setListener(new SubjectHomePop.PopSelectListener() {
                    @Override
                    public void onItemClick(int pos, String pId, String id, String str) {
                        initLineView(1);
                        LogUtil.t("item2t科目选择2：" + pos + "," + pId + "," + id + "," + str);
                        // Only one of subject and education is stored as non-zero at a time.
                        // requestListMember, initSandE and getSelectStr use subjectId != 0 to
                        // decide the mode.
                        UserInfoUtil.saveEducationId(getActivity(), 0);
                        UserInfoUtil.saveEducation(getActivity(), "");
                        UserInfoUtil.saveSubjectId(getActivity(), Integer.parseInt(id));
                        UserInfoUtil.saveSubject(getActivity(), str);
                        // editSubject reads the stored preferences, not the fields, so it must run
                        // after the saves above.
                        editSubject();
                        sid = id;
                        spid = pId;
                        item2.setText(str);
                        item2t.setText(str);
                        selectStr = str;
                        setPFragmentSubjectData(str);
                        // The first argument true means updateSql checks the bank version for the
                        // new subject before the tree is rebuilt.
                        requestList(null, true,null,false);
                    }
                });
                pop.showAsDropDown(topLayoutt, 0, 0);
            }
        });

        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.t("item3t教育综合选择1");
                type = 2;
                item3t.performClick();
            }
        });
        item3t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                // -1 is passed as the selected position and eid identifies the current choice.
                KmPop pop = new KmPop(getActivity(), eData, -1, eid);
                pop.setListener(new KmPop.PopSelectListener() {
                    @Override
                    public void onItemClick(int pos, String id, String str) {
                        LogUtil.t("item3t教育综合选择2：" + pos + "," + id + "," + str);
                        initLineView(2);
                        // Mirror of the subject path: the education id is saved, the subject is
                        // cleared and the server is updated before the fields change.
                        UserInfoUtil.saveEducationId(getActivity(), Integer.parseInt(id));
                        UserInfoUtil.saveEducation(getActivity(), str);
                        UserInfoUtil.saveSubjectId(getActivity(), 0);
                        UserInfoUtil.saveSubject(getActivity(), "");
                        editSubject();
                        pos3 = pos;
                        item3.setText(str);
                        item3t.setText(str);
                        selectStr = str;
                        eid = id;
                        setPFragmentEData(str);
                        requestList(null, true,null,false);
                    }
                });
                pop.showAsDropDown(topLayoutt, 0, 0);
            }
        });

        return root;
    }

    /**
     * Sends the four stored ids on top of the map from RequestObject.getParamsMap, which other
     * requests here do not use. ret 0 refreshes the profile through getMember. ret 2 clears the
     * cached "infoData" and the saved selection. Any other code is only ignored.
     */
    private void editSubject() {
        Map<String, String> param = RequestObject.getParamsMap(getActivity());
        param.put("provinceId", UserInfoUtil.getProvinceId(getActivity()) + "");
        param.put("cityId", UserInfoUtil.getCityId(getActivity()) + "");
        param.put("subjectId", UserInfoUtil.getSubjectId(getActivity()) + "");
        param.put("educationId", UserInfoUtil.getEducationId(getActivity()) + "");
        LogUtil.t("修改报考信息参数：" + UserInfoUtil.getProvinceId(getActivity()) + "," + UserInfoUtil.getCityId(getActivity())
                + "," + UserInfoUtil.getSubjectId(getActivity()) + "," + UserInfoUtil.getEducationId(getActivity()));
        RequestObject object = new RequestObject(getActivity(), "http://www.exam-host.example:8080/api/Users/edit", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                LogUtil.t("Users/edit修改报考信息返回: " + callBackStr);
                JsonBaseBean data = JsonBaseBean.getJsonbase(callBackStr);
                if (data.getRet() == 0) {
                    LogUtil.t("修改成功");
                    getMember();
                } else if (data.getRet() == 2) {
                    LogUtil.t("修改失败：" + data.getMsg());
                    SessionUtils.clearData(getActivity(), "infoData");
                    SessionUtils.cleanSelectData(getActivity());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * 获取会员资料
     */
    private void getMember() {
        // On ret 0 the profile JSON is stored under "infoData" and LoginUilt.saveLoginInfo
        // receives the whole response. A network failure shows only a toast.
        RequestObject object = new RequestObject(getActivity(), "http://www.exam-host.example:8080/api/Users/personal", null);
        HttpUtil.getInstance(getActivity()).doGet(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                LogUtil.t("Users/personal获取个人资料返回：" + callBackStr);
                JsonBaseBean baseBean = JsonBaseBean.getJsonbase(callBackStr);
                if (baseBean.getRet() == 0) {
                    SessionUtils.storeData(getActivity(), "infoData", baseBean.getJsonData().toString());
                    LoginUilt.saveLoginInfo(getActivity(), baseBean);
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * 滚动监听
     *
     * @param scrollY 当前滑动位置
     */
    @Override
    public void onScroll(int scrollY) {
        // The floating bar sits over the in-content bar until that bar scrolls off, then follows
        // the scroll offset. For example, with the bar's top at 400, scrollY 150 keeps the copy at
        // 400, while scrollY 520 moves it to 520, the visible top of the scroll content.
        int stickyTop = Math.max(scrollY, topLayout.getTop());
        topLayoutt.layout(0, stickyTop, topLayoutt.getWidth(), stickyTop + topLayoutt.getHeight());
    }

    /**
     * 选择项显示的横线
     *
     * @param type 选择项 1:考试科目;2:教育综合
     */
    private void initLineView(int type) {
        // Any value other than 1 selects the education tab. Both copies of the underline and label
        // colour are changed together.
        if (type == 1) {
            line1.setBackgroundResource(R.drawable.home_them_c);
            line1t.setBackgroundResource(R.drawable.home_them_c);
            line2.setBackgroundResource(R.color.white);
            line2t.setBackgroundResource(R.color.white);
            item2.setTextColor(getResources().getColor(R.color.theme_color));
            item2t.setTextColor(getResources().getColor(R.color.theme_color));
            item3.setTextColor(getResources().getColor(R.color.gray4));
            item3t.setTextColor(getResources().getColor(R.color.gray4));
        } else {
            line2.setBackgroundResource(R.drawable.home_them_c);
            line2t.setBackgroundResource(R.drawable.home_them_c);
            line1.setBackgroundResource(R.color.white);
            line1t.setBackgroundResource(R.color.white);
            item3.setTextColor(getResources().getColor(R.color.theme_color));
            item3t.setTextColor(getResources().getColor(R.color.theme_color));
            item2.setTextColor(getResources().getColor(R.color.gray4));
            item2t.setTextColor(getResources().getColor(R.color.gray4));
        }
    }

    /**
     * 获取用户报考信息
     *
     * @param isFirst 是否是第一次获取
     */
    public void getMemberData(boolean isFirst) {
        // Province id 0 means nothing is saved: the first call loads defaults through initData and
        // later calls do nothing. Otherwise the saved ids are compared with the fields, and the
        // list reloads on the first call or on any difference.
        LogUtil.t("getMemberData: " + UserInfoUtil.getProvinceId(getActivity()) + "," + UserInfoUtil.getCityId(getActivity())
                + "," + UserInfoUtil.getProvinceName(getActivity()) + "," + UserInfoUtil.getCityName(getActivity()));
        SessionUtils.extractData(getActivity(), "infoData");
        LogUtil.t("getMemberData: " + UserInfoUtil.getSubjectId(getActivity()) + "," + UserInfoUtil.getSubject(getActivity())
                + "," + UserInfoUtil.getEducationId(getActivity()) + "," + UserInfoUtil.getEducation(getActivity()));
        if (UserInfoUtil.getProvinceId(getActivity()) != 0) {
            String pid1 = UserInfoUtil.getProvinceId(getActivity()) + "";
            String cid1 = UserInfoUtil.getCityId(getActivity()) + "";
            String sid1 = UserInfoUtil.getSubjectId(getActivity()) + "";
            String eid1 = UserInfoUtil.getEducationId(getActivity()) + "";
            LogUtil.t("判断是否有报考信息: " + pid1 + "," + cid1 + "," + sid1 + "," + eid1);
            // If either id text is empty, defaults are loaded and the registration-info screen
            // (fragment_index 34, type 1) is opened.
            if (StringUtil.isEmpty(pid1) || StringUtil.isEmpty(cid1)) {
                initData();
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", 34);
                intent.putExtra("title", "报考信息");
                intent.putExtra("type", 1);
                startActivity(intent);
            } else {
                LogUtil.t("/*****/");
                // For example, fields pid "3", cid "31", sid "12", eid "0" against stored ids 3,
                // 31, 15 and 0 differ in sid, so the list reloads. If all four match and isFirst
                // is false, nothing happens.
                if (isFirst || !pid1.equals(pid) || !cid1.equals(cid) || !sid1.equals(sid) || !eid1.equals(eid)) {
                    LogUtil.t("刷新数据...");
                    pid = pid1;
                    cid = cid1;
                    sid = sid1;
                    eid = eid1;
                    // -1 is written after every reload; pos3 is read nowhere in this class.
                    pos3 = -1;
                    String pstr = UserInfoUtil.getProvinceName(getActivity());
                    String cstr = UserInfoUtil.getCityName(getActivity());
                    pStr = pstr;
                    cityStr = cstr;
                    // The region label is the saved province name followed by the saved city name.
                    item1.setText(pstr + cstr);
                    item1t.setText(pstr + cstr);
                    String subject = UserInfoUtil.getSubject(getActivity());
                    if (StringUtil.isEmpty(subject)) {
                        item2.setText("无报考科目");
                        item2t.setText("无报考科目");
                    } else {
                        item2.setText(subject);
                        item2t.setText(subject);
                    }

                    String education = UserInfoUtil.getEducation(getActivity());
                    if (StringUtil.isEmpty(education)) {
                        item3.setText("无综合教育");
                        item3t.setText("无综合教育");
                    } else {
                        selectStr = education;
                        item3.setText(education);
                        item3t.setText(education);
                    }

                    // The fields now match the preferences, so requestListMember builds its
                    // requests from them.
                    requestListMember();
                }
            }
        } else if (isFirst) {
            initData();
        }
    }

    /**
     * 当获取用户信息成功后选择信息完成后获取题库
     */
    private void requestListMember() {
        // getMemberData copies ids as int texts, so eid is "0" rather than "" when no education is
        // saved, and this branch runs. The mode comes from the saved subject id. The list request
        // is sent first, and the region, subject and education lists are then fetched in parallel
        // only to fill the pops and the default labels.
        if (!StringUtil.isEmpty(eid)) {
            LogUtil.t("requestListMember: " + UserInfoUtil.getSubjectId(getActivity()));
            if (UserInfoUtil.getSubjectId(getActivity()) != 0) {//考试科目
                type = 1;
            } else {//综合教育
                type = 2;
            }
            initLineView(type);
            requestList(null, true, null, false);

            // The province list is fetched only if no earlier path cached it.
            if (cityData == null) {
                getCityData("0", new HttpUtil.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(String callBackStr) {
                        LogUtil.t("Home1Fragment-Regions/regions获取省份返回：" + callBackStr);
                        JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                        if (datas.getRet() == 0) {
                            cityData = datas;
                        } else {
                            LogUtil.t("获取失败：" + datas.getMsg());
                        }
                    }

                    @Override
                    public void onTaskPostExecuteFailure(String callBackStr) {
                        showErrorNetDialog();
                    }
                });
            }

            // The top-level subjects are always reloaded. If no subject is saved, the first
            // top-level subject's children are fetched and the first child's name is shown. Only
            // the labels change; sid is left as it is.
            getkemuData("0", new HttpUtil.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(String callBackStr) {
                    LogUtil.t("Home1Fragment-Subject/subject获取报考科目一requestListMember返回：" + callBackStr);
                    JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                    if (datas.getRet() == 0) {
                        sData = datas;
                        if (UserInfoUtil.getSubjectId(getActivity()) == 0) {//默认考试科目
                            JSONArray subjects = datas.getJsonData().optJSONArray("data");
                            if (subjects.length() != 0) {
                                String kemuId = subjects.optJSONObject(0).optString("id");
                                LogUtil.t("默认报考科目一级分类Id：" + kemuId);
                                getkemuData(kemuId, new HttpUtil.GetTaskCallBack() {
                                    @Override
                                    public void onTaskPostExecute(String callBackStr) {
                                        LogUtil.t("默认报考科目一级分类：" + callBackStr);
                                        JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                                        JSONArray subjects = datas.getJsonData().optJSONArray("data");
                                        if (subjects.length() != 0) {
                                            String kemuStr = subjects.optJSONObject(0).optString("name");
                                            item2.setText(kemuStr);
                                            item2t.setText(kemuStr);
                                        }
                                    }

                                    @Override
                                    public void onTaskPostExecuteFailure(String callBackStr) {
                                        showErrorNetDialog();
                                    }
                                });
                            } else {
                                item2.setText("无报考科目");
                                item2t.setText("无报考科目");
                            }
                        }
                    } else {
                        LogUtil.t("获取失败：" + datas.getMsg());
                    }
                }

                @Override
                public void onTaskPostExecuteFailure(String callBackStr) {
                    showErrorNetDialog();
                }
            });

            // If no education is saved, the first entry's name is shown as a label only; eid and
            // the preferences are left as they are.
            getxueData(new HttpUtil.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(String callBackStr) {
                    LogUtil.t("Home1Fragment-Education/education获取综合教育requestListMember返回：" + callBackStr);
                    JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                    if (datas.getRet() == 0) {
                        eData = datas;
                        if (UserInfoUtil.getEducationId(getActivity()) == 0) {
                            JSONArray educations = datas.getJsonData().optJSONArray("data");
                            if (educations.length() != 0) {
                                String xueStr = educations.optJSONObject(0).optString("name");
                                LogUtil.t("默认综合教育：" + xueStr);
                                item3.setText(xueStr);
                                item3t.setText(xueStr);
                            } else {
                                item3.setText("无综合教育");
                                item3t.setText("无综合教育");
                            }
                        }
                    } else {
                        LogUtil.t("获取失败：" + datas.getMsg());
                    }
                }

                @Override
                public void onTaskPostExecuteFailure(String callBackStr) {
                    showErrorNetDialog();
                }
            });
        } else {
            // An empty eid means the fields were never filled, so defaults are chosen from the
            // region's lists.
            initSandE();
        }
    }

    /**
     * 网络错误对话框
     */
    MyAlertDialog dialogNet;

    /**
     * One dialog is built and reused. It appears only while loadingContent() returns true, and its
     * retry calls getAv, which restarts the whole startup chain.
     */
    private void showErrorNetDialog() {
        if (loadingContent()) {
            if (dialogNet == null) {
                dialogNet = new MyAlertDialog(getActivity()).builder()
                        .setTitle("提示")
                        .setMsg("糟糕~可能网络出现了些小问题，重新获取数据吧")
                        .setPositiveButton("重新加载", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getAv();
                            }
                        });
            }
            dialogNet.show();
        }
    }

    /**
     * 初始化科目和综合教育错误对话框
     */
    MyAlertDialog dialogInitSAndE;

    /**
     * Built once and reused; its retry reruns initSandE, which clears the subject and education
     * ids again before refetching.
     */
    private void showErrorInitSAndEDialog() {
        if (dialogInitSAndE == null) {
            dialogInitSAndE = new MyAlertDialog(getActivity()).builder()
                    .setTitle("提示")
                    .setMsg("糟糕~可能网络出现了些小问题，重新获取数据吧")
                    .setPositiveButton("重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initSandE();
                        }
                    });
        }
        dialogInitSAndE.show();
    }

    /**
     * 缓存错误对话框
     */
    private void showErrorSQLDialog(final String url, final JsonBaseBean baseBean, final loadDataListener l, final ProgressDialog myDialog, final boolean flag) {
        // A new dialog is built on each failure. Its retry calls updateSql with the same url, list
        // response, listener and dialog, so the version check repeats.
        new MyAlertDialog(getActivity()).builder()
                .setTitle("提示")
                .setMsg("糟糕~可能网络出现了些小问题，重新获取数据吧")
                .setPositiveButton("重新加载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateSql(url, baseBean, l, myDialog, flag);
                    }
                }).show();
    }


    private void showErrorUpdateSQLDialog(final String url, final JsonBaseBean baseBean, final loadDataListener l,
                                          final String sqlVersion, final int isUpdate, final ProgressDialog myDialog, final boolean flag) {
        // Its retry calls getSqlDatas with the version already obtained, skipping the version
        // request.
        new MyAlertDialog(getActivity()).builder()
                .setTitle("提示")
                .setMsg("糟糕~可能网络出现了些小问题，重新获取数据吧")
                .setPositiveButton("重新加载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSqlDatas(url, baseBean, l, sqlVersion, isUpdate, myDialog, flag);
                    }
                }).show();
    }

    private void showErrorListDataDialog(final loadDataListener l, final boolean checkSql, final ProgressDialog myDialog, final boolean flag) {
        // Its retry reruns requestList with the same flags, which also requests the target score
        // again.
        new MyAlertDialog(getActivity()).builder()
                .setTitle("提示")
                .setMsg("糟糕~可能网络出现了些小问题，重新获取数据吧")
                .setPositiveButton("重新加载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestList(l, checkSql, myDialog, flag);
                    }
                }).show();
    }

    /**
     * Replaced with a new list at the start of each paddingListData and filled while
     * selectDataFromPhoneDb runs on the worker thread.
     */
    List currentQuestionIds;
    public String bankUrl;//题库类型列表的地址，题库版本以它为键

    @Override
    protected void onCreateViewRequestData() {
        // Starts the retry timer (first tick after 15 seconds, then every 15 seconds) and makes
        // the first getAv call at once.
        super.onCreateViewRequestData();
        task = new TimerTask() {
            @Override
            public void run() {
                // timerHandler ignores what, so the value 1 only labels the message.
                Message message = new Message();
                message.what = 1;
                timerHandler.sendMessage(message);
            }
        };
        timer = new Timer(); // 题库加载完会取消计时器，已取消的不能再排期，每次建视图用新的
        timer.schedule(task, 15000, 15000);
        getAv();
    }

    private void getAv() {
        // The advert request opens the startup chain. Its success leads to getMemberData(true)
        // even when content is not loading or there are no adverts; a non-zero ret only shows the
        // server message.
        RequestObject object = new RequestObject(getActivity(), "http://www.exam-host.example:8080/api/Advertising/advertising", null);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                LogUtil.t("Home1Fragment-Advertising/advertising获取广告getAv返回：" + callBackStr);
                // The response can arrive after the view is gone; returning early keeps the later
                // steps from touching released views.
                if (isDestroyView()) {
                    return; // 回来时已离开页面：不再往下取报考信息和题库
                }
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                if (datas.getRet() == 0) {
                    if (loadingContent()) {
                        JSONArray array = datas.getJsonData().optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                TextView textView = new TextView(getActivity());
                                textView.setTextColor(getResources().getColor(R.color.white));
                                textView.setText(object.optString("adTitle"));
                                textView.setPadding(5, 5, 5, 5);
                                avViews.add(textView);
                            }
                        }
                    }
                    // true forces a reload even with unchanged ids, so each timer tick before the
                    // bank loads requests the list again.
                    getMemberData(true);
                } else {
                    MyToast.showToast(getActivity(), datas.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                showErrorNetDialog();
            }
        });
    }

    /*初始化城市*/
    private void setPFragmentCityData(String cityStr) {
        // Forwards the current pid and cid, so callers must update those fields first.
        if (fragment != null) {
            fragment.setCityData(pid, cid, cityStr);
        }
    }

    /*设置科目*/
    private void setPFragmentSubjectData(String selectStr) {
        // Sets type 1, then passes the spid and sid fields; callers assign them before calling.
        if (fragment != null) {
            fragment.setType(1);
            fragment.setSubjectData(spid, sid, selectStr);
        }
    }

    //设置综合教育
    private void setPFragmentEData(String selectStr) {
        // Sets type 2, then passes the eid field, which callers assign first.
        if (fragment != null) {
            fragment.setType(2);
            fragment.setEData(eid, selectStr);
        }
    }

    /**
     * 刚打开应用的默认选择第一个省份和其下属第一个城市
     */
    private void initData() {
        // pid comes from the saved province id, not from the list. pStr takes the first two
        // characters of the first province's name. The saved province's cities are then fetched,
        // the first city becomes cid, and initSandE chooses subject and education defaults.
        LogUtil.t("获取省份参数: " + UserInfoUtil.getProvinceId(getActivity()) + "，" + UserInfoUtil.getCityId(getActivity()));
        getCityData("0", new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                LogUtil.t("Home1Fragment-Regions/regions获取省份initData返回：" + callBackStr);
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                if (datas.getRet() == 0) {
                    pos1 = 0;
                    cityData = datas;
                    String cityId = UserInfoUtil.getProvinceId(getActivity()) + "";
                    pid = cityId;
                    LogUtil.t("城市ID：" + cityId);
                    pStr = cityData.getJsonData().optJSONArray("data").optJSONObject(0).optString("name").substring(0, 2);
                    getCityData(cityId, new HttpUtil.GetTaskCallBack() {
                        @Override
                        public void onTaskPostExecute(String callBackStr1) {
                            LogUtil.t("Home1Fragment-Regions/regions获取城市initData返回：" + callBackStr1);
                            JsonBaseBean data2 = JsonBaseBean.getJsonbase(callBackStr1);
                            if (data2.getRet() == 0) {
                                JSONObject firstCity = data2.getJsonData().optJSONArray("data").optJSONObject(0);//第一个城市信息
                                // City entries use the key "cityId", while the other lists here
                                // use "Id".
                                cid = firstCity.optString("cityId");
                                String pStr = UserInfoUtil.getProvinceName(getActivity());
                                // The label joins the saved province name with the city name,
                                // matching the format getMemberData shows.
                                String cityStr1 = pStr + firstCity.optString("name");
                                cityStr = cityStr1;
                                item1.setText(cityStr1);
                                item1t.setText(cityStr1);
                                setPFragmentCityData(cityStr1);
                                initSandE();
                            }
                        }

                        @Override
                        public void onTaskPostExecuteFailure(String callBackStr) {
                            showErrorNetDialog();
                        }
                    });

                } else {
                    MyToast.showToast(getActivity(), datas.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                showErrorNetDialog();
            }
        });
    }

    /**
     * 选择第一个科目一和第一个科目二
     */
    private void initSandE() {
        // The ids are cleared first so none of the old region's ids mix with the new region's
        // lists. The education and subject requests then run in parallel.
        spid = "";
        sid = "";
        eid = "";
        LogUtil.t("优先显示分类initSandE: " + UserInfoUtil.getSubjectId(getActivity()));
        if (UserInfoUtil.getSubjectId(getActivity()) != 0) {//默认考试科目
            type = 1;
        } else {//默认综合教育
            type = 2;
        }
        initLineView(type);
        // Only this education response calls requestList, and it does so on every ret 0, even with
        // an empty list. The first entry becomes eid and is saved, the saved subject is cleared,
        // and the server is updated before the list loads.
        getxueData(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                LogUtil.t("Home1Fragment-Education/education获取综合教育initSandE返回：" + callBackStr);
                JsonBaseBean data4 = JsonBaseBean.getJsonbase(callBackStr);
                if (data4.getRet() == 0) {
                    eData = data4;
                    JSONArray array = data4.getJsonData().optJSONArray("data");
                    if (array == null || array.length() == 0) {
                        item3.setText("无综合教育");
                        item3t.setText("无综合教育");
                        selectStr = "无综合教育";
                    } else {
                        JSONObject first = array.optJSONObject(0);
                        eid = first.optString("Id");
                        String edstr = first.optString("name");
                        selectStr = edstr;
                        item3.setText(edstr);
                        item3t.setText(edstr);
                        selectStr = edstr;
                        UserInfoUtil.saveEducationId(getActivity(), Integer.parseInt(eid));
                        UserInfoUtil.saveEducation(getActivity(), edstr);
                        // Saving subject id 0 makes later calls to getMemberData and
                        // requestListMember treat the user as being in education mode.
                        UserInfoUtil.saveSubjectId(getActivity(), 0);
                        UserInfoUtil.saveSubject(getActivity(), "");
                        editSubject();
                        setPFragmentEData(edstr);
                    }
                    requestList(null, true, null, false);
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                showErrorInitSAndEDialog();
            }
        });

        // Takes the first top-level subject as spid, then the first of its children as sid. This
        // response changes only fields and labels; nothing is saved and no list is requested.
        getkemuData("0", new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                LogUtil.t("Home1Fragment-Subject/subject获取报考科目一initSandE返回：" + callBackStr);
                JsonBaseBean data3 = JsonBaseBean.getJsonbase(callBackStr);
                if (data3.getRet() == 0) {
                    sData = data3;
                    JSONArray array = data3.getJsonData().optJSONArray("data");
                    if (array == null || array.length() == 0) {
                        item2.setText("无报考科目");
                        item2t.setText("无报考科目");
                    } else {
                        JSONObject first = array.optJSONObject(0);
                        spid = first.optString("Id");
                        item2.setText(first.optString("name"));
                        item2t.setText(first.optString("name"));

                        getkemuData(spid, new HttpUtil.GetTaskCallBack() {
                            @Override
                            public void onTaskPostExecute(String callBackStr) {
                                LogUtil.t("Home1Fragment-Subject/subject获取报考科目二initSandE返回：" + callBackStr);
                                JsonBaseBean data3 = JsonBaseBean.getJsonbase(callBackStr);
                                if (data3.getRet() == 0) {
                                    JSONArray array = data3.getJsonData().optJSONArray("data");
                                    if (array == null || array.length() == 0) {
                                        item2.setText("无报考科目");
                                        item2t.setText("无报考科目");
                                        // An empty second-level list replaces the question list
                                        // with the empty tip.
                                        showEmptyView();
                                    } else {
                                        JSONObject first = array.optJSONObject(0);
                                        sid = first.optString("Id");
                                        String subjectStr = first.optString("name");
                                        item2.setText(subjectStr);
                                        item2t.setText(subjectStr);

                                    }
                                }
                            }

                            @Override
                            public void onTaskPostExecuteFailure(String callBackStr) {
                                showErrorInitSAndEDialog();
                            }
                        });

                    }
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                showErrorInitSAndEDialog();
            }
        });
    }

    /**
     * 显示题库空页面
     */
    TextView listTopTxt;

    /**
     * Hides the list and shows the tip; paddingListData reverses this when the category array is
     * non-empty.
     */
    private void showEmptyView() {
        listTopTxt.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * 综合教育选择pop
     */
    private void showkmPop() {
        // Unlike the item3t handler, this pop changes only the fields, labels and settings
        // fragment. It does not touch the stored preferences or the server.
        KmPop pop = new KmPop(getActivity(), eData, -1, eid);
        pop.setListener(new KmPop.PopSelectListener() {
            @Override
            public void onItemClick(int position, String id, String str) {
                initLineView(2);
                LogUtil.t("onItemClick教育综合选择: " + position + "," + id + "," + str);
                pos3 = position;
                item3.setText(str);
                item3t.setText(str);
                selectStr = str;
                eid = id;
                setPFragmentEData(str);
                requestList(null, true, null, false);
            }
        });
        pop.showAsDropDown(topLayout, 0, 0);
    }

    private void showcityPop() {
        // Shares the pop field with item1t. The listener of whichever code built it first handles
        // every later selection.
        if (pop == null) {
            pop = new CityPop(getActivity(), cityData, pStr, pid, cid);
            pop.setListener(new CityPop.PopSelectListener() {
                @Override
                public void onItemClick(String province, String provinceId, String cityId, String city) {
                    LogUtil.t("onItemClick地区选择: " + province + "," + provinceId + "," + cityId + "," + city);
                    pStr = province;
                    item1.setText(city);
                    item1t.setText(city);
                    cid = cityId;
                    pid = provinceId;
                    setPFragmentCityData(city);
                    initSandE();
                }
            });
        }
        pop.showAsDropDown(topLayout, 0, 0);
    }

    int pos1;//地区一默认选择
    int pos3;//选区三选择

    private void showxdPop() {
        // Variant of the item2t pop anchored to the in-content bar that updates only the fields,
        // not the preferences or the server.
        SubjectHomePop pop = new SubjectHomePop(getActivity(), sData, spid, sid, pid, cid);
        pop.setListener(new SubjectHomePop.PopSelectListener() {
            @Override
            public void onItemClick(int pos, String pId, String id, String str) {
                initLineView(1);
                LogUtil.t("onItemClick科目选择: " + pos + "," + pId + "," + id + "," + str);
                sid = id;
                spid = pId;
                item2.setText(str);
                item2t.setText(str);
                selectStr = str;
                setPFragmentSubjectData(str);
                requestList(null, true, null, false);
            }
        });
        pop.showAsDropDown(topLayout, 0, 0);

    }

    /**
     * 获取省份
     */
    private void getCityData() {
        // On success the list is cached and item1t is clicked, which opens the pop the user asked
        // for.
        getCityData("0", new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                LogUtil.t("Home1Fragment-Regions/regions获取省份getCityData返回：" + callBackStr);
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                if (datas.getRet() == 0) {
                    cityData = datas;
                    item1t.performClick();
                } else {
                    MyToast.showToast(getActivity(), datas.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * 获取省份和城市数据
     *
     * @param provinceId
     * @param back
     */
    private void getCityData(String provinceId, HttpUtil.GetTaskCallBack back) {
        // provinceId "0" returns provinces and a province id returns its cities. pageSize 9999
        // requests every entry in one page. The call goes through HttpCache.
        Map<String, String> param = new HashMap<>();
        param.put("provinceId", provinceId);
        param.put("pageSize", "9999");
        LogUtil.t("获取省份参数：" + provinceId);
        RequestObject object = new RequestObject(getActivity(), "http://www.exam-host.example:8080/api/Regions/regions", param, false);
        HttpCache.getInstance(getActivity()).doGet(object, "正在获取数据，请稍后...", true, back);
    }

    /**
     * 获取考试科目，parent为上级分类id
     */
    private void getkemuData(String parent, HttpUtil.GetTaskCallBack back) {
        // Reads pid and cid at call time, so the region must be set first. parent "0" returns
        // top-level subjects and a subject id returns its children.
        Map<String, String> param = new HashMap<>();
        param.put("provinceId", pid);
        param.put("cityId", cid);
        param.put("parent", parent);
        LogUtil.t("获取科目参数：" + pid + "," + cid + "," + parent);
        RequestObject object = new RequestObject(getActivity(), "http://www.exam-host.example:8080/api/Subject/subject", param, false);
        HttpCache.getInstance(getActivity()).doGet(object, "", false, back);
    }

    /**
     * 获取综合教育
     */
    private void getxueData(HttpUtil.GetTaskCallBack back) {
        // Scoped by the current pid and cid fields, like the subject request.
        Map<String, String> param = new HashMap<>();
        param.put("provinceId", pid);
        param.put("cityId", cid);
        LogUtil.t("获取综合教育参数：" + pid + "," + cid);
        RequestObject object = new RequestObject(getActivity(), "http://www.exam-host.example:8080/api/Education/education", param, false);
        HttpCache.getInstance(getActivity()).doGet(object, "", false, back);
    }

    /**
     * Local percentage of correct answers, also sent as the fraction in getTagSocre. tSocre holds
     * the target score returned by that request.
     */
    int fSocre = 0;
    int tSocre = 0;
    TextView tagTxt;
    /**
     * Visible rows in display order; itemOnclick inserts and removes children in place. It is the
     * same list object stored in mData under "0", so expanding rows also changes that entry.
     */
    List<JSONObject> mArray;
    /**
     * Parent id mapped to the child category objects in server order; the roots are under "0".
     */
    Map<String, List> mData;
    /**
     * Category id mapped to its progress model. Being non-null marks the first tree load as done,
     * which onResume checks.
     */
    Map<String, HomeExerciseIndexModel> indexDic;
    /**
     * Category id mapped to its parent id. indexFormId and selectDataFromPhoneDb walk it upward
     * until they reach "0".
     */
    Map<String, String> idMapDic;
    /**
     * Expanded nodes by id. Each node's expandCount is the number of visible rows beneath it,
     * including the children of expanded descendants.
     */
    Map<String, JSONObject> mSize;

    /**
     * Created at the first tree load with no data of its own; the row count and binding come from
     * this fragment's callbacks.
     */
    JsonListAdapter adapter;

    /**
     * 加载题库列表数据
     *
     * @param baseBean   所有数据
     * @param myDialog
     * @param mainThread
     */
    private void paddingListData(final JsonBaseBean baseBean, final ProgressDialog myDialog, final boolean mainThread) {
        // Runs on a worker thread, because every caller starts it from a new Thread. When mData is
        // null (first load for this instance), it may post the study-report hint. It then builds
        // the maps locally, reads SQLite for each category and swaps the result in on the UI
        // thread.
        if (mData == null) {
            String hintState = SessionUtils.extractData(getActivity(), "launchReportHint-" + MyGlobal.version);
            // The hint shows only if "launchReportHint-" plus the app version holds "yes" and the
            // matching "nolaunchReportHint-" key is empty. The keys include the version, so a new
            // version asks again.
            if (!StringUtil.isEmpty(hintState) && hintState.equals("yes")) {//第一次网络生成报告提示是否日后可提示
                String noHintState = SessionUtils.extractData(getActivity(), "nolaunchReportHint-" + MyGlobal.version);
                if (StringUtil.isEmpty(noHintState)) {//未点击不再提示
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MyAlertDialog(getActivity()).builder()
                                    .setTitle("提示")
                                    .setMsg("您可以再左上角“个人中心”里查看学习报告哟~")
                                    .addItemBtn("立即查看", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                                            intent.putExtra("title", "收藏的学习报告");
                                            intent.putExtra("fragment_index", 18);
                                            startActivity(intent);
                                        }
                                    })
                                    .addItemBtn("不再提示", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SessionUtils.storeData(getActivity(), "nolaunchReportHint-" + MyGlobal.version,"yes");
                                        }
                                    })
                                    .setNegativeButton("取消", null).show();
                        }
                    });
                }
            }
        }
        // 新的表在工作线程里建好，到界面线程才换上，列表行在此之前读的都是旧表
        final Map<String, List> data = new HashMap<>();
        final Map<String, HomeExerciseIndexModel> index = new HashMap<>();
        final Map<String, String> idMap = new HashMap<>();
        currentQuestionIds = new ArrayList();
        // Three-way dialog handling used throughout the load chain: with no dialog, the fragment's
        // own is used. A dialog already showing only gets a new message. A hidden one gets the
        // message and is shown.
        if (myDialog == null) {
            showProgressDialog("正在查询本地数据，请稍后...");
        } else if (myDialog.isShowing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myDialog.setMessage("正在查询本地数据，请稍后...");
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myDialog.setMessage("正在查询本地数据，请稍后...");
                    myDialog.show();
                }
            });
        }
        final JSONArray array = baseBean.getJsonData().optJSONArray("data");
        LogUtil.t("paddingListData: 开始查询本地数据库");
        // Groups each category under its parent. For example, [{Id "5", parent "0"}, {Id "7",
        // parent "5"}] gives data {"0": [5], "5": [7]} and idMap {"5": "0", "7": "5"}.
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            String p = object.optString("parent");
            List list = data.get(p);
            if (list == null) {
                list = new ArrayList();
            }
            try {
                // Every row starts collapsed because the objects in a reused response may still
                // carry flags from an earlier tree.
                object.put("isExpand", false);
                object.put("expandCount", 0);
            } catch (JSONException e) {
                dismissProgressDialog();
                e.printStackTrace();
            }
            list.add(object);
            data.put(p, list);
            idMap.put(object.optString("Id"), p);
        }

        // The roots become the first visible rows; this is null if no entry has parent "0".
        final List<JSONObject> rows = data.get("0");
        selectDataFromPhoneDb(array, index, idMap);
        LogUtil.t("paddingListData: 查询本地数据库完毕");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a dialog passed in and mainThread false, the load ends with the update-done
                // toast and the dialog closes. With mainThread true, only the message changes and
                // the dialog stays open.
                if (myDialog == null) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else if (myDialog.isShowing()) {
                    if (!mainThread) {
                        MyToast.showToast(getActivity(), "更新完毕了哟");
                        myDialog.dismiss();
                    } else if (myDialog != null) {
                        myDialog.setMessage("正在选取题目，请稍后...");
                    }
                }
                LogUtil.t("paddingListData: 刷新界面");
                // All the maps are replaced together on the UI thread, so adapter callbacks never
                // mix the new tree with the old one.
                mData = data;
                indexDic = index;
                idMapDic = idMap;
                // A fresh mSize matches the collapsed state of the new rows.
                mSize = new HashMap<String, JSONObject>();
                mArray = rows;
                if (adapter == null) {
                    adapter = new JsonListAdapter(getActivity(), null, Home1Fragment.this);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                if (array == null || array.length() == 0) {
                    showEmptyView();
                } else {
                    listTopTxt.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Reads each category's questions from SQLite and binds them to its own model, then to every
     * ancestor, so each node totals its descendants. For example, point 9 under section 7 under
     * chapter 5 binds its questions to 9, 7 and 5. The map parameters are the local maps under
     * construction, not the fields of the same names.
     */
    private void selectDataFromPhoneDb(JSONArray array, Map<String, HomeExerciseIndexModel> indexDic, Map<String, String> idMapDic) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object1 = array.optJSONObject(i);
            String mId = object1.optString("Id");
            SqlDatabse db = new SqlDatabse(getActivity());
            List<QuestionBean> datas = db.getQuestionBeanListById(mId);
            bindIndexData(mId, datas, indexDic);
            HomeExerciseIndexModel model = indexDic.get(mId);
            currentQuestionIds.addAll(model.getIds());
            String pid = object1.optString("parent");
            // The walk reads the map being built, so any parent missing from it stops the loop at
            // null.
            while (!StringUtil.isEmpty(pid) && !pid.equals("0")) {
                bindIndexData(pid, datas, indexDic);
                pid = idMapDic.get(pid);
            }
        }
    }

    /**
     * Expanding sets the row's count to its child count, adds that count to every expanded
     * ancestor and inserts the children after the row. Collapsing removes the row's whole count.
     * For example, expanding chapter 0 with two sections and then section 1 with three points
     * gives the chapter 5. Collapsing the chapter then removes rows 1 to 5.
     */
    private void itemOnclick(int pos) {
        JSONObject object = mArray.get(pos);
        List list = mData.get(object.optString("Id"));
        if (list != null && list.size() > 0) {
            int childCount = list.size();
            if (!object.optBoolean("isExpand")) {
                try {
                    object.put("expandCount", childCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSize.put(object.optString("Id"), object);
                String parent = object.optString("parent");
                // Each ancestor is already in mSize, because a row is visible only after its
                // parent was expanded.
                while (!parent.equals("0")) {
                    JSONObject object2 = mSize.get(parent);
                    int count2 = object2.optInt("expandCount") + childCount;
                    try {
                        object2.put("expandCount", count2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    parent = object2.optString("parent");
                }
                try {
                    object.put("isExpand", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < childCount; i++) {
                    mArray.add(pos + 1 + i, (JSONObject) list.get(i));
                }
                adapter.notifyDataSetChanged();
            } else {
                String parent = object.optString("parent");
                // The stored count includes rows opened beneath this one, so the ancestors lose
                // all of them.
                int count1 = mSize.get(object.optString("Id")).optInt("expandCount");
                while (!parent.equals("0")) {
                    JSONObject object2 = mSize.get(parent);
                    int count2 = object2.optInt("expandCount") - count1;
                    try {
                        object2.put("expandCount", count2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    parent = object2.optString("parent");
                }
                try {
                    object.put("isExpand", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int allCount = pos + 1 + count1;
                // Collapses only when the counted rows actually follow the row in mArray.
                if (allCount <= mArray.size()) {
                    for (int i = pos + 1; i < allCount; i++) {
                        try {
                            // Resets the flags of the rows being removed so they reopen collapsed
                            // next time.
                            mArray.get(i).put("isExpand", false);
                            mArray.get(i).put("expandCount", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    for (int i = pos + 1; i < allCount; i++) {
                        // Always removes index pos + 1, because each removal shifts the later rows
                        // down.
                        mArray.remove(pos + 1);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            MyToast.showToast(getActivity(), "无下层级");
        }
    }

    /**
     * 关联题库数据
     *
     * @param id
     * @param array
     * @param indexDic 正在建的索引表
     */
    private void bindIndexData(String id, List<QuestionBean> array, Map<String, HomeExerciseIndexModel> indexDic) {
        // The first call for an id creates the model with the questions; later calls merge more
        // questions into it through bindData.
        HomeExerciseIndexModel model = indexDic.get(id);
        if (model == null) {
            model = new HomeExerciseIndexModel(getActivity(), array);
            indexDic.put(id, model);
        } else {
            model.bindData(array);
            indexDic.put(id, model);
        }
    }

    /**
     * 获取预测分数
     */
    public void getTagSocre() {
        // Sends the user id, the local score and either sid or eid according to type. On ret 0,
        // data.target becomes the target score in the field, MyGlobal and the label. requestList
        // calls this first each time.
        Map<String, String> param = new HashMap<>();
        param.put("userId", SessionUtils.extractUserId(getActivity()));
        param.put("fraction", fSocre + "");
        if (type == 1) {
            param.put("typeId", sid);
        } else {
            param.put("typeId", eid);
        }
        LogUtil.t("获取预测分数参数：" + SessionUtils.extractUserId(getActivity()) + "," + fSocre + "," + sid + "," + eid);
        RequestObject object = new RequestObject(getActivity(), "http://www.exam-host.example:8080/api/Forecast/forecastAdd", param);
        HttpUtil.getInstance(getActivity()).doGet(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                LogUtil.t("Home1Fragment-Forecast/forecastAdd获取预测分数getTagSocre返回：" + callBackStr);
                JsonBaseBean baseBean = JsonBaseBean.getJsonbase(callBackStr);
                if (baseBean.getRet() == 0) {
                    tSocre = baseBean.getJsonData().optJSONObject("data").optInt("target");
                    MyGlobal.tSocre = tSocre + "";
                    tagTxt.setText(tSocre + "");
                    if (loadingContent()) {
                    }
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    @Override
    public int obtainLayoutID() {
        // Layout used for every category row.
        return R.layout.item_home1;
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return null;
    }

    @Override
    public int getCount() {
        // Returns 0 before the first tree load, when mArray is still null.
        return mArray == null ? 0 : mArray.size();
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        // Finds the row's child views once and stores them in the adapter's holder for reuse.
        holder.title = (TextView) root.findViewById(R.id.item_home_txt);
        holder.num = (TextView) root.findViewById(R.id.home_txt_num);
        holder.yes = (TextView) root.findViewById(R.id.home_txt_yes);
        holder.tag = (TextView) root.findViewById(R.id.home_line_txt);
        holder.top = root.findViewById(R.id.home_line_top);
        holder.bottom = root.findViewById(R.id.home_line_bottom);
        holder.view = root.findViewById(R.id.item_home_line_bottom);
        holder.tagLayout = root.findViewById(R.id.item_home_tag_layout);
        holder.btnLayout = root.findViewById(R.id.item_home_btn);
        holder.type = (TextView) root.findViewById(R.id.item_home1_type_txt);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, final int pos, View root, boolean isInitViewHolder) {
        // Rows whose id has no model are left as they were bound before. Bound rows show
        // completed/total questions and the accuracy, and react to clicks.
        final JSONObject object = mArray.get(pos);
        holder.title.setText(object.optString("name"));
        final String id = object.optString("Id");
        HomeExerciseIndexModel model = indexDic.get(id);
        if (model != null) {
            holder.yes.setText(model.getCompletedCount() + " / " + model.getIds().size());
            holder.num.setText(model.accuracyWithCid(id) + "%");
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // pos is captured when the row is bound; every change to mArray is followed by
                    // notifyDataSetChanged, so rows are rebound with current positions.
                    itemOnclick(pos);
                }
            });
            List list = mData.get(id);
            // Only nodes that have children get a marker: "+" when collapsed and "—" when
            // expanded.
            if (list != null && list.size() > 0) {
                if (object.optBoolean("isExpand")) {
                    holder.tag.setText("—");
                } else {
                    holder.tag.setText("+");
                }
            } else {
                holder.tag.setText("");
            }

            String pStr = object.optString("parent");
            // The depth selects the row label and marker size: depth 0 uses 15 dp and 14 sp, depth
            // 1 uses 13 and 12, depth 2 uses 11 and 10, and anything deeper uses 8 and 8.
            int level = indexFormId(pStr);
            if (level == 0) {
                holder.type.setText("[章]");
                holder.tag.setTextSize(14);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(getActivity(), 15),
                        DensityUtil.dip2px(getActivity(), 15));
                holder.tagLayout.setLayoutParams(linearParams);
            } else if (level == 1) {
                holder.type.setText("[节]");
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(getActivity(), 13),
                        DensityUtil.dip2px(getActivity(), 13));
                holder.tagLayout.setLayoutParams(linearParams);
                holder.tag.setTextSize(12);
            } else if (level == 2) {
                holder.type.setText("[点]");
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(getActivity(), 11),
                        DensityUtil.dip2px(getActivity(), 11));
                holder.tagLayout.setLayoutParams(linearParams);
                holder.tag.setTextSize(10);
            } else {
                holder.type.setText("[小点]");
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(getActivity(), 8),
                        DensityUtil.dip2px(getActivity(), 8));
                holder.tagLayout.setLayoutParams(linearParams);
                holder.tag.setTextSize(8);
            }

            // Roots hide the top connector and show the separator. A child hides its bottom
            // connector when it is the last row or the next row is a root, so the vertical line
            // ends with its group.
            if (pStr.equals("0")) {
                holder.top.setVisibility(View.INVISIBLE);
                holder.bottom.setVisibility(View.VISIBLE);
                holder.view.setVisibility(View.VISIBLE);
            } else {
                holder.top.setVisibility(View.VISIBLE);
                holder.view.setVisibility(View.GONE);
                if (pos == (mArray.size() - 1)) {
                    holder.bottom.setVisibility(View.GONE);
                } else if (mArray.get(pos + 1).optString("parent").equals("0")) {
                    holder.bottom.setVisibility(View.GONE);
                } else {
                    holder.bottom.setVisibility(View.VISIBLE);
                }
            }
            holder.btnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = object.optString("Id");
                    // The id string comes from the model, which includes the questions of every
                    // descendant category. It is passed to the practice screen, fragment_index 25.
                    String Ids = indexDic.get(id).getIdsStr();
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", 25);
                    intent.putExtra("title", object.optString("name"));
                    intent.putExtra("type", 2);
                    intent.putExtra("id", id);
                    intent.putExtra("str", Ids);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Counts the steps from a parent id up to "0". For example, with idMap {"7": "5", "5": "0"},
     * an input of "7" returns 2, so a row whose parent is 7 is drawn at depth 2.
     */
    private int indexFormId(String pid) {
        int index = 0;
        while (!pid.equals("0")) {
            pid = idMapDic.get(pid);
            index++;
        }
        return index;
    }

    public String getpId() {
        // The getters for province, city, education and names read saved preferences. getspId and
        // getsid return the in-memory fields, which showxdPop, initSandE and reViewandList can
        // change without saving.
        return UserInfoUtil.getProvinceId(getActivity()) + "";
    }

    public String getCid() {
        return UserInfoUtil.getCityId(getActivity()) + "";
    }

    public String getspId() {
        return spid;
    }

    public String getsid() {
        return sid;
    }

    public String geteId() {
        return UserInfoUtil.getEducationId(getActivity()) + "";
    }

    public int geteType() {
        return type;
    }

    public String getProvinceStr() {
        return UserInfoUtil.getProvinceName(getActivity());
    }

    public String getCityStr() {
        return UserInfoUtil.getCityName(getActivity());
    }

    public String getSelectStr() {
        // Returns the subject name if a subject id is saved, else the education name if an
        // education id is saved, else "".
        if (UserInfoUtil.getSubjectId(getActivity()) != 0) {
            return UserInfoUtil.getSubject(getActivity());

        } else if (UserInfoUtil.getEducationId(getActivity()) != 0) {
            return UserInfoUtil.getEducation(getActivity());
        }
        return "";
    }

    /**
     * 修改选择项，刷新页面
     *
     * @param cdata  地区数据
     * @param sData1 考试科目
     * @param eData  综合教育
     * @param city   地区
     * @param str    科目或综合内容
     * @param proId  地区一id
     * @param cId    地区二id
     * @param sId    科目二的id
     * @param eId    综合教育id
     * @param type1  1：考试科目，2：综合教育
     * @param l
     * @param d
     */
    public void reViewandList(final JsonBaseBean cdata, JsonBaseBean sData1, JsonBaseBean eData, String city, final String str, String proId, String cId, String sId, String eId, int type1, final loadDataListener l, final ProgressDialog d) {
        // Returns at once when the mode, region and the id for that mode are unchanged, and the
        // listener is told the load is complete. For example, with type 1 and the same pid, cid
        // and sid, no request is made. Otherwise the fields, the settings fragment and the labels
        // are updated, and the list reloads with mainThread true so the caller's dialog stays
        // open.
        if (type == type1 && TextUtils.equals(pid, proId) && TextUtils.equals(cid, cId)
                && ((type1 == 1 && TextUtils.equals(sid, sId)) || (type1 == 2 && TextUtils.equals(eid, eId)))) {
            if (l != null)
                l.loadCompetle();
            return;
        }
        pid = proId;
        cid = cId;
        sid = sId;
        eid = eId;
        type = type1;
        selectStr = str;
        // pStr is cut to the first two characters of the city label, which must have at least two
        // characters.
        pStr = city.substring(0, 2);
        fragment.setCityData(pid, cid, city);
        fragment.setEData(eId, str);
        fragment.setSubjectData(spid, sId, str);
        item1.setText(city);
        item1t.setText(city);
        initLineView(type1);
        this.eData = eData;
        // Without a supplied subject list, the top level and then the first child are fetched.
        // When that response arrives, spid and sid become those first entries, replacing the sId
        // argument.
        if (sData1 == null) {
            getkemuData("0", new HttpUtil.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(String callBackStr) {
                    LogUtil.t("Home1Fragment-Subject/subject获取报考科目一reViewandList返回：" + callBackStr);
                    JsonBaseBean data3 = JsonBaseBean.getJsonbase(callBackStr);
                    if (data3.getRet() == 0) {
                        sData = data3;
                        JSONArray array = data3.getJsonData().optJSONArray("data");
                        if (array == null || array.length() == 0) {
                            item2.setText("无报考科目");
                            item2t.setText("无报考科目");
                        } else {
                            JSONObject first = array.optJSONObject(0);
                            spid = first.optString("Id");
                            item2.setText(first.optString("name"));
                            item2t.setText(first.optString("name"));

                            getkemuData(spid, new HttpUtil.GetTaskCallBack() {
                                @Override
                                public void onTaskPostExecute(String callBackStr) {
                                    LogUtil.t("Home1Fragment-Subject/subject获取报考科目二reViewandList返回：" + callBackStr);
                                    JsonBaseBean data3 = JsonBaseBean.getJsonbase(callBackStr);
                                    if (data3.getRet() == 0) {
                                        JSONArray array = data3.getJsonData().optJSONArray("data");
                                        if (array == null || array.length() == 0) {
                                            item2.setText("无报考科目");
                                            item2t.setText("无报考科目");
                                        } else {
                                            JSONObject first = array.optJSONObject(0);
                                            sid = first.optString("Id");
                                            String subjectStr = first.optString("name");
                                            item2.setText(subjectStr);
                                            item2t.setText(subjectStr);
                                        }
                                    }
                                }

                                @Override
                                public void onTaskPostExecuteFailure(String callBackStr) {
                                    MyToast.showToast(getActivity(), CommonData.NONETHINT);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onTaskPostExecuteFailure(String callBackStr) {
                    MyToast.showToast(getActivity(), CommonData.NONETHINT);
                }
            });
        } else {
            sData = sData1;
        }

        // The active tab shows str. The other tab shows the first name from its own list, or the
        // "none" text when that list is empty.
        if (type1 == 1) {
            item2.setText(str);
            item2t.setText(str);
            if (eData != null) {
                this.eData = eData;
                if (eData.getJsonData().optJSONArray("data").length() > 0) {
                    String st = eData.getJsonData().optJSONArray("data").optJSONObject(0).optString("name");
                    item3.setText(st);
                    item3t.setText(st);
                } else {
                    item3.setText("无综合教育");
                    item3t.setText("无综合教育");
                }
            }
        } else {
            item3.setText(str);
            item3t.setText(str);
            if (sData != null && sData.getJsonData().optJSONArray("data").length() > 0) {
                String st = sData.getJsonData().optJSONArray("data").optJSONObject(0).optString("name");
                item2.setText(st);
                item2t.setText(st);
            } else {
                item2.setText("无报考科目");
                item2t.setText("无报考科目");
            }
        }
        requestList(l, true, d, true);
    }

    /**
     * 查询各个选择项相对应的题库列表
     *
     * @param l
     */
    public void requestList(final loadDataListener l, final boolean upload, final ProgressDialog d, final boolean mainThread) {
        // Params come from pid, cid and either subjectId or educationId. The request url with its
        // params is kept in bankUrl and used as the key for that list's cached bank version. The
        // upload flag chooses between checking the version and building straight from SQLite.
        getTagSocre();
        Map<String, String> param = new HashMap<>();
        param.put("pageSize", "9999");
        param.put("provinceId", pid);
        param.put("cityId", cid);
        if (type == 1) {//科目id
            param.put("subjectId", sid);
        } else {//综合教育Id
            param.put("educationId", eid);
        }
        LogUtil.t("获取题库类型列表参数:" + pid + "," + cid + "," + sid + "," + eid);
        if (d == null) {
            showProgressDialog("正在获取题库类型，请稍后...");
        } else if (d.isShowing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    d.setMessage("正在获取题库类型，请稍后...");
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    d.setMessage("正在获取题库类型，请稍后...");
                    d.show();
                }
            });
        }
        RequestObject object = new RequestObject(getActivity(), "http://www.exam-host.example:8080/api/Questions/questionsTypeList", param, false);
        // Each region and subject combination produces a different url and so tracks its own bank
        // version.
        final String url = UrlConstructor.obtainUrlParam(object);
        bankUrl = url;
        HttpCache.getInstance(getActivity()).doGet(object, "正在获取题库类型，请稍后...", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                LogUtil.t("Home1Fragment-Questions/questionsTypeList获取题库类型列表requestList返回：" + callBackStr);
                final JsonBaseBean baseBean = JsonBaseBean.getJsonbase(callBackStr);
                if (baseBean.getRet() == 0) {
                    if (upload) {
                        updateSql(url, baseBean, l, d, mainThread);
                    } else {
                        // Built off the UI thread because paddingListData reads SQLite.
                        // loadCompetle runs on this worker thread after the UI swap has been
                        // posted.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingContent()) {
                                    paddingListData(baseBean, d, mainThread);
                                }
                                if (l != null)
                                    l.loadCompetle();
                            }
                        }).start();
                    }
                } else {
                    dismissProgressDialog();
                    MyToast.showToast(getActivity(), baseBean.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                dismissProgressDialog();
                showErrorListDataDialog(l, upload, d, mainThread);
            }
        });
    }

    private void updateSql(final String url, final JsonBaseBean baseBean, final loadDataListener l, final ProgressDialog d, final boolean mainThread) {
        // Compares the server's bank version with the one stored under MyGlobal.sqlVersion plus
        // url and with the one stored under MyGlobal.sqlVersion alone. The bank downloads only
        // when the per-url entry is empty or different and the server version also differs from
        // the global entry.
        if (d == null) {
            showProgressDialog("正在获取题库版本，请稍后...");
        } else if (d.isShowing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    d.setMessage("正在获取题库版本，请稍后...");
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    d.setMessage("正在获取题库版本，请稍后...");
                    d.show();
                }
            });
        }
        RequestObject object = new RequestObject(getActivity(), "http://www.exam-host.example:8080/api/Questions/questionsDatabase", null);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                showErrorSQLDialog(url, baseBean, l, d, mainThread);
                dismissProgressDialog();
            }

            @Override
            public void onTaskPostExecute(String callBackStr) {
                LogUtil.t("Home1Fragment-Questions/questionsDatabase获取题库更新updateSql返回：" + callBackStr);
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                if (datas.getRet() == 0) {
                    String version = datas.getJsonData().optJSONObject("data").optString("version");
                    String versioncache = SessionUtils.extractData(getActivity(), MyGlobal.sqlVersion + url);
                    // For example, server "7", per-url "6" and global "5" trigger a download,
                    // while per-url "6" and global "7" skip it and use the local data.
                    if ((StringUtil.isEmpty(versioncache) || !version.equals(versioncache)) && !version.equals(SessionUtils.extractData(getActivity(), MyGlobal.sqlVersion))) {
                        LogUtil.t("第一次获取题库");
                        getSqlDatas(url, baseBean, l, version, 0, d, mainThread);
                    } else {
                        // A usable local bank ends the startup retries; nulling task means only
                        // the first success cancels the timer.
                        if (task != null) {
                            timer.cancel();
                            task = null;
                        }
                        LogUtil.t("不是第一次获取题库");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingContent()) {
                                    paddingListData(baseBean, d, mainThread);
                                }
                                if (l != null)
                                    l.loadCompetle();
                            }
                        }).start();
                    }
                } else {
                    dismissProgressDialog();
                    MyToast.showToast(getActivity(), datas.getMsg());
                }
            }
        });
    }

    private void getSqlDatas(final String url, final JsonBaseBean baseBean, final loadDataListener l, final String version, final int isUpdate, final ProgressDialog d, final boolean mainThread) {
        // Requests the bank for the current sid or eid with isEncode "1", on top of the no-session
        // params. On success the retries stop and the data text is decompressed into a JSON object
        // whose "list" array is inserted into SQLite. isUpdate is only passed on to the retry
        // dialog.
        if (d == null) {
            showProgressDialog("正在获取题库，请稍后...");
        } else if (d.isShowing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    d.setMessage("正在获取题库，请稍后...");
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    d.setMessage("正在获取题库，请稍后...");
                    d.show();
                }
            });
        }
        Map<String, String> params = RequestObject.getParamsMapNoSession(getActivity());
        if (type == 1) {
            params.put("subjectId", sid);
        } else {
            params.put("educationId", eid);
        }
        params.put("isEncode", "1");
        LogUtil.t("获取题库参数：" + sid + "," + eid);
        RequestObject object = new RequestObject(getActivity(), "http://www.exam-host.example:8080/api/Questions/questions", params);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在获取题库，请稍后...", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                LogUtil.t("Home1Fragment-Questions/questions获取题库getSqlDatas返回：" + callBackStr);

                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                if (datas.getRet() == 0) {
                    if (task != null) {
                        timer.cancel();
                        task = null;
                    }
                    final String listStr = datas.getJsonData().optString("data");
                    if (d == null) {
                        showProgressDialog("正在解压数据，请稍后...");
                    } else if (d.isShowing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                d.setMessage("正在解压数据，请稍后...");
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                d.setMessage("正在解压数据，请稍后...");
                                d.show();
                            }
                        });
                    }
                    // Decompression and inserts run off the UI thread. On a JSON or IO error, the
                    // dialog closes and no version is stored, so the next updateSql downloads
                    // again.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JSONArray array;
                            try {
                                String bankJson = ZipUtil.uncompress(listStr);
                                LogUtil.t("题库解压后：" + bankJson);
                                JSONObject bank = new JSONObject(bankJson);
                                array = bank.optJSONArray("list");
                            } catch (JSONException e1) {
                                LogUtil.t("很抱歉，json解析错误");
                                dismissProgressDialog();
                                e1.printStackTrace();
                                return;
                            } catch (IOException e) {
                                LogUtil.t("很抱歉，IO错误");
                                dismissProgressDialog();
                                e.printStackTrace();
                                return;
                            }

                            SqlHelper helper = SqlHelper.getInstance(getActivity());
                            SQLiteDatabase database = helper.getWritableDatabase();
                            helper.onCreate(database);
                            // All inserts go into one transaction; setTransactionSuccessful before
                            // endTransaction commits them together.
                            database.beginTransaction();
                            String sql = SqlDatabse.insertQuestionsSql();
                            LogUtil.t("开始更新本地数据...");
                            if (d == null) {
                                showProgressDialog("正在解压数据，请稍后...");
                            } else if (d.isShowing()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        d.setMessage("正在更新本地数据，请稍后...");
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        d.setMessage("正在更新本地数据，请稍后...");
                                        d.show();
                                    }
                                });
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                String qid = object.optString("Id");
                                // The order must match the placeholders of
                                // SqlDatabse.insertQuestionsSql: 19 values. The 18th is a random
                                // number below 100000, not a server field.
                                String[] value = {
                                        qid,
                                        object.optString("title"),
                                        object.optString("type"),
                                        object.optString("questionsTypeId"),
                                        object.optString("answer"),
                                        object.optString("fraction"),
                                        object.optString("content"),
                                        object.optString("makeTime"),
                                        object.optString("yesNum"),
                                        object.optString("errorNum"),
                                        object.optString("makeNum"),
                                        object.optString("weight"),
                                        object.optString("chapterId"),
                                        object.optString("sectionId"),
                                        object.optString("spotId"),
                                        object.optString("analysis"),
                                        object.optString("answers"),
                                        (Math.random() * 100000) + "",
                                        object.optString("year")
                                };
                                database.execSQL(sql, value);
                            }
                            database.setTransactionSuccessful();
                            database.endTransaction();
                            LogUtil.t("更新完成");
                            // The version is stored only after the commit, so an import that stops
                            // early leaves the old version and is retried.
                            SessionUtils.storeData(getActivity(), MyGlobal.sqlVersion + url, version);

                            if (loadingContent()) {
                                paddingListData(baseBean, d, mainThread);
                            }
                            if (l != null)
                                l.loadCompetle();
                        }
                    }).start();
                } else {
                    LogUtil.t("获取题库报错：" + datas.getMsg());
                    dismissProgressDialog();
                    MyToast.showToast(getActivity(), datas.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                showErrorUpdateSQLDialog(url, baseBean, l, version, isUpdate, d, mainThread);
                dismissProgressDialog();
            }
        });
    }

    /**
     * Tells callers such as the settings flow that a load finished. It fires on a worker thread
     * after a load, or on the caller's thread when reViewandList finds nothing changed.
     */
    public interface loadDataListener {
        public void loadCompetle();
    }
}
