/*
 * Runs a quiz session: it loads a question list from the server, shows one question per ViewPager
 * page and sends the results to a report screen. onCreateViewRequestData reads the intent extras
 * and starts getDatas. The response is stored in mDatas and regrouped by question type before
 * onLoadingCreateView builds the pager from it. The per-page arrays question, childStartTime,
 * childStopTime and MyScore are sized to the page count and filled by the page fragments through
 * the protected setters. Submitting, whether from the last page, the answer sheet result or the
 * countdown, packs those arrays into an Intent for DetailActivity and finishes this activity.
 */
package com.meltavel.jiaoshi.fragment.home.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.ShareTool;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.adapter.MainViewpagerAdapter;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.pop.MorePop;
import com.meltavel.jiaoshi.sqlLite.QuestionsStateHelper;
import com.meltavel.jiaoshi.view.TimerTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obvito.lian.com.dialoglibrary.MyAlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题详情共用主界面
 */
public class MainTestFragment extends LoadingFragment {

    /**
     * Tracks whether the full bottom bar is on screen; hideBottomLayout and showBottomLayout check
     * it so that repeated calls do nothing.
     */
    boolean isShowing = true;//底部导航是否显示
    View root;

    /**
     * Each page index doubles as the index into the per-question arrays below, so the pager's
     * position drives every setter.
     */
    protected ViewPager pager;
    View bottomLayout;
    View smallBottomLayout;
    MorePop pop;
    /**
     * Text size picked from the settings popup (14, 16 or 20); the current page is told to reapply
     * it, and other pages pick it up through reTxtSize when they are selected.
     */
    int txtSize = 16;

    boolean isSubmit = false;
    /**
     * Wall-clock milliseconds taken when the view is built; sent as ptime_start with every report.
     */
    long start;
    /**
     * Zero until a page records a result, so a 0 entry means the question was never marked.
     */
    int [] question;//记录每题对错：1 正确，2 错误
    long[] childStartTime;//子开始时间
    long[] childStopTime;//子结束时间
    double[] MyScore;//用户答题得分
    int type;//题目分类

    /**
     * For types 1 to 4 it only travels to the report, because the question ids come from
     * questionsIds; for other types it is sent as questionsTypeId.
     */
    String id;//拿出来，在回调方法使用

    /**
     * Server response whose JSON holds data.list, the question array that the adapter, sortData
     * and setPagerCurrentItem all read.
     */
    JsonBaseBean mDatas;
    /**
     * When it is 1, the countdown view is shown and restarted after loading, and its expiry offers
     * to submit.
     */
    int isTimerType = 0;//定时器

    public MainTestFragment() {
        super(false);
    }

    /**
     * Stamps the page currently shown, not a passed index; the page fragment must call it while it
     * is the pager's current item.
     */
    protected void setChildStartTime(long time) {
        childStartTime[pager.getCurrentItem()] = time;
    }

    protected void setChildStopTime(long time) {
        childStopTime[pager.getCurrentItem()] = time;
    }

    protected void setQuestionTrue() {
        question[pager.getCurrentItem()] = 1;
    }

    protected void setQuestionError() {
        question[pager.getCurrentItem()] = 2;
    }

    /**
     * Writes the score into the slot of the page currently shown, so it has to be called while
     * that page is selected.
     */
    protected void setMyScore(int pos, double score) {
        MyScore[pager.getCurrentItem()] = score;
    }

