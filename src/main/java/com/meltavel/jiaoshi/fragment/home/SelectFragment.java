/*
 * Lets the user pick an exam region, then either a subject or an education category, posts that
 * choice to the server and then refreshes the stored profile. The selection lives in string fields
 * seeded from UserInfoUtil when the view is built; each picker's option list is fetched on the
 * first click, kept in cityData, subjectData or educationData, and reused after that. Picking a
 * region clears both other choices and quietly refetches both lists for the new region. Subject
 * and education exclude each other: picking one sets the other's id to "0". Confirming runs
 * Users/edit, then Users/personal, and on success finishes the activity with RESULT_OK.
 */
package com.meltavel.jiaoshi.fragment.home;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.LoginUilt;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;
import com.meltavel.jiaoshi.pop.CityPopBottom;
import com.meltavel.jiaoshi.pop.EducationPop;
import com.meltavel.jiaoshi.pop.SubjectPop;
import com.meltavel.jiaoshi.sqlLite.HttpCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Selection screen built on LoadingFragment; all work happens in onLoadingCreateView and the
 * handlers it registers, so nothing here runs before the view is inflated.
 */
public class SelectFragment extends LoadingFragment {
    /**
     * A single progress dialog shared by the three list fetches and the save chain, so its message
     * is overwritten before each show.
     */
    private ProgressDialog dialog;
    private TextView cityTv, subjectTv, educationTv;
    /**
     * Ids are kept as strings because they go straight into request parameter maps; "" marks a
     * choice cleared by a region change, and "0" marks the side cleared by the other picker.
     */
    private String provinceId, provinceStr, cityId, cityStr, subjectId, subjectParentId, subjectStr, educationId, educationStr;

