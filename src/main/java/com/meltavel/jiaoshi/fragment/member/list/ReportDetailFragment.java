/*
 * Shows one learning report. The header (name, phone, region and subject) is filled synchronously
 * at view creation from the profile that InfoFragment caches under "infoData". The scores and
 * timings are fetched by the report id in the host intent's "id" extra when the base class asks
 * for data. They are drawn through paddingData only if loadingContent() returns true.
 */
package com.meltavel.jiaoshi.fragment.member.list;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.view.RoundProgressBar;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportDetailFragment extends LoadingFragment {
    public ReportDetailFragment() {
        super(false);
    }

    View root;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_report_detail,
                container, false);
        // This is the raw profile response cached by InfoFragment. If it is empty, the header
        // views keep their layout defaults.
        String info = SessionUtils.extractData(getActivity(),
                "infoData");
        if (!StringUtil.isEmpty(info)) {
            JsonBaseBean bean = JsonBaseBean.getJsonbase(info);
            // The cached string has the same shape as the live profile response, with the fields
            // under the "data" object.
            JSONObject jsonObject = bean.getJsonData().optJSONObject("data");
            ((TextView) root.findViewById(R.id.report_detail_name)).setText("姓名：" + jsonObject.optString("name"));
            ((TextView) root.findViewById(R.id.report_detail_phone)).setText("手机：" + jsonObject.optString("mobilePhone"));
            ((TextView) root.findViewById(R.id.report_detail_city)).setText(jsonObject.optString("city") + jsonObject.optString("subject") + jsonObject.optString("education"));

        }

        return root;
    }


    private void paddingData(JsonBaseBean bean) {
        // Here "data" is an array and only its first element is shown. A missing or empty array
        // leaves every report view unchanged.
        JSONArray jsonArray = bean.getJsonData().optJSONArray("data");
        if (jsonArray != null && jsonArray.length() != 0) {
            // Score fields are suffixed 分 (points) and time fields 秒 (seconds). answerRate is read
            // as an int and sets the round progress bar.
            JSONObject obj = jsonArray.optJSONObject(0);
            ((TextView) root.findViewById(R.id.test_finish_txt)).setText(obj.optString("title"));
            ((TextView) root.findViewById(R.id.test_finish_yesscore)).setText(obj.optString("yesFraction") + "分");
            ((TextView) root.findViewById(R.id.test_finish_score)).setText(obj.optString("totalFraction") + "分");
            ((TextView) root.findViewById(R.id.test_finish_a_score)).setText(obj.optString("averageFraction") + "分");
            ((TextView) root.findViewById(R.id.test_finish_alltime)).setText(obj.optString("countryTime") + "秒");
            ((TextView) root.findViewById(R.id.test_finish_a_time)).setText(obj.optString("averageTime") + "秒");
            ((RoundProgressBar) root.findViewById(R.id.roundProgressBar2)).setProgress(obj.optInt("answerRate"));
        }

    }
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        getData();
    }
    private void getData() {
        // The request starts from the map returned by getParamsMap and adds the report id from the
        // host intent.
        Map<String, String> map = RequestObject.getParamsMap(getActivity());
        map.put("id", getActivity().getIntent().getStringExtra("id"));
        RequestObject requestObject = new RequestObject(getActivity(), "http://www.app-host.example:8080/api/LearnReport/learnReport", map);
        HttpUtil.getInstance(getActivity()).doGet(requestObject, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试", "LearnReport/learnReport获取学习报告详情: " + callBackStr);
                JsonBaseBean bean = JsonBaseBean.getJsonbase(callBackStr);
                if (bean.getRet() == 0) {
                    if (loadingContent()) {
                        paddingData(bean);
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }
}
