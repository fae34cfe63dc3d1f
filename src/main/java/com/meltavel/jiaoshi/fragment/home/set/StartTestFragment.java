/*
 * Lets the user pick a province and city, then either a subject or an education category, and
 * starts a smart test built from the questions they have answered worst. setTitleTxtStr copies the
 * current selection from Home1Fragment. The three selector rows each load their list from the
 * server once, keep it in a JsonBaseBean field and show a pop-up. Every pick rewrites the shared
 * pid, cid, sid, spid, eid, type and selectStr fields. It then either posts them to the server
 * (editSubject, then getMember) or stores them locally through UserInfoUtil. The start button has
 * Home1Fragment reload its question list, ranks the questions on a background thread and opens
 * DetailActivity on the UI thread.
 */
package com.meltavel.jiaoshi.fragment.home.set;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.fragment.Home1Fragment;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.LogUtil;
import com.meltavel.jiaoshi.myUtil.LoginUilt;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;
import com.meltavel.jiaoshi.pop.CityPopBottom;
import com.meltavel.jiaoshi.pop.EducationPop;
import com.meltavel.jiaoshi.pop.SubjectPop;
import com.meltavel.jiaoshi.sqlLite.QuestionsStateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartTestFragment extends LoadingFragment {

    TextView titleTxt, city_txt;
    TextView subject_txt, ed_txt;
    /**
     * Cached server lists for subjects, cities and education categories; null means not fetched
     * yet, so the next tap on that row fetches it again.
     */
    JsonBaseBean xueData, cityData, eData;
    /**
     * One dialog shared by the start button, reEducationData, editSubject and getMember; a flow
     * that shows it leaves it open until its last callback dismisses it.
     */
    ProgressDialog dialog;
    Home1Fragment fragment;
    private ProgressDialog progressDialog = null;

    /**
     * Both the minimum number of loaded questions needed to start and the exact number of ids
     * autoProduction returns.
     */
    int QuestionLength = 15;// 智能出题数量

    public StartTestFragment() {
        super(true);
    }

    /**
     * Province, city, subject, subject-parent and education ids as strings; the pop-up callbacks
     * rewrite them and editSubject sends them to the server, so they must reflect the latest pick.
     */
    String pid = "", cid = "", sid = "", spid = "", eid = "";
    /**
     * citystr is the two-character province prefix plus the city name, and selectStr is the chosen
     * subject or education name; both go to Home1Fragment when the test starts.
     */
    String citystr, selectStr;//设置的考试信息，如：四川省成都市高中语文

    String prostr;

    /**
     * Writes into city_txt, titleTxt, ed_txt and subject_txt, which onLoadingCreateView assigns,
     * so it must run after the view is created.
     */
    public void setTitleTxtStr(Home1Fragment f) {
        fragment = f;
        pid = f.getpId();
        cid = f.getCid();
        spid = f.getspId();
        eid = f.geteId();
        String provinceStr = f.getProvinceStr();
        String cityStr = f.getCityStr();
        city_txt.setText(provinceStr + cityStr);
        // Takes the first two characters of the province name only when a city is set, so a
        // province name shorter than two characters would throw here; with no city, prostr is
        // empty and citystr is just the city string.
        if (!StringUtil.isEmpty(cityStr)) {
            prostr = provinceStr.substring(0, 2);
        } else {
            prostr = "";
        }

        citystr = prostr + cityStr;
        String typeStr = f.getSelectStr();

        LogUtil.t("setTitleTxtStr:" + provinceStr + "," + cityStr + "," + typeStr);
        titleTxt.setText(provinceStr + cityStr + "-" + typeStr);
        type = f.geteType();
        // A stored subject id of 0 means the user is in education mode: the education id is kept,
        // the subject ids are cleared and the selection text goes in subject_txt; otherwise the
        // reverse happens and the text goes in ed_txt.
        if (UserInfoUtil.getSubjectId(getActivity()) == 0) {
            //综合教育
            ed_txt.setText("");
            sid = "";
            spid = "";
            eid = f.geteId();
            subject_txt.setText(typeStr);
        } else {
            subject_txt.setText("");
            eid = "";
            sid = f.getsid();
            spid = f.getspId();
            ed_txt.setText(typeStr);
        }
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_test, container, false);
        titleTxt = (TextView) view.findViewById(R.id.start_test_txt);
        dialog = new ProgressDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.info_layout_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the city list only on the first tap, and caches it only when ret is 0,
                // so a failed reply is fetched again on the next tap.
                if (cityData == null) {
                    getCityData("0", new HttpUtil.GetTaskCallBack() {
                        @Override
                        public void onTaskPostExecute(String callBackStr) {
                            JsonBaseBean j = JsonBaseBean.getJsonbase(callBackStr);
                            if (j.getRet() == 0) {
                                cityData = j;
                                showcityPop();
                            } else {
                                MyToast.showToast(getActivity(), j.getMsg());
                            }
                        }

                        @Override
                        public void onTaskPostExecuteFailure(String callBackStr) {
                            MyToast.showToast(getActivity(), CommonData.NONETHINT);
                        }
                    });
                } else {
                    showcityPop();
                }
            }
        });

        view.findViewById(R.id.info_layout_ed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subjects depend on the region, so both ids must be set before the list can be
                // requested.
                if (StringUtil.isEmpty(pid) || StringUtil.isEmpty(cid)) {
                    MyToast.showToast(getActivity(), "请选择省市");
                    return;
                }
                if (xueData == null) {
                    getSubjectData(new HttpUtil.GetTaskCallBack() {

                        @Override
                        public void onTaskPostExecute(String callBackStr) {
                            JsonBaseBean j = JsonBaseBean.getJsonbase(callBackStr);
                            if (j.getRet() == 0) {
                                xueData = j;
                                showSubjectPop();
                            } else {
                                MyToast.showToast(getActivity(), j.getMsg());
                            }
                        }

                        @Override
                        public void onTaskPostExecuteFailure(String callBackStr) {
                            MyToast.showToast(getActivity(), CommonData.NONETHINT);
                        }
                    });
                } else {
                    showSubjectPop();
                }
            }
        });

        view.findViewById(R.id.info_layout_subject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row shows the education list, not the subject list, and also needs a region
                // first.
                if (StringUtil.isEmpty(pid) || StringUtil.isEmpty(cid)) {
                    MyToast.showToast(getActivity(), "请选择省市");
                    return;
                }
                if (eData == null) {
                    getEducationData(new HttpUtil.GetTaskCallBack() {
                        @Override
                        public void onTaskPostExecute(String callBackStr) {
                            JsonBaseBean j = JsonBaseBean.getJsonbase(callBackStr);
                            if (j.getRet() == 0) {
                                eData = j;
                                showEducaionPop();
                            } else {
                                MyToast.showToast(getActivity(), j.getMsg());
                            }
                        }

                        @Override
                        public void onTaskPostExecuteFailure(String callBackStr) {
                            MyToast.showToast(getActivity(), CommonData.NONETHINT);
                        }
                    });
                } else {
                    showEducaionPop();
                }
            }
        });

        city_txt = (TextView) view.findViewById(R.id.info_city);
        ed_txt = (TextView) view.findViewById(R.id.info_ed);
        subject_txt = (TextView) view.findViewById(R.id.info_subject);
        view.findViewById(R.id.start_test_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialog != null) {
                    dialog.show();
                }
                // Home1Fragment reloads its question list for the current selection and calls
                // loadCompetle when done; the dialog is passed along so that path can manage it
                // too.
                fragment.reViewandList(cityData, xueData, eData, citystr, selectStr, pid, cid, sid, eid, type, new Home1Fragment.loadDataListener() {
                    @Override
                    public void loadCompetle() {
                        questionIds = fragment.getCurrentQuestionIds();
                        // With fewer than QuestionLength ids, autoProduction would index past the
                        // end of its list, so the test is refused and the dialog closed.
                        if (questionIds == null || questionIds.size() < QuestionLength) {
                            MyToast.showToast(getActivity(), "题目数量不足" + QuestionLength + "题，无法智能出题");
                            dialog.dismiss();
                            return;
                        }
                        // startTest runs on a new thread so the per-question statistics lookups in
                        // autoProduction stay off the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                startTest();
                            }
                        }).start();
                    }
                }, dialog);
            }
        });
        return view;
    }

    /**
     * Raw lists: questionIds holds the ids from Home1Fragment, and rateIds holds "rate-id" strings
     * built by autoProduction.
     */
    List questionIds;
    List rateIds;
    /**
     * Passed on to Home1Fragment; the pop-ups set it to 1 after a subject pick and to 2 after an
     * education or city pick.
     */
    int type;

    /**
     * Runs on the worker thread; only the Intent launch and the dialog dismissal are posted back
     * to the UI thread.
     */
    public void startTest() {
        final String ids = autoProduction();
        final Activity activity = getActivity();
        // A null activity means the fragment was detached while the ids were being computed, so
        // nothing is launched.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent it = new Intent(activity, DetailActivity.class);
                it.putExtra("fragment_index", 25);
                it.putExtra("title", "智能预测");
                // The extra is the comma-separated id string from autoProduction; fragment_index
                // and type tell DetailActivity which screen to show.
                it.putExtra("str", ids);
                it.putExtra("type", 3);
                activity.startActivity(it);
            }
        });
    }

    /**
     * 智能出题
     */
    private String autoProduction() {
        // Builds one "rate-id" entry per question, sorts the entries by rate in ascending order,
        // and returns the first QuestionLength ids joined with commas, each followed by a comma.
        // For example, 3 right out of 4 gives "75.00-123".
        rateIds = new ArrayList<>();
        String nameids = "";
        for (int i = 0; i < questionIds.size(); i++) {
            String questionId = String.valueOf(questionIds.get(i));
            //做题统计数据
            String[] reulst = QuestionsStateHelper.getInstance(getActivity()).obtainQuestionStatistics(questionId);
            int makeNum = Integer.parseInt(reulst[0]);//做题数量
            int rightNum = Integer.parseInt(reulst[1]);//做对数量
            // Zero correct answers gives a rate of 0 without dividing, so a question answered
            // wrong every time ranks first; e.g. 1 right of 3 gives 33.33.
            double rate = rightNum == 0 ? 0 : rightNum * 1.0 * 100 / makeNum;//正确率(保留两位小数)
            rateIds.add(String.format("%.2f", rate) + "-" + questionId);
        }
        int size = rateIds.size();
        // Pairwise exchange sort: for each i, every later entry with a lower rate is swapped into
        // position i, so position i ends with the smallest remaining rate. The rate is re-parsed
        // from the string on every comparison.
        for (int i = 0; i < size - 1; i++) {//比较对的数目
            for (int j = i + 1; j < size; j++) {
                String firString = rateIds.get(i).toString();
                String secString = rateIds.get(j).toString();
                String[] firStrs = firString.split("-");
                String[] secStrs = secString.split("-");
                double firNum = Double.parseDouble(firStrs[0]);
                double secNum = Double.parseDouble(secStrs[0]);
                if (firNum > secNum) {//升序
                    rateIds.set(i, secString);
                    rateIds.set(j, firString);
                } else if (firNum == secNum) {//如果正确率相同，则随机
                    // Equal rates swap on a coin flip, so questions with the same rate come out in
                    // a varying order between runs.
                    int s = (int) (Math.random() * 2);// 产生0或1的随机数
                    if (s == 0) {
                        rateIds.set(i, secString);
                        rateIds.set(j, firString);
                    }
                }
            }
        }
        //取数组中前QuestionLength条数据
        for (int i = 0; i < QuestionLength; i++) {
            String str = (String) rateIds.get(i);
            // Splitting on "-" takes the id as the second piece; the rate itself never has a minus
            // sign because it is never negative.
            String[] strings = str.split("-");
            nameids = nameids + strings[1] + ",";
        }
        return nameids;
    }

    /**
     * The caller passes the province id; pageSize 9999 asks for the whole list in one page.
     */
    private void getCityData(String id, HttpUtil.GetTaskCallBack back) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("provinceId", id);
        map.put("pageSize", "9999");
        Log.e("测试", "StartTestFragment-Regions/regions获取省份");
        RequestObject request = new RequestObject(getActivity(), "http://api.exam-app.example:8080/api/Regions/regions", map, false);
        HttpUtil.getInstance(getActivity()).doGet(request, "正在获取数据，请稍后...", true, back);
    }

    /**
     * 选择城市（省份）
     */
    private void showcityPop() {
        // The pop-up receives the current prostr, pid and cid so it can show the current choice.
        CityPopBottom pop = new CityPopBottom(getActivity(), cityData, prostr, pid, cid);
        pop.setListener(new CityPopBottom.PopSelectListener() {
            @Override
            public void onItemClick(String pstr, String pId, String id, String str) {
                // A new region makes the old subject and education picks invalid, so they are
                // cleared and xueData is dropped so the subject list is fetched again for the new
                // region.
                prostr = pstr;
                citystr = str;
                city_txt.setText(str);
                cid = id;
                StartTestFragment.this.pid = pId;
                subject_txt.setText("");
                // sid is cleared and then set to "0", so it ends as "0", the same value
                // showEducaionPop uses when education is chosen.
                sid = "";
                type = 2;
                ed_txt.setText("");
                sid = "0";
                spid = "";
                xueData = null;
                // Chains straight into loading the new region's education list, which also picks
                // its first entry.
                reEducationData();
            }
        });
        pop.showAtLocation(city_txt, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 更新综合教育或学科数据
     */
    private void reEducationData() {
        // Shows the shared dialog; every branch of the callback below either dismisses it or hands
        // off to editSubject, whose own callbacks dismiss it.
        if (dialog != null) {
            dialog.setMessage("正在获取数据，请稍后...");
            dialog.show();
        }
        getEducationData(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean j = JsonBaseBean.getJsonbase(callBackStr);
                LogUtil.t("/*获取教育综合*/：" + callBackStr);
                if (j.getRet() == 0) {
                    eData = j;
                    JSONArray jsonArray = eData.getJsonData().optJSONArray("data");
                    // An empty or missing "data" array means the region has no education category;
                    // eid becomes "0" and the title falls back to citystr alone.
                    if (jsonArray == null || jsonArray.length() == 0) {
                        dialog.dismiss();
                        eid = "0";
                        selectStr = "无综合教育";
                        subject_txt.setText("无综合教育");
                        titleTxt.setText(citystr);

                    } else {
                        // With no user choice, the first education entry is selected by default.
                        JSONObject obj = jsonArray.optJSONObject(0);
                        eid = obj.optString("Id");
                        String edstr = obj.optString("name");
                        subject_txt.setText(edstr);
                        selectStr = edstr;
                        titleTxt.setText(citystr + "-" + edstr);
                        // Logged-in users have the selection saved on the server; anyone else has
                        // it written to local storage.
                        if (UserInfoUtil.getLoginStatus(getActivity())) {
                            editSubject();
                        } else {
                            dialog.dismiss();
                            // The parseInt calls need numeric pid, cid and eid; an empty or
                            // non-numeric id throws.
                            UserInfoUtil.saveProvinceId(getActivity(), Integer.parseInt(pid));
                            UserInfoUtil.saveCityId(getActivity(), Integer.parseInt(cid));
                            UserInfoUtil.saveProvinceName(getActivity(), prostr);
                            // Drops the first two characters of citystr, on the assumption that it
                            // starts with a two-character province prefix, as setTitleTxtStr
                            // builds it.
                            UserInfoUtil.saveCityName(getActivity(), citystr.substring(2, citystr.length()));
                            UserInfoUtil.saveEducationId(getActivity(), Integer.parseInt(eid));
                            UserInfoUtil.saveSubjectId(getActivity(), 0);
                            UserInfoUtil.saveEducation(getActivity(), selectStr);
                            UserInfoUtil.saveSubject(getActivity(), "");
                        }
                    }
                } else {
                    dialog.dismiss();
                    MyToast.showToast(getActivity(), j.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                dialog.dismiss();
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * 以下是获取参数
     *
     * @param back
     */
    private void getSubjectData(HttpUtil.GetTaskCallBack back) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("provinceId", pid);
        map.put("cityId", cid);
        map.put("parent", "0");
        Log.e("测试", "StartTestFragment-Subject/subject获取科目");
        RequestObject request = new RequestObject(getActivity(), "http://api.exam-app.example:8080/api/Subject/subject", map, false);
        HttpUtil.getInstance(getActivity()).doGet(request, "正在获取数据，请稍后...", true, back);
    }

    private void showSubjectPop() {
        // Set before the pop-up opens, so type becomes 1 even if the user closes it without
        // picking.
        type = 1;
        SubjectPop pop = new SubjectPop(getActivity(), xueData, spid, sid, pid, cid);
        pop.setListener(new SubjectPop.PopSelectListener() {
            @Override
            public void onItemClick(int position, String parentId, String id, String str) {

                subject_txt.setText("");
                // Choosing a subject resets the education side: eid becomes "0" and its label is
                // cleared, the reverse of showEducaionPop.
                eid = "0";
                spid = parentId;
                sid = id;
                ed_txt.setText(str);
                selectStr = str;
                titleTxt.setText(prostr + "-" + str);
                if (UserInfoUtil.getLoginStatus(getActivity())) {
                    editSubject();
                } else {
                    LogUtil.t("报考科目：" + id + "," + str);
                    // The subject id from the pop-up must be numeric for parseInt; education id 0
                    // and an empty name mark education mode as off in local storage.
                    UserInfoUtil.saveSubjectId(getActivity(), Integer.parseInt(id));
                    UserInfoUtil.saveSubject(getActivity(), str);
                    UserInfoUtil.saveEducationId(getActivity(), 0);
                    UserInfoUtil.saveEducation(getActivity(), "");
                }
            }
        });
        pop.showAtLocation(ed_txt, Gravity.BOTTOM, 0, 0);
    }

    private void getEducationData(HttpUtil.GetTaskCallBack back) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("provinceId", pid);
        map.put("cityId", cid);
        Log.e("测试", "StartTestFragment-Education/education获取地区");
        RequestObject request = new RequestObject(getActivity(), "http://api.exam-app.example:8080/api/Education/education", map, false);
        HttpUtil.getInstance(getActivity()).doGet(request, "正在获取数据，请稍后...", false, back);
    }

    private void showEducaionPop() {
        type = 2;
        // Passes the current eid so the pop-up can show the current choice.
        EducationPop pop = new EducationPop(getActivity(), eData, -1, eid);
        pop.setListener(new EducationPop.PopSelectListener() {
            @Override
            public void onItemClick(int position, String id, String str) {
                ed_txt.setText("");
                // Choosing education sets sid to "0" and clears spid and the subject label,
                // matching what showcityPop leaves behind.
                sid = "0";
                spid = "";
                eid = id;
                selectStr = str;
                subject_txt.setText(str);
                titleTxt.setText(prostr + "-" + str);
                if (UserInfoUtil.getLoginStatus(getActivity())) {
                    editSubject();
                } else {
                    LogUtil.t("综合教育：" + id + "," + str);
                    UserInfoUtil.saveSubjectId(getActivity(), 0);
                    UserInfoUtil.saveSubject(getActivity(), "");
                    UserInfoUtil.saveEducationId(getActivity(), Integer.parseInt(id));
                    UserInfoUtil.saveEducation(getActivity(), str);
                }
            }
        });
        pop.showAtLocation(subject_txt, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 编辑，修改报考信息
     */
    private void editSubject() {
        if (dialog != null) {
            dialog.setMessage("正在修改报考信息，请稍后...");
            dialog.show();
        }
        // Starts from the common request parameters from RequestObject and adds the four selection
        // ids; sid and eid are "0" on whichever side is not chosen.
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("provinceId", pid);
        params.put("cityId", cid);
        params.put("subjectId", sid);
        params.put("educationId", eid);
        Log.e("测试", "Users/edit修改报考信息: " + pid + "," + cid + "," + sid + "," + eid);
        RequestObject request = new RequestObject(getActivity(), "http://api.exam-app.example:8080/api/Users/edit", params);
        HttpUtil.getInstance(getActivity()).doPost(request, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试", "Users/edit修改报考信息: " + callBackStr);
                JsonBaseBean data = JsonBaseBean.getJsonbase(callBackStr);
                // ret 0 goes on to getMember, which dismisses the dialog; ret 2 means the login
                // has expired, so the stored profile and selection data are wiped.
                if (data.getRet() == 0) {
                    getMember();
                } else if (data.getRet() == 2) {//登录状态过时，需要重新登录接口
                    dialog.dismiss();
                    MyToast.showToast(getActivity(), data.getMsg());
                    SessionUtils.clearData(getActivity(), "infoData");
                    SessionUtils.cleanSelectData(getActivity());
                } else {
                    dialog.dismiss();
                    MyToast.showToast(getActivity(), data.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                dialog.dismiss();
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * 获取个人信息数据
     */
    private void getMember() {
        // Sent with no extra parameters; a successful reply replaces the stored "infoData" profile
        // and the saved login info so they hold the new selection.
        RequestObject request = new RequestObject(getActivity(), "http://api.exam-app.example:8080/api/Users/personal", null);
        HttpUtil.getInstance(getActivity()).doGet(request, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                // Dismissed at once on every reply, before the ret check; the second dismiss in
                // the error branch does no harm.
                dialog.dismiss();
                Log.e("测试", "Users/personal获取个人资料" + callBackStr);
                JsonBaseBean j = JsonBaseBean.getJsonbase(callBackStr);
                if (j.getRet() == 0) {
                    SessionUtils.storeData(getActivity(), "infoData", j.getJsonData().toString());
                    LoginUilt.saveLoginInfo(getActivity(), j);
                } else {
                    dialog.dismiss();
                    MyToast.showToast(getActivity(), j.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                dialog.dismiss();
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }
}