    /**
     * Drops references to the data and arrays once the fragment is destroyed; delayed work such as
     * autoNext's runnable checks pager for null because of this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mDatas = null;
        pager = null;
        bottomLayout = null;
        question = null;
        childStopTime = null;
        childStartTime = null;
        MyScore = null;
    }

    /**
     * Needs mDatas to be set before it runs, since it reads the list straight from it; getDatas
     * assigns it before calling loadingContent.
     */
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_main_test, container, false);
        pager = (ViewPager) root.findViewById(R.id.main_test_viewpager);
        bottomLayout = root.findViewById(R.id.main_test_bottom);
        smallBottomLayout = root.findViewById(R.id.main_test_meun_layout_samll);
        final TextView leftTxt = (TextView) root.findViewById(R.id.main_test_left);
        final TextView rightTxt = (TextView) root.findViewById(R.id.main_test_right);

        final TextView leftTxt1 = (TextView) root.findViewById(R.id.main_test_left1);
        final TextView rightTxt1 = (TextView) root.findViewById(R.id.main_test_right1);

        // Both bars, the full one and the small one, carry their own back and next buttons, so
        // each action is wired twice.
        leftTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });

        leftTxt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });

        rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoNext();
            }
        });

        rightTxt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoNext();
            }
        });

        // Starts dimmed because the first page has no previous question.
        leftTxt.setAlpha(0.5f);
        leftTxt1.setAlpha(0.5f);

        // The list has already been reordered in place by sortData when that ran, so page order
        // follows the grouped types.
        final JSONArray array = mDatas.getJsonData().optJSONObject("data").optJSONArray("list");
        final MainViewpagerAdapter adapter = new MainViewpagerAdapter(getChildFragmentManager(), array, this);
        pager.setAdapter(adapter);
        // Keeps up to 30 pages on each side attached, so recently seen questions are not rebuilt
        // when the user swipes back.
        pager.setOffscreenPageLimit(30);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // At position 0 the back buttons are shrunk to 12, dimmed and made unclickable;
            // elsewhere they return to 14, full opacity and clickable.
            @Override
            public void onPageSelected(int position) {
                //左侧按钮
                if (position == 0) {
                    leftTxt.setTextSize(12);
                    leftTxt.setAlpha(0.5f);
                    leftTxt.setClickable(false);
                    leftTxt1.setTextSize(12);
                    leftTxt1.setAlpha(0.5f);
                    leftTxt1.setClickable(false);
                } else {
                    leftTxt.setTextSize(14);
                    leftTxt.setAlpha(1.0f);
                    leftTxt.setClickable(true);
                    leftTxt1.setTextSize(14);
                    leftTxt1.setAlpha(1.0f);
                    leftTxt1.setClickable(true);
                }
                // On the last page the next label changes to a finish label for type 1 and a
                // submit label for other types, matching what autoNext does there.
                if (position == adapter.getCount() - 1) {
                    if (type == 1) {
                        rightTxt.setText("完成");
                        rightTxt1.setText("完成");
                    } else {
                        rightTxt.setText("交卷");
                        rightTxt1.setText("交卷");
                    }
                } else {
                    rightTxt.setText("下一题 >");
                    rightTxt1.setText("下一题 >");
                }
                // Each newly selected page re-checks its stored answer and reapplies the
                // background and text size, which is how size changes reach pages other than the
                // one shown when the size was picked.
                MainTest2Fragment fragment = (MainTest2Fragment) adapter.getItem(pager.getCurrentItem());
                fragment.checkHistoryAnswer();//检查历史记录
                fragment.reViews();//切换背景效果View
                fragment.reTxtSize();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //点击答案显示结果页面
        root.findViewById(R.id.main_test_anwer_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainTest2Fragment fragment = (MainTest2Fragment) adapter.getItem(pager.getCurrentItem());
                fragment.showAnwerLayout();
            }
        });
        //答题卡
        root.findViewById(R.id.main_test_sheet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", 28);
                intent.putExtra("title", "答题卡");
                intent.putExtra("question", question);
                intent.putExtra("type", type);
                intent.putExtra("data", mDatas.getJsonData().toString());
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.sheet_in, 0);
            }
        });
        //设置
        root.findViewById(R.id.main_test_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup and its listener are created once and reused on later taps.
                if (pop == null) {
                    pop = new MorePop(getActivity());
                    pop.setListener(new MorePop.PopSelectListener() {
                        @Override
                        public void onItemClick(int pos) {
                            // Items 1 to 3 set sizes 14, 16 and 20; item 4 bookmarks the current
                            // question; item 5 opens sharing.
                            if (pos == 1) {
                                txtSize = 14;
                                MainTest2Fragment fragment = (MainTest2Fragment) adapter.getItem(pager.getCurrentItem());
                                fragment.reTxtSize();
                            } else if (pos == 2) {
                                txtSize = 16;
                                MainTest2Fragment fragment = (MainTest2Fragment) adapter.getItem(pager.getCurrentItem());
                                fragment.reTxtSize();
                            } else if (pos == 3) {
                                txtSize = 20;
                                MainTest2Fragment fragment = (MainTest2Fragment) adapter.getItem(pager.getCurrentItem());
                                fragment.reTxtSize();
                            } else if (pos == 4) {
                                MainTest2Fragment fragment = (MainTest2Fragment) adapter.getItem(pager.getCurrentItem());
                                fragment.collect();
                            } else if (pos == 5) {
                                ShareTool.showShare(getActivity(), new PlatformActionListener() {
                                    @Override
                                    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                                        // A completed share triggers the reward request in
                                        // getMoney.
                                        getMoney();
                                    }

                                    @Override
                                    public void onError(Platform platform, int action, Throwable throwable) {
                                        ToastUtil.toast2_bottom(getActivity(), "失败分享~");
                                        Log.e("失败分享", action + "----" + throwable.toString());
                                    }

                                    @Override
                                    public void onCancel(Platform platform, int action) {
                                        ToastUtil.toast2_bottom(getActivity(), "取消分享~");
                                    }
                                });
                            }
                        }
                    });
                }
                pop.showAtLocation(root, Gravity.BOTTOM, 0, 0);
            }
        });

        // Swaps from the small bar back to the full bar: the small one is hidden and the current
        // page hides its own small bottom before the full bar slides in.
        root.findViewById(R.id.main_test_meun_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smallBottomLayout.setVisibility(View.INVISIBLE);
                ((MainTest2Fragment) adapter.getItem(pager.getCurrentItem())).hideLitBottom();
                showBottomLayout();
            }
        });
        start = System.currentTimeMillis();
        // The per-question arrays take the adapter's count, so each slot matches one page index.
        int size = adapter.getCount();
        question = new int[size];
        childStartTime = new long[size];
        childStopTime = new long[size];
        MyScore = new double[size];

        // Only in timer mode is timerTextView assigned, and getDatas only restarts it in that
        // mode, so the field stays null otherwise.
        if (isTimerType == 1) {//启动定时器
            root.findViewById(R.id.main_test_line).setVisibility(View.GONE);
            timerTextView = (TimerTextView) root.findViewById(R.id.main_test_timer);
            timerTextView.setListener(new TimerTextView.timerTextViewListener() {
                @Override
                public void timeOver() {
                    // Stop time is taken when the countdown ends, not when the user taps submit.
                    final long nowTime = System.currentTimeMillis();
                    new MyAlertDialog(getActivity()).builder()
                            .setTitle("提示")
                            .setMsg("时间到了！是否提交答题报告")
                            .setPositiveButton("提交", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Same report extras as autoNext and onActivityResult;
                                    // fragment_index 33 selects the report screen, so the three
                                    // copies must stay in sync when a key changes.
                                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                                    intent.putExtra("fragment_index", 33);
                                    intent.putExtra("title", "答题报告");
                                    intent.putExtra("id", id);
                                    intent.putExtra("type", type);
                                    intent.putExtra("title1", getActivity().getIntent().getStringExtra("title"));
                                    intent.putExtra("ptime_start", start);
                                    intent.putExtra("ptime_stop", nowTime);
                                    intent.putExtra("cstart", childStartTime);
                                    intent.putExtra("cstop", childStopTime);
                                    intent.putExtra("question", question);
                                    intent.putExtra("score", MyScore);
                                    intent.putExtra("data", mDatas.getJsonData().toString());
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                // Cancelling after time runs out closes the quiz without a report.
                                @Override
                                public void onClick(View view) {
                                    getActivity().finish();
                                }
                            })
                            .show();
                }
            });
            timerTextView.setVisibility(View.VISIBLE);
        }

        return root;
    }

    /**
     * Resumes at the first question not yet completed, except for types 1, 3 and 4, which always
     * start at page 0.
     */
    private void setPagerCurrentItem() {
        if (type == 1 || type == 3 || type == 4) return;

        final JSONArray array = mDatas.getJsonData().optJSONObject("data").optJSONArray("list");
        int pageIndex = 0;
        // Counting stops at the first incomplete question, so completion [yes, yes, no, yes] gives
        // page 2, not 3.
        for (int i = 0; i < array.length(); i++) {
            String id = array.optJSONObject(i).optString("Id");
            if (QuestionsStateHelper.getInstance(getActivity()).isCompleteQuestion(id)) {
                pageIndex++;
            } else {
                break;
            }
        }
        // If every question is complete, for example 4 of 4 giving index 4, the session starts
        // again at page 0.
        if (pageIndex >= array.length()) {
            pageIndex = 0;
        }
        pager.setCurrentItem(pageIndex);
    }

    /**
     * Moving forward is delayed by 500 ms; on the last page it finishes for type 1 and otherwise
     * asks to submit.
     */
    protected void autoNext() {
        final int pos = pager.getCurrentItem();
        if (pos < pager.getAdapter().getCount() - 1) {
            // The Handler is created on the thread running the click listener, which is the UI
            // thread, so the page change runs there.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The runnable may fire after onDestroy has cleared pager, which is why it
                    // checks for null first.
                    if (pager != null)
                        pager.setCurrentItem(pos + 1);
                }
            }, 500);
        } else {
            if (type == 1) getActivity().finish();
            else {
                // Captured when the dialog is built, so ptime_stop is the moment the dialog opened
                // rather than the moment of confirming.
                final long nowTime = System.currentTimeMillis();
                new MyAlertDialog(getActivity()).builder()
                        .setMsg("您确定要交卷了吗？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isSubmit = true;
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("fragment_index", 33);
                                intent.putExtra("title", "答题报告");
                                intent.putExtra("id", id);
                                intent.putExtra("type", type);
                                intent.putExtra("title1", getActivity().getIntent().getStringExtra("title"));
                                intent.putExtra("ptime_start", start);
                                intent.putExtra("ptime_stop", nowTime);
                                intent.putExtra("cstart", childStartTime);
                                intent.putExtra("cstop", childStopTime);
                                intent.putExtra("question", question);
                                intent.putExtra("score", MyScore);
                                intent.putExtra("data", mDatas.getJsonData().toString());
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }).show();
            }
        }
    }


    public int getCurrentItemPos() {
        return pager.getCurrentItem();
    }

    /**
     * Returns 0 before the view is created or after destroy instead of throwing.
     */
    public int getPagerSize() {
        if (pager == null) return 0;
        if (pager.getAdapter() == null) return 0;
        return pager.getAdapter().getCount();
    }

    /**
     * Shows the small bar at once, then slides the full bar from a 100-pixel offset down by the
     * screen height over 300 ms and hides it when the slide ends.
     */
    protected void hideBottomLayout() {
        if (isShowing) {
            smallBottomLayout.setVisibility(View.VISIBLE);
            isShowing = false;

            TranslateAnimation toOut = new TranslateAnimation(0, 0, 100, MyGlobal.screenHeight);
            toOut.setDuration(300);
            toOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            bottomLayout.startAnimation(toOut);
        }
    }

    /**
     * Reverse of hideBottomLayout: slides the bar up from the screen height to the 100-pixel
     * offset, and it becomes visible only when the animation ends.
     */
    protected void showBottomLayout() {
        if (!isShowing) {
            isShowing = true;

            TranslateAnimation toIn = new TranslateAnimation(0, 0, MyGlobal.screenHeight, 100);
            toIn.setDuration(300);
            toIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            bottomLayout.startAnimation(toIn);
        }
    }

    //按题型（type 1~17）分组，重新排列题目列表
    private void sortData() {
        // One bucket per type value from 1 to 17; the buckets keep the server's order inside each
        // type.
        final List<JSONObject> array1 = new ArrayList<>();
        final List<JSONObject> array2 = new ArrayList<>();
        final List<JSONObject> array3 = new ArrayList<>();
        final List<JSONObject> array4 = new ArrayList<>();
        final List<JSONObject> array5 = new ArrayList<>();
        final List<JSONObject> array6 = new ArrayList<>();
        final List<JSONObject> array7 = new ArrayList<>();
        final List<JSONObject> array8 = new ArrayList<>();
        final List<JSONObject> array9 = new ArrayList<>();
        final List<JSONObject> array10 = new ArrayList<>();
        final List<JSONObject> array11 = new ArrayList<>();
        final List<JSONObject> array12 = new ArrayList<>();
        final List<JSONObject> array13 = new ArrayList<>();
        final List<JSONObject> array14 = new ArrayList<>();
        final List<JSONObject> array15 = new ArrayList<>();
        final List<JSONObject> array16 = new ArrayList<>();
        final List<JSONObject> array17 = new ArrayList<>();
        // This is the same JSONArray object held by mDatas, so writing into it reorders the list
        // every later reader sees.
        JSONArray array = mDatas.getJsonData().optJSONObject("data").optJSONArray("list");
        List<JSONObject> data = new ArrayList<>();//按题型分组后的数据
        for (int i = 0; i < array.length(); i++) {
            final JSONObject object = array.optJSONObject(i);
            // Types are compared as strings, so a type value such as "01" would not match a
            // bucket.
            String type = object.optString("type");
            if (type.equals("1")) {
                array1.add(object);
            } else if (type.equals("2")) {
                array2.add(object);
            } else if (type.equals("3")) {
                array3.add(object);
            } else if (type.equals("4")) {
                array4.add(object);
            } else if (type.equals("5")) {
                array5.add(object);
            } else if (type.equals("6")) {
                array6.add(object);
            } else if (type.equals("7")) {
                array7.add(object);
            } else if (type.equals("8")) {
                array8.add(object);
            } else if (type.equals("9")) {
                array9.add(object);
            } else if (type.equals("10")) {
                array10.add(object);
            } else if (type.equals("11")) {
                array11.add(object);
            } else if (type.equals("12")) {
                array12.add(object);
            } else if (type.equals("13")) {
                array13.add(object);
            } else if (type.equals("14")) {
                array14.add(object);
            } else if (type.equals("15")) {
                array15.add(object);
            } else if (type.equals("16")) {
                array16.add(object);
            } else if (type.equals("17")) {
                array17.add(object);
            }
        }

        // Concatenating the buckets in ascending type order turns server order [3, 1, 3, 2] into
        // [1, 2, 3, 3], with the two type-3 questions keeping their relative order.
        data.addAll(array1);
        data.addAll(array2);
        data.addAll(array3);
        data.addAll(array4);
        data.addAll(array5);
        data.addAll(array6);
        data.addAll(array7);
        data.addAll(array8);
        data.addAll(array9);
        data.addAll(array10);
        data.addAll(array11);
        data.addAll(array12);
        data.addAll(array13);
        data.addAll(array14);
        data.addAll(array15);
        data.addAll(array16);
        data.addAll(array17);

        // Writes the grouped objects back over the array's slots by index instead of building a
        // new array.
        for (int i = 0; i < data.size(); i++) {
            try {
                array.put(i, data.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the session settings from the activity's intent before the request, since getDatas
     * chooses its parameters from type, id and questionsIds.
     */
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        Intent intent = getActivity().getIntent();
        id = intent.getStringExtra("id");
        type = intent.getIntExtra("type", 0);
        isTimerType = intent.getIntExtra("isTimerType", 0);
        questionsIds = getActivity().getIntent().getStringExtra("str");
        getDatas();
    }

    /**
     * Id string for types 1 to 4, taken from the "str" extra and sent as questionsIdS.
     */
    String questionsIds;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the answer sheet, with RESULT_OK is handled; other results are
        // ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String s = data.getStringExtra("finsh");
            // An empty "finsh" extra means the user picked a question, so the pager jumps to
            // "pos", defaulting to 0; a non-empty one means submit.
            if (StringUtil.isEmpty(s)) {
                pager.setCurrentItem(data.getIntExtra("pos", 0));
            } else {
                // Type 1 sessions just close; other types go to the report with the same extras as
                // autoNext.
                if (type == 1) getActivity().finish();
                else {
                    isSubmit = true;
                    final long nowTime = System.currentTimeMillis();
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", 33);
                    intent.putExtra("title", "答题报告");
                    intent.putExtra("id", id);
                    intent.putExtra("type", type);
                    intent.putExtra("ptime_start", start);
                    intent.putExtra("ptime_stop", nowTime);
                    intent.putExtra("title1", getActivity().getIntent().getStringExtra("title"));
                    intent.putExtra("cstart", childStartTime);
                    intent.putExtra("cstop", childStopTime);
                    intent.putExtra("question", question);
                    intent.putExtra("score", MyScore);
                    intent.putExtra("data", mDatas.getJsonData().toString());
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    TimerTextView timerTextView;

    //获取题目列表
    private void getDatas() {
        Map<String, String> param = new HashMap<>();
        if (type==1||type==2||type==3||type==4) {
            param.put("questionsIdS", questionsIds);
        } else {
            param.put("questionsTypeId", id);
        }
        param.put("pageSize", "9999");
        Log.e("测试","问题ID: "+questionsIds);
        RequestObject object = new RequestObject(getActivity(), "http://api.quizhub.example:8080/api/Questions/questionsInitialization", param);
        HttpUtil.getInstance(getActivity()).doGet(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试","Questions/questionsInitialization获取题目: "+callBackStr);
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                // ret 0 is the success code; any other value shows a long toast and closes the
                // activity if the view still exists.
                if (datas.getRet() == 0) {
                    mDatas = datas;
                    // An empty list shows a toast and closes the activity rather than building a
                    // pager with zero pages.
                    if (mDatas.getJsonData().optJSONObject("data").optJSONArray("list").length() == 0) {
                        ToastUtil.toast2_bottom(getActivity(), "小易正在努力录题中...");
                        if (!isDestroyView())
                            getActivity().finish();
                    } else {
                        Log.e("=排序前", mDatas.getJsonData().toString());
                        // Type 3 keeps the server's order; every other type is grouped by sortData
                        // before the pager is built.
                        if (type != 3) sortData();
                        Log.e("=排序后", mDatas.getJsonData().toString());
                        // The pager position and timer are touched only when loadingContent
                        // returns true, because both need the views that onLoadingCreateView
                        // creates.
                        if (loadingContent()) {
                            setPagerCurrentItem();
                            if (isTimerType == 1) {
                                // timerTextView is non-null here because onLoadingCreateView
                                // assigns it whenever isTimerType is 1.
                                timerTextView.restartCount();
                            }
                        }
                    }
                } else if (!isDestroyView()) {
                    Toast.makeText(getActivity(), "小易正在努力录题中,请前往“设置”更新题库", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * Sends a reward of money 1 with source 2 for the current user after a completed share.
     */
    private void getMoney() {
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("money", "1");
        params.put("userId", SessionUtils.extractUserId(getActivity()));
        params.put("source", "2");
        RequestObject object = new RequestObject(getActivity(), "http://api.quizhub.example:8080/api/UserFinance/userFinanceAdd", params);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试", "onTaskPostExecute分享: " + callBackStr);
                JsonBaseBean baseBean = JsonBaseBean.getJsonbase(callBackStr);
                // The toast appears only when the server reports ret 0; other results are silent.
                if (baseBean.getRet() == 0) { // 分享成功+1
                    ToastUtil.toast2_bottom(getActivity(), "+1教师币");
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }
}
