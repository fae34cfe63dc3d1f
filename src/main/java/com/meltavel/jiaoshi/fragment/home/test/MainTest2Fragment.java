/*
 * Shows one exam question as the header of a comment list and lets the user answer it, judge the
 * answer and read or post comments. The question's row comes from a JSON string given by the host
 * pager fragment, and its full record is loaded from the local question database. Answers are
 * judged in several ways: choice questions against the stored answer, fill-in questions by exact
 * text match, and essay-style questions by a self-given score. Each result is reported to the host
 * fragment, to the per-question state store and to the daily statistics table. The answer state
 * lives in a few fields that are saved with the instance state, so a recreated page can redraw the
 * earlier answer.
 */
package com.meltavel.jiaoshi.fragment.home.test;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.DateUtil;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.bean.DailyBean;
import com.meltavel.jiaoshi.bean.QuestionBean;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.pop.ScorePop;
import com.meltavel.jiaoshi.sqlLite.QuesionsListItem;
import com.meltavel.jiaoshi.sqlLite.QuestionsStateHelper;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题页
 */
@SuppressLint("ValidFragment")
public class MainTest2Fragment extends TabListFragment implements JsonListAdapter.AdapterListener {
    /**
     * For single-choice and true/false questions this holds the chosen row index as a string, such
     * as "2". For multi-choice it holds comma-terminated indexes, such as "0,2,". For typed
     * questions it holds the text in the answer box.
     */
    private String userAction; // 用户答案
    /**
     * Option rows in display order, so an index parsed from an answer string addresses the
     * matching row directly.
     */
    private View[] views;
    /**
     * isAction stays true until the question is answered; after that, taps are ignored and stored
     * answers are redrawn. isRight stays true until the answer is judged wrong or self-scoring is
     * done. It also decides whether the analysis and reply bar are shown.
     */
    private boolean isAction = true, isRight = true;
    private View anwerLayout, bottomLayout, adLayout;
    private TextView scoreTxt;
    /**
     * Self-given score from the score popup. For type 9 it leaves out the one point given for the
     * right/wrong choice.
     */
    private int score;
    private Button submitBtn;
    private EditText answerEdit;
    private EditText replyEdit;
    /**
     * Type 9 choice, either "0" for the right row or "1" for the wrong row, and empty until a row
     * is tapped.
     */
    private String myChoice;
    private String id;
    private QuestionBean bean;
    private JsonListAdapter adapter;
    /**
     * The question row passed in by the host, with fields such as Id, yes, make, year, maketime
     * and image.
     */
    private JSONObject object;
    private MainTestFragment fragment;
    /**
     * Index of this page inside the host pager. It is compared with the host's current item to
     * decide whether this page may change shared bottom bars and timers.
     */
    private int pos;
    private ListView mList;
    /**
     * Comment list response whose "data" array feeds the adapter. It stays null until a comment
     * request succeeds or saved state is restored, and getCount reports 0 until then.
     */
    private JsonBaseBean mDatas;
    private View root;
    private int type;
    /**
     * Thin header spacer that is shown together with the answer layout.
     */
    private View tagerView;
    /**
     * Set to 1 once the answer has been revealed. The scroll listener shows the reply bar only
     * after that.
     */
    private int isShow;
    /**
     * Time the user started on this question, in milliseconds. updateDay turns it into seconds
     * spent.
     */
    private long startTime;
    /**
     * One-based page number of the comment list, at 10 comments per page.
     */
    private int page = 1;

    public MainTest2Fragment() {
        // Leaves fragment and object null, so onCreateViewRequestData skips filling the list.
        super(false);
    }