    /**
     * Passes true to LoadingFragment; this class does nothing else on construction.
     */
    public SelectFragment(){
        super(true);
    }


    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // The dialog is created here rather than in a field initializer because it needs the
        // attached activity from getActivity().
        View root = inflater.inflate(R.layout.fragment_selectk, container, false);
        dialog = new ProgressDialog(getActivity());
        // Region picker: the list is fetched once with provinceId "0" and cached only when ret is
        // 0, so a failed or rejected fetch leaves cityData null and the next click retries.
        root.findViewById(R.id.info_layout_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cityData == null) {
                    if (dialog != null) {
                        dialog.setMessage("正在获取数据，请稍后...");
                        dialog.show();
                    }
                    /*获取Regions/regions获取城市*/
                    getCityData("0", new HttpUtil.GetTaskCallBack() {
                        @Override
                        public void onTaskPostExecute(String callBackStr) {
                            // Dismiss before parsing so the dialog never stays up, whether the
                            // response succeeds or is rejected.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Log.e("测试", "Regions/regions获取城市: " + callBackStr);
                            JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                            // Only ret 0 counts as success; any other value shows the server's msg
                            // and keeps the cache empty.
                            if (datas.getRet() == 0) {
                                cityData = datas;
                                showcityPop();
                            } else {
                                MyToast.showToast(getActivity(), datas.getMsg());
                            }
                        }

                        @Override
                        public void onTaskPostExecuteFailure(String callBackStr) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            MyToast.showToast(getActivity(), CommonData.NONETHINT);
                        }
                    });

                } else {
                    showcityPop();
                }
            }
        });
        // The info_layout_ed row opens the subject picker; it is refused until both province and
        // city ids are non-empty, because the subject request sends them.
        root.findViewById(R.id.info_layout_ed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtil.isEmpty(provinceId) || StringUtil.isEmpty(cityId)) {
                    MyToast.showToast(getActivity(), "请先选择地区");
                    return;
                }
                // After a region change, showcityPop has already refetched subjectData in the
                // background, so this fetch path runs only if no list has ever been cached.
                if (subjectData == null) {

                    if (dialog != null) {
                        dialog.setMessage("正在获取数据，请稍后...");
                        dialog.show();
                    }
                    /*获取Subject/subject获取科目*/
                    getSubjectData(new HttpUtil.GetTaskCallBack() {
                        @Override
                        public void onTaskPostExecute(String callBackStr) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Log.e("测试", "Subject/subject获取科目: " + callBackStr);
                            JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                            if (datas.getRet() == 0) {
                                subjectData = datas;
                                showSubjectPop();
                            } else {
                                MyToast.showToast(getActivity(), datas.getMsg());
                            }
                        }

                        @Override
                        public void onTaskPostExecuteFailure(String callBackStr) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            MyToast.showToast(getActivity(), CommonData.NONETHINT);
                        }
                    });
                } else {
                    showSubjectPop();
                }

            }
        });
        // The info_layout_subject row opens the education picker, with the same region guard,
        // since getEducationData also sends provinceId and cityId.
        root.findViewById(R.id.info_layout_subject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtil.isEmpty(provinceId) || StringUtil.isEmpty(cityId)) {
                    MyToast.showToast(getActivity(), "请先选择地区");
                    return;
                }
                if (educationData == null) {

                    if (dialog != null) {
                        dialog.setMessage("正在获取数据，请稍后...");
                        dialog.show();
                    }
                    /*获取Education/education获取综合*/
                    getEducationData(new HttpUtil.GetTaskCallBack() {
                        @Override
                        public void onTaskPostExecute(String callBackStr) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Log.e("测试", "Education/education获取教育综合: " + callBackStr);
                            JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                            if (datas.getRet() == 0) {
                                educationData = datas;
                                showEducaionPop();
                            } else {
                                MyToast.showToast(getActivity(), datas.getMsg());
                            }
                        }

                        @Override
                        public void onTaskPostExecuteFailure(String callBackStr) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            MyToast.showToast(getActivity(), CommonData.NONETHINT);
                        }
                    });
                } else {
                    showEducaionPop();
                }

            }
        });
        cityTv = (TextView) root.findViewById(R.id.info_city);
        subjectTv = (TextView) root.findViewById(R.id.info_subject);
        educationTv = (TextView) root.findViewById(R.id.info_education);

        // Prefixing "" turns each stored value into a string, so these ids are never null even
        // when nothing was saved before.
        provinceId = "" + UserInfoUtil.getProvinceId(getActivity());
        provinceStr = UserInfoUtil.getProvinceName(getActivity());
        cityId = "" + UserInfoUtil.getCityId(getActivity());
        cityStr = UserInfoUtil.getCityName(getActivity());
        subjectId = "" + UserInfoUtil.getSubjectId(getActivity());
        subjectStr = UserInfoUtil.getSubject(getActivity());
        educationId = "" + UserInfoUtil.getEducationId(getActivity());
        educationStr = UserInfoUtil.getEducation(getActivity());
        // Province and city names are joined with no separator; a later region pick replaces this
        // with the picker's own label.
        cityTv.setText(provinceStr + cityStr);
        subjectTv.setText(subjectStr);
        educationTv.setText(educationStr);
        // The save is blocked only when both ids are ""; that state arises only right after a
        // region pick, because the seeded values and both pickers always leave at least one id
        // non-empty (for example, a subject pick leaves educationId "0").
        root.findViewById(R.id.main_test_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subjectId.equals("") && educationId.equals("")) {
                    MyToast.showToast(getActivity(), "请选择报考类型");
                } else {
                    editSubject();
                }
            }
        });
        // Leaves without saving and without setting a result, so the caller receives its default
        // result.
        root.findViewById(R.id.main_test_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        return root;
    }

    /**
     * Cached option lists, null until a ret 0 response arrives; they are written by the click
     * handlers and by the background refetch in showcityPop.
     */
    private JsonBaseBean cityData, subjectData, educationData;

    /*获取城市*/
    private void getCityData(String provinceId, HttpUtil.GetTaskCallBack back) {
        Map<String, String> param = new HashMap<>();
        // The argument shadows the provinceId field, so the region list request uses the caller's
        // value ("0" from the click handler), not the current selection.
        param.put("provinceId", provinceId);
        // Asks for up to 9999 entries so the whole list arrives in one page.
        param.put("pageSize", "9999");
        RequestObject object = new RequestObject(getActivity(), "http://www.exam-service.example:8080/api/Regions/regions", param);
        // List reads go through HttpCache.doGet, while the save and profile calls use HttpUtil
        // directly.
        HttpCache.getInstance(getActivity()).doGet(object, "正在获取数据，请稍后...", false, back);

    }

    private void showcityPop() {
        // The picker receives the current province name and ids along with the cached list, so it
        // is built fresh on every open.
        final CityPopBottom pop = new CityPopBottom(getActivity(), cityData, provinceStr, provinceId, cityId);
        pop.setListener(new CityPopBottom.PopSelectListener() {
            @Override
            public void onItemClick(String province, String pId, String id, String str) {
                // The label shows the picker's full string, but only the part after its first two
                // characters is kept as cityStr, which is what gets saved; a label shorter than
                // two characters would make substring throw.
                cityTv.setText(str);
                cityId = id;
                provinceId = pId;
                provinceStr = province;
                cityStr = str.substring(2, str.length());
                // Both choices are cleared because the subject and education lists depend on
                // region; setting the ids to "" makes the confirm guard refuse to save until a new
                // pick is made.
                subjectTv.setText("");
                educationTv.setText("");
                subjectParentId="";
                subjectId = "";
                educationId = "";
                Log.e("测试", "showcityPop存储: " + province + "，" + pId + "，" + id + "，" + str);
                // Refetch both lists for the new region without the dialog; the two replies may
                // arrive in either order, and a failed refetch leaves the previous list in its
                // cache field.
                getSubjectData(new HttpUtil.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(String callBackStr) {
                        Log.e("测试", "Subject/subject获取科目: " + callBackStr);
                        JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                        if (datas.getRet() == 0) {
                            subjectData = datas;
                        } else {
                            MyToast.showToast(getActivity(), datas.getMsg());
                        }
                    }

                    @Override
                    public void onTaskPostExecuteFailure(String callBackStr) {
                        MyToast.showToast(getActivity(), CommonData.NONETHINT);
                    }
                });

                getEducationData(new HttpUtil.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(String callBackStr) {
                        Log.e("测试", "Education/education获取教育综合: " + callBackStr);
                        JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                        if (datas.getRet() == 0) {
                            educationData = datas;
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
        });
        // Every picker is anchored to cityTv at the bottom with zero offset, whichever row opened
        // it.
        pop.showAtLocation(cityTv, Gravity.BOTTOM, 0, 0);
    }


    /*获取科目*/
    private void getSubjectData(HttpUtil.GetTaskCallBack back) {
        Map<String, String> param = new HashMap<>();
        // parent is always "0"; region comes from the current fields, so after a region pick this
        // reads the new ids set just before the call.
        param.put("parent", "0");
        param.put("provinceId", provinceId);
        param.put("cityId", cityId);
        RequestObject object = new RequestObject(getActivity(), "http://www.exam-service.example:8080/api/Subject/subject", param);
        HttpCache.getInstance(getActivity()).doGet(object, "正在获取数据，请稍后...", false, back);
    }

    /*获取教育*/
    private void getEducationData(HttpUtil.GetTaskCallBack back) {
        Map<String, String> param = new HashMap<>();
        param.put("provinceId", provinceId);
        param.put("cityId", cityId);
        // Same region parameters as the subject request, but with no parent key.
        RequestObject object = new RequestObject(getActivity(), "http://www.exam-service.example:8080/api/Education/education", param);
        HttpCache.getInstance(getActivity()).doGet(object, "正在获取数据，请稍后...", false, back);
    }

    private void showSubjectPop() {
        // Passes the current parent, subject and region so the picker is built around the existing
        // selection.
        final SubjectPop pop = new SubjectPop(getActivity(), subjectData, subjectParentId, subjectId, provinceId, cityId);
        pop.setListener(new SubjectPop.PopSelectListener() {
            @Override
            public void onItemClick(int pos, String parentId,String id, String str) {
                Log.e("测试", "onItemClick选择科目: " + pos + "," + parentId+","+id + "," + str);
                // The parent id is kept so the next opening of the picker receives it; it is sent
                // nowhere else.
                subjectParentId= parentId;
                subjectId = id;
                subjectStr = str;
                subjectTv.setText(str);
                // Choosing a subject resets education to "0" and clears its label, so only one of
                // the two is saved with a real id.
                educationId = 0 + "";
                educationStr = "";
                educationTv.setText("");
            }
        });
        pop.showAtLocation(cityTv, Gravity.BOTTOM, 0, 0);

    }
    private void showEducaionPop( ) {
        EducationPop pop = new EducationPop(getActivity(), educationData, -1, educationId);
        pop.setListener(new EducationPop.PopSelectListener() {
            @Override
            public void onItemClick(int pos, String id, String str) {
                Log.e("测试", "onItemClick选择教育综合: " + pos + ",," + id + "," + str);
                // The mirror of the subject handler: choosing education resets subjectId to "0"
                // and clears its label; subjectParentId is left as it was.
                subjectId = 0 + "";
                subjectStr = "";
                subjectTv.setText("");
                educationId = id;
                educationStr = str;
                educationTv.setText(str);

            }
        });
        pop.showAtLocation(cityTv, Gravity.BOTTOM, 0, 0);
    }

    private void editSubject() {
        // The dialog stays up through this request and, on success, through getMember, which
        // dismisses it.
        if (dialog != null) {
            dialog.setMessage("正在修改报考信息，请稍后...");
            dialog.show();
        }
        // Starts from the shared base parameters from getParamsMap and adds the four selection ids
        // on top of them.
        Map<String, String> param = RequestObject.getParamsMap(getActivity());
        param.put("provinceId", provinceId);
        param.put("cityId", cityId);
        param.put("subjectId", subjectId);
        param.put("educationId", educationId);
                                        Log.e("测试","Users/edit修改报考信息: "+provinceId+","+cityId+","+subjectId+","+educationId);
        RequestObject object = new RequestObject(getActivity(), "http://www.exam-service.example:8080/api/Users/edit", param);
        // An empty message string is passed here, as in getMember.
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                                        Log.e("测试","Users/edit修改报考信息: "+callBackStr);
                JsonBaseBean data = JsonBaseBean.getJsonbase(callBackStr);
                // On ret 0 the selection is written to local session storage before the profile is
                // reloaded, so the stored choice survives even if getMember fails.
                if (data.getRet() == 0) {
                    SessionUtils.storeSelectData(getActivity(), provinceId, provinceStr, cityId, cityStr, educationId, educationStr, subjectId, subjectStr);
                    getMember();
                } else if (data.getRet() == 2) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    MyToast.showToast(getActivity(),data.getMsg());
                    SessionUtils.clearData(getActivity(),"infoData");
                    SessionUtils.cleanSelectData(getActivity());

                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    MyToast.showToast(getActivity(), data.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * 获取个人资料
     */
    private void getMember() {
        // The profile request is sent with null parameters.
        RequestObject object = new RequestObject(getActivity(), "http://www.exam-service.example:8080/api/Users/personal", null);
        HttpUtil.getInstance(getActivity()).doGet(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e("测试", "Users/personal获取个人资料" + callBackStr);
                JsonBaseBean baseBean = JsonBaseBean.getJsonbase(callBackStr);
                // On success the profile JSON is stored under "infoData", the login info is
                // refreshed from the same response, and only then is the activity finished with
                // RESULT_OK.
                if (baseBean.getRet() == 0) {
                    SessionUtils.storeData(getActivity(), "infoData", baseBean.getJsonData().toString());
                    LoginUilt.saveLoginInfo(getActivity(), baseBean);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    MyToast.showToast(getActivity(), baseBean.getMsg());
                }
            }

            // A transport failure only dismisses the dialog and shows the network hint; the
            // selection saved by editSubject stays in session storage.
            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }
}