    @SuppressLint("ValidFragment")
    public MainTest2Fragment(String content, MainTestFragment fragment, int pos) {
        super(false);
        try {
            // If the content is not valid JSON, the stack trace is printed and object stays null.
            object = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.fragment = fragment;
        this.pos = pos;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        setPredictPadding(false);
        // 系统恢复的页面没有所属答题页(fragment)，不填充；答题页会重新创建各题页面
        if (fragment != null && loadingContent()) {
            setIsRefreshSwitch(false);// 关闭顶部下拉刷新
            paddingListData();// 添加HeadView、FooterView,填充ListView
        }
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the answer state written in onSaveInstanceState under the same keys, so
        // initViews can redraw a question that was already answered.
        if (savedInstanceState != null) {
            userAction = savedInstanceState.getString("user");
            isAction = savedInstanceState.getBoolean("isAction");
            isRight = savedInstanceState.getBoolean("isRight");
            page = savedInstanceState.getInt("page");
            score = savedInstanceState.getInt("score");
            myChoice = savedInstanceState.getString("myChoice");

            String data = savedInstanceState.getString("data");
            // Comments are stored as their JSON text and parsed back only when present, so mDatas
            // stays null when no comments were loaded before.
            if (!StringUtil.isEmpty(data)){
                mDatas = JsonBaseBean.getJsonbase(data);
            }

        }

        // An unanswered question restarts its timer on every view creation. When this page is the
        // visible one, the host also gets the new start time so both measure from the same moment.
        if (isAction){
            startTime = System.currentTimeMillis();
            if (pos == fragment.getCurrentItemPos())//当前页重新记录开始时间
                fragment.setChildStartTime(startTime);
        }


        return super.onLoadingCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called when the user changes the reading text size. It reapplies fragment.txtSize to the
     * title, every option row and the answer box, and restarts the timer for unanswered questions
     * in the same way as onLoadingCreateView.
     */
    protected void reTxtSize() {
        if (isAction){
            startTime = System.currentTimeMillis();
            if (pos == fragment.getCurrentItemPos())//当前页重新记录开始时间
                fragment.setChildStartTime(startTime);
        }

        // root is only set in onPaddingListData, so before the header exists there is nothing to
        // resize.
        if (root != null) {
            TextView titleTxt = (TextView) root.findViewById(R.id.main_test_title);
            titleTxt.setTextSize(fragment.txtSize);
            titleTxt.postInvalidate();

            if (views != null && views.length > 0) {
                int size = views.length;
                for (int i = 0; i < size; i++) {
                    TextView txt = (TextView) views[i].findViewById(R.id.main_test_txt);
                    txt.setTextSize(fragment.txtSize);
                    views[i].postInvalidate();
                }
            }
            if (answerEdit != null) {
                answerEdit.setTextSize(fragment.txtSize);
                answerEdit.postInvalidate();
            }
        }
    }

    @SuppressLint("ShowToast")
    private void initViews() {
        id = object.optString("Id");
        int accuracyInt = 0;
        int yes = object.optInt("yes");
        int make = object.optInt("make");
        // Accuracy is yes*100/make in integer arithmetic, so it is truncated before the cast. For
        // example, yes=3 and make=7 give 300/7 = 42. A zero make count leaves the accuracy at 0
        // and avoids dividing by zero.
        if (make != 0){
            double accuracy = yes * 100 / object.optInt("make");
            accuracyInt = (int) accuracy;
        }

        SqlDatabse databse = new SqlDatabse(getActivity());

        bean = databse.queryQuestionById(id);
        // The question is missing from the local bank. The user is told to update the bank in
        // settings, and the host activity is closed.
        if (bean == null) {
            Toast.makeText(getActivity(), "小易正在录题中,请前往“设置”更新题库", 4000).show();
            getActivity().finish();
            return;
        }
        TextView title = (TextView) root.findViewById(R.id.test2_year);
        title.setText(object.optString("year"));


        title = (TextView) root.findViewById(R.id.main_test_zql);
        String str = "分数：<font color=\"#27ae60\">" + bean.getFraction() + "分</font>&nbsp;&nbsp;&nbsp;&nbsp;正确率：<font color=\"#27ae60\">" + accuracyInt + "%</font>&nbsp;&nbsp;&nbsp;&nbsp; 做题时间：<font color=\"#27ae60\">" + object.optString("maketime") + "秒</font>";
        title.setText(Html.fromHtml(str));

        // The title ends with "(n/total)", where n is the one-based pager position. For example,
        // pos 4 in a 20-page pager gives "(5/20)".
        int size = fragment.getPagerSize();
        int selection = pos + 1;
        String typeStr = "";

        // Maps the numeric question type to its bracketed label. Types outside 1 to 17 get no
        // label.
        type = bean.getType();
        if (type == 1) {
            typeStr += "【单选题】";
        } else if (type == 2) {
            typeStr += "【判断题】";
        } else if (type == 3) {
            typeStr += "【多选题】";
        } else if (type == 4) {
            typeStr += "【名称解析】";
        } else if (type == 5) {
            typeStr += "【简答题】";
        } else if (type == 6) {
            typeStr += "【填空题】";
        } else if (type == 7) {
            typeStr += "【论述题】";
        } else if (type == 8) {
            typeStr += "【材料分析题】";
        } else if (type == 9) {
            typeStr += "【辨析题】";
        } else if (type == 10) {
            typeStr += "【活动设计】";
        } else if (type == 11) {
            typeStr += "【分析应用】";
        } else if (type == 12) {
            typeStr += "【案例分析】";
        } else if (type == 13) {
            typeStr += "【写作题】";
        } else if (type == 14) {
            typeStr += "【教学设计题】";
        } else if (type == 15) {
            typeStr += "【音标（注音）】";
        } else if (type == 16) {
            typeStr += "【翻译】";
        } else if (type == 17) {
            typeStr += "【阅读理解】";
        }

        String txt = bean.getTitle() + "&nbsp;(" + selection + "/" + size + ")";

        if (QuestionsStateHelper.getInstance(getActivity()).isCompleteQuestion(id))//已做过的题目
            txt += "&nbsp;<font color=\"#27ae60\">[已做]</font>";

        title = (TextView) root.findViewById(R.id.main_test_title);
        title.setText(Html.fromHtml(typeStr + txt));
        title.setTextSize(fragment.txtSize);

        ImageView image = (ImageView) root.findViewById(R.id.man_test_image);
        ImageView anwerImage = (ImageView) root.findViewById(R.id.main_test_layout_anwer_image);
        // image2 is split into a list of image URLs. Index 0 is the question image, index 1 the
        // answer image, and indexes 2 to 5 replace option texts A to D. Each image is shown full
        // screen width at a 4:3 ratio; for example, 1080 px wide gives 810 px high.
        String[] imageUrls = QuesionsListItem.resolveImageStr(bean.getImage2());
        if (imageUrls != null && imageUrls.length > 0) {
            if (!StringUtil.isEmpty(imageUrls[0])){
                image.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(MyGlobal.screenWidth,
                        MyGlobal.screenWidth * 3 / 4);
                image.setLayoutParams(param);
                ImageLoader.createImageLoader(getActivity()).displayImage(
                        imageUrls[0], image, R.mipmap.main_points_pic_default);
            }
            if (imageUrls.length > 1) {
                if (!StringUtil.isEmpty(imageUrls[1])){
                    anwerImage.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(MyGlobal.screenWidth,
                            MyGlobal.screenWidth * 3 / 4);
                    anwerImage.setLayoutParams(param);
                    ImageLoader.createImageLoader(getActivity()).displayImage(
                            imageUrls[1], anwerImage, R.mipmap.main_points_pic_default);
                }else {
                    anwerImage.setVisibility(View.GONE);
                }
            }else {
                anwerImage.setVisibility(View.GONE);
            }
        }else{
            // Without image2 URLs, the row's own "image" field is the only question image and the
            // answer image stays hidden.
            String url = object.optString("image");
            if (StringUtil.isEmpty(url)){
                image.setVisibility(View.GONE);
            }else {
                image.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(MyGlobal.screenWidth,
                        MyGlobal.screenWidth * 3 / 4);
                image.setLayoutParams(param);
                ImageLoader.createImageLoader(getActivity()).displayImage(
                        url, image, R.mipmap.main_points_pic_default);
            }
            anwerImage.setVisibility(View.GONE);
        }

        LinearLayout layout = (LinearLayout) root.findViewById(R.id.main_test_layout);
        // Cleared first so a rebuild does not add a second set of options.
        layout.removeAllViews();

        if (type == 1 || type == 2 || type == 3) { //单选题、判断题、多选题
            // Multi-choice answers are judged only when this confirm button is tapped; tapping a
            // row just toggles it. After the question is answered, the button is shown grey and
            // not clickable.
            if (type == 3) {// 多选
                root.findViewById(R.id.main_test_layout_type3).setVisibility(View.VISIBLE);
                final Button btn = (Button) root.findViewById(R.id.main_test_btn_type3);
                if (!isAction) {
                    btn.setClickable(false);
                    btn.setBackgroundResource(R.drawable.layout_gray_bg);
                }
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        btn.setBackgroundResource(R.drawable.layout_gray_bg);
                        // Judging runs only once: isAction is cleared before checkMulti, so later
                        // taps only grey the button again. A fully right answer locks the rows and
                        // moves to the next page. Anything else reveals the analysis and marks the
                        // right options.
                        if (isAction) {
                            isAction = false;
                            checkMulti();//选对选错
                            if (isRight) {
                                actionRight();
                                setUnClickLayout();//所有item设为不可点
                                autoNext();
                            } else {
                                actionError();
                                showAnwerLayoutOnError();
                                showRightAnswer();//显示正确答案
                            }
                        }
                    }
                });
            }
            String items = bean.getContent();
            // The option text is split by the same separator string that checkMulti and
            // showRightAnswer use on the answer, so row i matches answer index i.
            String[] item = items.split(getResources().getString(R.string.main_test_anwer));
            int length = item.length;
            views = new View[length];
            for (int i = 0; i < length; i++) {
                final int pos = i;
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.main_test_content_item, null);
                // A one-pixel divider goes before every row except the first.
                if (i != 0) {
                    View line = new View(getActivity());
                    line.setBackgroundResource(R.color.line_bg);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MyGlobal.screenWidth, 1);
                    line.setLayoutParams(layoutParams);
                    layout.addView(line);
                }

                ImageView imageIcon = (ImageView) view.findViewById(R.id.main_test_anwer_image);
                TextView content2 = (TextView) view.findViewById(R.id.main_test_txt);
                content2.setText(item[i]);
                content2.setTextSize(fragment.txtSize);

                ImageView img = (ImageView) view.findViewById(R.id.main_test_image);
                // True/false questions use right and wrong icons for their two rows and never use
                // option images. Other types get letter icons A to D, and an option whose image
                // URL is set shows the image instead of the text. Rows after the fourth get no
                // letter icon.
                if (i == 0) {
                    if (type == 2) {
                        img.setImageResource(R.mipmap.right1);
                    } else {
                        img.setImageResource(R.mipmap.a);
                        if (imageUrls != null && imageUrls.length > 2 && !StringUtil.isEmpty(imageUrls[2])) {
                            content2.setVisibility(View.GONE);
                            imageIcon.setVisibility(View.VISIBLE);
                            ImageLoader.createImageLoader(getActivity()).displayImage(
                                    imageUrls[2], imageIcon, R.mipmap.main_points_pic_default);
                        }else {
                            imageIcon.setVisibility(View.GONE);
                            content2.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (i == 1) {
                    if (type == 2) {
                        img.setImageResource(R.mipmap.wrong1);
                    } else {
                        img.setImageResource(R.mipmap.b);
                        if (imageUrls != null && imageUrls.length > 3 && !StringUtil.isEmpty(imageUrls[3])) {
                            imageIcon.setVisibility(View.VISIBLE);
                            content2.setVisibility(View.GONE);
                            ImageLoader.createImageLoader(getActivity()).displayImage(
                                    imageUrls[3], imageIcon, R.mipmap.main_points_pic_default);
                        }else {
                            imageIcon.setVisibility(View.GONE);
                            content2.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (i == 2) {
                    img.setImageResource(R.mipmap.c);
                    if (imageUrls != null && imageUrls.length > 4 && !StringUtil.isEmpty(imageUrls[4])) {
                        imageIcon.setVisibility(View.VISIBLE);
                        content2.setVisibility(View.GONE);
                        ImageLoader.createImageLoader(getActivity()).displayImage(
                                imageUrls[4], imageIcon, R.mipmap.main_points_pic_default);
                    }else {
                        imageIcon.setVisibility(View.GONE);
                        content2.setVisibility(View.VISIBLE);
                    }
                } else if (i == 3) {
                    img.setImageResource(R.mipmap.d);
                    if (imageUrls != null && imageUrls.length > 5 && !StringUtil.isEmpty(imageUrls[5])) {
                        imageIcon.setVisibility(View.VISIBLE);
                        content2.setVisibility(View.GONE);
                        ImageLoader.createImageLoader(getActivity()).displayImage(
                                imageUrls[5], imageIcon, R.mipmap.main_points_pic_default);
                    }else {
                        imageIcon.setVisibility(View.GONE);
                        content2.setVisibility(View.VISIBLE);
                    }
                }
                // Rows get a tap listener only while unanswered, so a redrawn answered question
                // cannot be answered again. Single-choice and true/false rows grey and lock
                // themselves on tap; multi-choice rows stay tappable so they can be toggled.
                if (isAction)
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (type != 3) {
                                view.setBackgroundResource(R.color.bg);
                                view.setClickable(false);
                            }
                            checkAnswer(pos, "");
                        }
                    });
                layout.addView(view);
                views[i] = view;
            }
        } else {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.main_test_content, null);
            // Type 9 shows two fixed rows, right (index 0) and wrong (index 1), above the text
            // box. The tapped row is kept in myChoice until the submit button judges it.
            if (type == 9) {//"【辨析题】";
                view.findViewById(R.id.main_test_content_layout).setVisibility(View.VISIBLE);
                final LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.main_test_content_layout1);
                views = new View[2];
                for (int i = 0; i < 2; i++) {
                    final int pos = i;
                    View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.main_test_content_item, null);
                    String tt = "";
                    if (i == 0)
                        tt = "正确";
                    else
                        tt = "错误";
                    ((TextView)view2.findViewById(R.id.main_test_txt)).setText(tt);
                    ((TextView)view2.findViewById(R.id.main_test_txt)).setTextSize(fragment.txtSize);

                    ImageView img = (ImageView) view2.findViewById(R.id.main_test_image);
                    if (i == 0) { //正确
                        img.setImageResource(R.mipmap.right1);
                    } else if (i == 1) { //错误
                        img.setImageResource(R.mipmap.wrong1);
                    }
                    if (isAction) {
                        view2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                reViewsByType9(pos);
                            }
                        });

                    }
                    layout1.addView(view2);
                    views[i] = view2;
                }
            }
            scoreTxt = (TextView) view.findViewById(R.id.main_test_content_score_txt);
            scoreTxt.setVisibility(View.GONE);
            scoreTxt.setText("自我评分：" + score + "分");

            // The box shows the restored text, and every edit is copied into userAction so that
            // the text is saved with the instance state.
            answerEdit = (EditText) view.findViewById(R.id.main_test_content_edit);
            answerEdit.setTextSize(fragment.txtSize);
            answerEdit.setText(userAction);
            answerEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    userAction = s.toString();
                }
            });
            submitBtn = (Button) view.findViewById(R.id.main_test_content_btn);
            // After submission, non-fill-in questions show the self-score line, and the button
            // changes to a score button.
            if (!isAction && type != 6) {
                scoreTxt.setVisibility(View.VISIBLE);
                submitBtn.setText("评分");
            }
            // A fill-in question locks its button once answered. Other types lock it once isRight
            // is false, meaning after a wrong type 9 choice or after the self-score is given.
            if (type == 6) { //填空题
                if (!isAction) {
                    submitBtn.setClickable(false);
                    submitBtn.setBackgroundResource(R.drawable.layout_gray_bg);
                }
            } else {
                if (!isRight) {
                    submitBtn.setClickable(false);
                    submitBtn.setBackgroundResource(R.drawable.layout_gray_bg);
                }
            }

            submitBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Fill-in answers are judged once against the stored answer using the trimmed
                    // box text.
                    if (type == 6) {
                        submitBtn.setBackgroundResource(R.drawable.layout_gray_bg);
                        if (isAction) {
                            submitBtn.setClickable(false);
                            checkAnswer(-1, answerEdit.getText().toString().trim());
                        }
                    } else {
                        // The first tap on an essay-style question records the stop time and
                        // reveals the answer. Type 9 judges the right/wrong choice first; other
                        // types count the question as done with a score of 0 until the user scores
                        // it. The second tap, while isRight is still true, opens the score popup.
                        if (isAction && isRight) {
                            fragment.setChildStopTime(System.currentTimeMillis());
                            if (type == 9)//辨析题
                                checkType9();
                            else {
                                fragment.setMyScore(MainTest2Fragment.this.pos, 0.0);
                                actionDiyScore();
                            }
                            scoreTxt.setVisibility(View.VISIBLE);
                            submitBtn.setText("评分");
                            showAnwerLayoutDiyScore();//显示答案
                        } else if (!isAction && isRight) {
                            // For type 9 the popup's maximum is one less than the full score, and
                            // one is added back when the score is recorded, because that point
                            // belongs to the right choice. For example, a full score of 10 gives a
                            // maximum of 9, so a pick of 6 is recorded as 7.
                            int maxscore = (int)bean.getFraction();//满分
                            if (type == 9)//辨析题
                                maxscore -= 1;
                            new ScorePop(getActivity(), maxscore, new ScorePop.PopScoreListener() {
                                @Override
                                public void onItemClick(int pos, int nscore) {
                                    score = nscore;
                                    fragment.setChildStopTime(System.currentTimeMillis());

                                    if (type == 9)//辨析题
                                        fragment.setMyScore(MainTest2Fragment.this.pos, score + 1);
                                    else
                                        fragment.setMyScore(MainTest2Fragment.this.pos, score);
                                    scoreTxt.setText("自我评分：" + score + "分");
                                    // Clearing isRight ends scoring, and the button is greyed.
                                    isRight = false;
                                    submitBtn.setBackgroundResource(R.drawable.layout_gray_bg);
                                }
                            }).showAtLocation(submitBtn, Gravity.BOTTOM, 0, 0);
                        }
                    }
                }
            });
            layout.addView(view);
        }
        // 正确答案
        final String anwser = bean.getAnswers();
        String answerStr = anwser;
        // The longer answer field is shown when it is set; otherwise the short answer key is
        // shown.
        if (StringUtil.isEmpty(anwser)){
            answerStr = bean.getAnswer();
        }
        TextView main_test_answers = (TextView) root.findViewById(R.id.main_test_answers);
        main_test_answers.setText(answerStr);
        TextView main_test_answers_str = (TextView) root.findViewById(R.id.main_test_answers_str);
        main_test_answers_str.setText(bean.getAnalysis());

        //历史答案
        if (!StringUtil.isEmpty(userAction)){
            checkHistoryAnswer();
        }else if (!isAction) {
            showRightAnswer();//左侧打对号
        }


        // A question judged wrong (or already scored) opens with the analysis visible, is scrolled
        // to the comments and shows the reply bar. Otherwise only the visible page asks the host
        // to show its own bottom bar.
        if (!isRight) {
            showOnlyAnwerLayout();//显示点评
            mList.smoothScrollToPosition(1);//到点评
            showListBottom();//显示评论layout
        } else {
            if (fragment.getCurrentItemPos() == pos)
                    fragment.showBottomLayout();
        }
    }

    /** 辨析题点评 */
    private void checkType9() {
        String an = bean.getAnswer();
        if (!StringUtil.isEmpty(myChoice))
            views[Integer.parseInt(myChoice)].setBackgroundResource(R.color.bg);
        if (type == 9)
                setUnClickLayout();//所有item设为不可点
        if (!StringUtil.isEmpty(myChoice) && an.equals(myChoice)) {//正确
            ((ImageView) views[Integer.parseInt(myChoice)].findViewById(R.id.main_test_image)).setImageResource(R.mipmap.rightanswer);
            actionRight();
            fragment.setMyScore(pos, 1.0);
            actionDiyScore();
        }else {
            if (!StringUtil.isEmpty(myChoice))
                ((ImageView) views[Integer.parseInt(myChoice)].findViewById(R.id.main_test_image)).setImageResource(R.mipmap.wrong);
            ((ImageView) views[Integer.parseInt(an)].findViewById(R.id.main_test_image)).setImageResource(R.mipmap.rightanswer);
            views[Integer.parseInt(an)].setBackgroundResource(R.color.bg);
            isRight = false;
            submitBtn.setBackgroundResource(R.drawable.layout_gray_bg);
            fragment.setMyScore(pos, 0.0);
            actionError();
        }
    }

    /** 辨析题重置选项  R.color.bg  R.color.white */
    private void reViewsByType9(int pos) {
        myChoice = pos + "";
        if (pos == 0){
                views[0].setBackgroundResource(R.color.bg);
                views[1].setBackgroundResource(R.color.white);
        }else{
                views[1].setBackgroundResource(R.color.bg);
                views[0].setBackgroundResource(R.color.white);
        }
    }

    /**
     * Reveals the type 9 answer when the answer is shown without a submission. Any chosen row gets
     * a wrong mark if it does not match the key, and the question counts as an error with a score
     * of 0, even when the chosen row matches the key.
     */
    private void showType9Anser() {
        String an = bean.getAnswer();
        if (type == 9)
            setUnClickLayout();
        if (!StringUtil.isEmpty(myChoice)){
            if (!myChoice.equals(an))
                ((ImageView) views[Integer.parseInt(myChoice)].findViewById(R.id.main_test_image)).setImageResource(R.mipmap.wrong);
            views[Integer.parseInt(myChoice)].setBackgroundResource(R.color.bg);
        }
        ((ImageView) views[Integer.parseInt(an)].findViewById(R.id.main_test_image)).setImageResource(R.mipmap.rightanswer);
        views[Integer.parseInt(an)].setBackgroundResource(R.color.bg);
        isRight = false;
        submitBtn.setBackgroundResource(R.drawable.layout_gray_bg);
        fragment.setMyScore(pos, 0.0);
        actionError();
    }

    /**
     * pos is the tapped row index, and userStr is the fill-in text; each caller uses only one of
     * them. The stop time is recorded first on every call, including each multi-choice toggle.
     */
    private void checkAnswer(int pos, String userStr) {
            fragment.setChildStopTime(System.currentTimeMillis());//记录做题时间
        String an = bean.getAnswer();
        if (type == 1 || type == 2) {//单选题
            ImageView img = (ImageView) views[pos].findViewById(R.id.main_test_image);
            // The answer key is a row index string, so tapping row 2 is right only when the key is
            // exactly "2".
            if (an.equals(pos + "")) {//正确
                actionRight();
                img.setImageResource(R.mipmap.rightanswer);
                autoNext();
                setUnClickLayout();//所有item设为不可点
            } else {//错误
                img.setImageResource(R.mipmap.wrong);
                actionError();
                showRightAnswer();
                showAnwerLayoutOnError();//显示答案布局
            }
            userAction = pos + "";
            isAction = false;
        }else if (type == 3) {//多选题
            if (StringUtil.isEmpty(userAction)) {
                userAction = "";
            }
            String str = pos + ",";
            if (userAction.contains(pos+"")){//已有选项
                views[pos].setBackgroundResource(R.color.white);
                if (userAction.startsWith(str) || userAction.length() < 3){
                    userAction = userAction.substring(2);
                }else if (userAction.endsWith(str)){
                    userAction = userAction.substring(0, userAction.length() - 2);
                }else {
                    int p = userAction.indexOf(pos+"");
                    userAction = userAction.substring(0, p) + userAction.substring(p+2, userAction.length());
                }
            }else {//新选项
                views[pos].setBackgroundResource(R.color.bg);
                userAction += str;
            }
        }else if (type == 6) {//填空题
            isAction = false;
            // Only an exact match with the key counts as right. An empty submission reveals the
            // answer without being logged as an error in the statistics.
            if (userStr.equals(an)) {//正确
                actionRight();
                autoNext();
            } else {//错误
                isRight = false;
                if (!StringUtil.isEmpty(userStr)){
                    actionError();
                }
                showAnwerLayout();//显示答案布局
                refresh();//获取点评
            }
        }
    }

    /**
     * Records the question as done and correct, for a submitted essay-style answer or a right type
     * 9 choice. Unlike actionRight it sets no score, because the caller sets one.
     */
    private void actionDiyScore() {
        fragment.setQuestionTrue();
        updateDay(0);
        QuestionsStateHelper helper = QuestionsStateHelper.getInstance(getActivity());
        helper.storeCompleteQuestion(id);//保存做题记录
        helper.storeRightQuestion(id, true);//保存做题对错状态
    }

    private void actionError() {
        fragment.setQuestionError();
        updateDay(1);
        QuestionsStateHelper helper = QuestionsStateHelper.getInstance(getActivity());
        helper.storeCompleteQuestion(id);//保存做题记录
        helper.storeRightQuestion(id, false);//保存做题对错状态
    }

    /**
     * Records a right answer, gives the question its full score and updates the daily statistics.
     */
    private void actionRight() {
        fragment.setQuestionTrue();
        fragment.setMyScore(pos, bean.getFraction());
        updateDay(0);
        QuestionsStateHelper helper = QuestionsStateHelper.getInstance(getActivity());
        helper.storeCompleteQuestion(id);//保存做题记录
        helper.storeRightQuestion(id, true);//保存做题对错状态
    }

    /**
     * Updates today's row in the daily table, keyed by a "yyyy.MM.dd" date. It adds one answered
     * question, adds the seconds since startTime to the total time, and either adds one correct
     * answer and removes the question from the error collection, or adds the question to the error
     * collection when isYes is nonzero. Seconds are truncated; for example, 90,500 ms added to a
     * stored "120" gives 210.
     */
    private void updateDay(int isYes) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        Date curDate = new Date();
        String date = formatter.format(curDate);
        SqlDatabse databse = new SqlDatabse(getActivity());
        DailyBean bean = databse.getDayByDate(date);
        databse.updateDaytotalTopic(date, Integer.parseInt(bean.getTotalTopic()) + 1);


        long nowt = System.currentTimeMillis();
        long ontime = (nowt - startTime) / 1000;
        String oldTime = bean.getTotalTime();
        // An empty stored total time counts as 0 seconds.
        if (StringUtil.isEmpty(oldTime))
            oldTime = "0";

        long alltime = ontime + Long.parseLong(oldTime);//总时长
        databse.updateDaytotalTime(date, alltime);

        if (isYes == 0) {
            databse.updateDaycorrectTopic(date, Integer.parseInt(bean.getCorrectTopic()) + 1);
            databse.removeCollectById(id);
        } else {
            databse.collectError(id);
        }
    }

    /**
     * Asks the host to move to the next question. It does nothing on a page restored without a
     * host.
     */
    private void autoNext() {
        if (fragment != null)
            fragment.autoNext();
    }

    /**
     * True only if the whole string parses as an int. For example, "3" is true, while "a", "3 "
     * and null are false, because Integer.parseInt throws NumberFormatException for each of these.
     */
    public static boolean isInteger(String value) {
        boolean result = false;
        try {
            Integer.parseInt(value);
            result = true;
        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }

    public void showRightAnswer() {
        // Marks the right option. A true/false or single-choice key that does not parse marks row
        // 0, and an index past the last row marks nothing. A multi-choice key is split by the
        // option separator, and each index is marked.
        if (type == 1 || type == 2) {
            String an = bean.getAnswer();
            int pos = 0;
            if (isInteger(an))
                pos = Integer.parseInt(an.trim());
            if (pos < views.length) {
                views[pos].setBackgroundResource(R.color.bg);
                ((ImageView) views[pos].findViewById(R.id.main_test_image)).setImageResource(R.mipmap.rightanswer);
            }

        }else if (type == 3) {
                String an = bean.getAnswer();
                String[] ans = an.split(getResources().getString(R.string.main_test_anwer));
                for (int i = 0; i < ans.length; i++) {
                    int pos = Integer.parseInt(ans[i].trim());
                    views[pos].setBackgroundResource(R.color.bg);
                    ((ImageView) views[pos].findViewById(R.id.main_test_image)).setImageResource(R.mipmap.rightanswer);
                }
        }
    }

    /**
     * Judges userAction for multi-choice questions. An empty selection is wrong. Each chosen row
     * is locked and marked by whether its index occurs in the answer string, and the selection is
     * right only if all chosen rows match and their count equals the number of indexes in the key.
     * For example, key "0,2" and choice "0," match on row 0 but fail the count check.
     */
    public void checkMulti() {
        if (StringUtil.isEmpty(userAction)) {
            isAction = false;
            isRight = false;
        } else {
            String an = bean.getAnswer();
            String[] userAns = userAction.split(",");
            for (int i = 0; i < userAns.length; i++) {
                int pos = Integer.parseInt(userAns[i].trim());
                views[pos].setBackgroundResource(R.color.bg);
                views[pos].setClickable(false);
                ImageView img = (ImageView) views[pos].findViewById(R.id.main_test_image);
                if (an.contains(userAns[i])) {
                    img.setImageResource(R.mipmap.rightanswer);
                } else {
                    isAction = false;
                    isRight = false;
                    img.setImageResource(R.mipmap.wrong);
                }
            }
            if (isRight) {
                String[] ans = an.split(getResources().getString(R.string.main_test_anwer));
                if (ans.length == userAns.length) {
                    isAction = false;
                    isRight = true;
                } else {
                    isRight = false;
                }
            }
        }
    }

    /**
     * Redraws a stored answer after the view is rebuilt, without writing any statistics. A wrong
     * single choice also marks the right row and shows the analysis. Multi-choice is judged again
     * by checkMulti. Typed types other than fill-in show the self-score line once answered.
     */
    public void checkHistoryAnswer() {
        if (!StringUtil.isEmpty(userAction)) {
            if (type == 1 || type == 2){//单选题、判断题
                String an = bean.getAnswer();
                int pos = Integer.parseInt(userAction);
                views[pos].setBackgroundResource(R.color.bg);
                ImageView img = (ImageView) views[pos].findViewById(R.id.main_test_image);
                if (an.equals(userAction)) {// 则打对号
                    img.setImageResource(R.mipmap.rightanswer);
                } else {// 否则打叉
                    img.setImageResource(R.mipmap.wrong);
                    int pos1 = 0;
                    if (isInteger(an))
                        pos1 = Integer.parseInt(an.trim());
                    if (pos1 < views.length) {
                        views[pos1].setBackgroundResource(R.color.bg);
                        ((ImageView) views[pos1].findViewById(R.id.main_test_image)).setImageResource(R.mipmap.rightanswer);
                    }
                    showAnwerLayoutByH();//显示答案布局
                }
            }else if (type == 3) {//多选题
                checkMulti();/**判断多选题的对错*/

                if (!isRight) {
                    showAnwerLayoutByH();//显示答案布局
                    showRightAnswer();//显示答案
                }
            }else if (type != 6) {
                // Type 9 is redrawn from myChoice. A wrong or missing choice shows the wrong and
                // right marks. A right choice that has been scored shows only the right mark. A
                // choice that was not yet submitted is just highlighted.
                if (type == 9) {// 辨析题布局
                    if (!isAction){
                        scoreTxt.setVisibility(View.VISIBLE);
                        scoreTxt.setText("自我评分：" + score + "分");
                        submitBtn.setText("评分");
                    }

                    if (!StringUtil.isEmpty(myChoice))
                        views[Integer.parseInt(myChoice)].setBackgroundResource(R.color.bg);

                    String an = bean.getAnswer();
                    if (!isAction && (StringUtil.isEmpty(myChoice) || !myChoice.equals(an))) {
                        setUnClickLayout();
                        if (!StringUtil.isEmpty(myChoice))
                            ((ImageView) views[Integer.parseInt(myChoice)]
                                    .findViewById(R.id.main_test_image))
                                    .setImageResource(R.mipmap.wrong);
                        int pos1 = Integer.parseInt(an);

                        ((ImageView) views[pos1]
                                .findViewById(R.id.main_test_image))
                                .setImageResource(R.mipmap.rightanswer);
                        views[pos1].setBackgroundResource(R.color.bg);
                    } else if (!isAction && isRight) {
                        setUnClickLayout();
                        if (!StringUtil.isEmpty(myChoice))
                            ((ImageView) views[Integer
                                    .parseInt(myChoice)]
                                    .findViewById(R.id.main_test_image))
                                    .setImageResource(R.mipmap.rightanswer);
                    } else if (!StringUtil.isEmpty(myChoice)) {
                        if (myChoice.equals("0")){
                            views[0].setBackgroundResource(R.color.bg);
                        }else if (myChoice.equals("1")){
                            views[1].setBackgroundResource(R.color.bg);
                        }
                    }
                } else if (!isAction) {//简答题、名称解析、论述题、分析题、材料分析题、翻译、写作等
                    scoreTxt.setVisibility(View.VISIBLE);
                    scoreTxt.setText("自我评分：" + score + "分");
                    submitBtn.setText("评分");
                }
            }
        }
    }

    /**
     * Only switches off clicks; the listeners stay attached.
     */
    private void setUnClickLayout() {
        if (views != null) {
            for (int i = 0; i < views.length; i++) {
                views[i].setClickable(false);
            }
        }
    }

    /**
     * Reveals the analysis without loading comments and marks the question as finished.
     */
    private void showOnlyAnwerLayout() {
        if (anwerLayout != null) {
            anwerLayout.setVisibility(View.VISIBLE);
        }
        if (tagerView != null) {
            tagerView.setVisibility(View.VISIBLE);
        }
        if (adLayout != null) {
            adLayout.setVisibility(View.VISIBLE);
        }
        isAction = false;
        isRight = false;
    }

    /** 显示解析、答案 */
    public void showAnwerLayoutOnError() {
        isShow = 1;
        if (anwerLayout != null && anwerLayout.getVisibility() == View.GONE) {
            setUnClickLayout();
            anwerLayout.setVisibility(View.VISIBLE);
            tagerView.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.VISIBLE);
        }
        isAction = false;
        isRight = false;
        refresh();//获取点评
    }

    /** 显示解析、答案 */
    private void showAnwerLayoutByH() {
        isShow = 1;
        if (anwerLayout != null && anwerLayout.getVisibility() == View.GONE) {
            anwerLayout.setVisibility(View.VISIBLE);
            tagerView.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.VISIBLE);
        }
    }

    /** 显示解析、答案 */
    public void showAnwerLayoutDiyScore() {
        isShow = 1;
        if (anwerLayout != null && anwerLayout.getVisibility() == View.GONE) {
            anwerLayout.setVisibility(View.VISIBLE);
            tagerView.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.VISIBLE);
        }
        isAction = false;
        if (isVisible()){
            page = 1;
            requestList(new HttpUtil.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(String callBackStr) {
                    Log.e("测试", "Questions/questionsComment显示答案: " + callBackStr);
                    refreshOver();
                    JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                    // Only a ret of 0 replaces the list; any other response keeps the old
                    // comments.
                    if (datas.getRet() == 0) {
                        mDatas = datas;
                        choiceSwitch(1);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onTaskPostExecuteFailure(String callBackStr) {
                    MyToast.showToast(getActivity(), CommonData.NONETHINT);
                }
            });
        }
    }

    /** 显示解析、答案 */
    protected void showAnwerLayout() {
        if (fragment.getCurrentItemPos() == pos){
            isShow = 1;
            isAction = false;
            if (anwerLayout != null && anwerLayout.getVisibility() == View.GONE) {
                isRight = false;
                if (type == 1 || type == 2 || type == 3) { //单选、判断、多选
                    showRightAnswer();
                    setUnClickLayout();//所有item设为不可点
                } else {
                    if (type == 9) {//辨析题
                        showType9Anser();
                    }
                    actionError();
                    scoreTxt.setVisibility(View.VISIBLE);
                    submitBtn.setText("评分");
                    submitBtn.setClickable(false);
                    submitBtn.setBackgroundResource(R.drawable.layout_gray_bg);
                }
                anwerLayout.setVisibility(View.VISIBLE);
                tagerView.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.VISIBLE);
                refresh();//获取点评
            }
        }
    }

    /** 刷新layout */
    public void reViews() {
        if (!isRight) {
            showOnlyAnwerLayout();
            mList.smoothScrollToPosition(1);//到点评
            hideLitBottom();//隐藏评论layout
        }
        if (fragment.getCurrentItemPos() == pos){
            fragment.showBottomLayout();
        }
    }

    /** 显示评论layout */
    private void showListBottom() {
        if (fragment.getCurrentItemPos() == pos || pos == 0){
            bottomLayout.setVisibility(View.VISIBLE);
            fragment.hideBottomLayout();
        }

    }

    /** 隐藏评论layout */
    public void hideLitBottom() {
        if (fragment.getCurrentItemPos() == pos || pos == 0){
            bottomLayout.setVisibility(View.GONE);
            fragment.showBottomLayout();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves every field that initViews and checkHistoryAnswer need to redraw the answer, plus
        // the loaded comments as JSON text.
        super.onSaveInstanceState(outState);
        outState.putString("user", userAction);
        outState.putBoolean("isAction", isAction);
        outState.putBoolean("isRight", isRight);
        outState.putInt("page", page);
        outState.putInt("score", score);
        outState.putString("myChoice", myChoice);
        if (mDatas != null) {
            outState.putString("data", mDatas.getJsonData().toString());
        }
    }

    /** 做题点评 */
    private void addComment(String content) {
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("commentPeople", SessionUtils.extractUserId(getActivity()));
        params.put("questionsId", id);
        params.put("content", content);

        String requestUrl = "http://www.exam-server.example:8080/api/Questions/questionsCommentAdd";
        RequestObject body = new RequestObject(getActivity(), requestUrl, params);
        HttpUtil.getInstance(getActivity()).doPost(body, "正在提交...", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试", "Questions/questionsCommentAdd提交评论: " + callBackStr);
                JsonBaseBean bean = JsonBaseBean.getJsonbase(callBackStr);
                ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
                if (bean.getRet() == 0) {
                    replyEdit.setText("");
                    refresh();//获取点评
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * Requests one page of 10 comments for this question, using the current page value, and passes
     * the response to the given callback.
     */
    private void requestList(HttpUtil.GetTaskCallBack back) {

        Map<String, String> param = new HashMap<String, String>();
        param.put("pageSize", "10");
        param.put("pageNum", page + "");
        param.put("questionsId", id);

        String requestUrl = "http://www.exam-server.example:8080/api/Questions/questionsComment";

        RequestObject body = new RequestObject(getActivity(), requestUrl, param);

        HttpUtil.getInstance(getActivity()).doGet(body, "", false, back);
    }

    /**
     * Loads the next page and appends its "data" items to the loaded list. If the response has a
     * nonzero ret, page goes back so the same page is asked for again. Any added items require
     * mDatas to be loaded already.
     */
    private void more() {
        page++;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试", "Questions/questionsComment显示评论more: " + callBackStr);
                refreshOver();
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                if (datas.getRet() == 0) {
                    JSONArray jsonArray = datas.getJsonData().optJSONArray("data");
                    JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"), jsonArray);
                    adapter.notifyDataSetChanged();
                } else {
                    --page;
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * Reloads comments from page 1 only while the fragment is visible, replacing the list and
     * scrolling to the first item after the question header.
     */
    private void refresh() {
        if (isVisible()){
            page = 1;
            requestList(new HttpUtil.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(String callBackStr) {
                    Log.e("测试", "Questions/questionsComment评论refresh: " + callBackStr);
                    refreshOver();
                    JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                    if (datas.getRet() == 0) {
                        mDatas = datas;
                        choiceSwitch(1);
                        adapter.notifyDataSetChanged();
                        mList.smoothScrollToPosition(1);//到点评
                    }
                }

                @Override
                public void onTaskPostExecuteFailure(String callBackStr) {
                    MyToast.showToast(getActivity(), CommonData.NONETHINT);
                }
            });
        }
    }

    // 收藏
    protected void collect() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("collectionPeople", SessionUtils.extractUserId(getActivity()));
        param.put("questionsId", id);

        String requestUrl = "http://www.exam-server.example:8080/api/Questions/questionsCollectionAdd";

        RequestObject body = new RequestObject(getActivity(), requestUrl, param);

        HttpUtil.getInstance(getActivity()).doPost(body, "", true, new HttpUtil.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试", "Questions/questionsCollectionAdd收藏: " + callBackStr);
                JsonBaseBean bean = JsonBaseBean.getJsonbase(callBackStr);
                ToastUtil.toast2_bottom(getActivity(), bean.getMsg());

            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        super.onListPullDownToRefresh(listView);
        refresh();
    }

    @Override
    protected void onListLastItemVisible(ListView listView) {
        super.onListLastItemVisible(listView);
        more();
    }

    @Override
    protected void onPaddingListData(final ListView listView) {
        super.onPaddingListData(listView);
        mList = listView;
        // root, anwerLayout and adLayout must exist before initViews, which reads them.
        root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_test2, null);
        anwerLayout = root.findViewById(R.id.main_test_anwer_layout);
        adLayout = root.findViewById(R.id.main_test_layout_ad);
        initViews();
        listView.addHeaderView(root);

        View view = new View(getActivity());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 3);
        view.setLayoutParams(layoutParams);
        view.setVisibility(View.INVISIBLE);
        listView.addHeaderView(view);

        tagerView = new View(getActivity());
        AbsListView.LayoutParams layoutParams1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 5);
        tagerView.setLayoutParams(layoutParams1);
        tagerView.setVisibility(View.GONE);
        listView.addHeaderView(tagerView);

        bottomLayout = LayoutInflater.from(getActivity()).inflate(R.layout.reply_bottom, null);
        replyEdit = (EditText) bottomLayout.findViewById(R.id.reply_edit);

        final Button btn = (Button) bottomLayout.findViewById(R.id.reply_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addComment(replyEdit.getText().toString().trim());
            }
        });

        replyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is active only when the trimmed reply is not empty.
                String content = replyEdit.getText().toString().trim();
                if (content.length() > 0){
                    btn.setClickable(true);
                    btn.setBackgroundResource(R.drawable.btn_them_layout);
                }else {
                    btn.setClickable(false);
                    btn.setBackgroundResource(R.drawable.btn_gray_laout);
                }
            }
        });

        bottomLayout.setVisibility(View.GONE);
        addFootView(bottomLayout);

        listView.setDividerHeight(1);

        adapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with the comment area in view after the answer is revealed,
                // the reply bar takes the place of the host's bottom bar; otherwise it is handed
                // back.
                if (mList.getLastVisiblePosition() >= 2 && isShow == 1){
                    showListBottom();
                } else {
                    hideLitBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {
        // Each row reads its item from mDatas by position, not from jsonBean.
        JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(pos);
        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("user_facepath"), holder.icon, R.mipmap.loading,new ImageLoader.onloadListener() {
            @Override
            public boolean onloaded(ImageView iv, Bitmap bitmap) {
                iv.setImageBitmap(bitmap);
                return true;
            }
        });

        holder.title.setText(object.optString("user_name"));
        // createTime is read as a long and formatted by DateUtil.
        holder.time.setText(DateUtil.getDateTimeStr(object.optLong("createTime")));
        holder.content.setText(object.optString("content"));

    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.icon = (ImageView) root.findViewById(R.id.reply_icon);
        holder.title = (TextView) root.findViewById(R.id.reply_name);
        holder.time = (TextView) root.findViewById(R.id.reply_time);
        holder.content = (TextView) root.findViewById(R.id.reply_con);

    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return null;
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_reply;
    }

    @Override
    public int getCount() {
        // Counts the items in the "data" array of the loaded comments, and 0 before any are
        // loaded.
        return mDatas == null ? 0 : mDatas.getJsonData().optJSONArray("data").length();
    }
}
