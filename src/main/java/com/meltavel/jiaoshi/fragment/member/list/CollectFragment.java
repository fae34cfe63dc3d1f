/*
 * Shows how many items the user has collected in three groups and links each group to its own
 * list. getData fetches the summary once, when the view is created. On a ret of 0 it stores the
 * summary in mData before calling loadingContent(). onLoadingCreateView then reads the "data"
 * object of mData to fill the three counts and to wire up the three rows. Each row opens
 * DetailActivity with a title and a fragment_index, and the question row also passes the collected
 * question ids.
 */
package com.meltavel.jiaoshi.fragment.member.list;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import org.json.JSONObject;

public class CollectFragment extends LoadingFragment {

    public CollectFragment() {
        super(false);
    }

    /**
     * Summary reply, set in the callback in getData and read by onLoadingCreateView, so it must be
     * filled before that view is built.
     */
    JsonBaseBean mData;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =inflater.inflate(R.layout.fragment_collect, container, false);
        // The counts are shown as strings; optString gives empty text when a key is absent.
        JSONObject object = mData.getJsonData().optJSONObject("data");
        ((TextView)root.findViewById(R.id.collect_txt1)).setText(object.optString("consultationNum"));
        ((TextView)root.findViewById(R.id.collect_txt2)).setText(object.optString("questionsNum"));
        ((TextView)root.findViewById(R.id.collect_txt3)).setText(object.optString("learnReportNum"));

        // Collected news row: opens DetailActivity with only a title and fragment_index 16.
        root.findViewById(R.id.collect_item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "收藏的资讯");
                intent.putExtra("fragment_index", 16);
                startActivity(intent);
            }
        });
        // Read once when the view is built and kept final for the listener, so a tap uses the ids
        // from this load.
        final String questionsIds=object.optString("questionsIds");
        root.findViewById(R.id.collect_item2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the id string is empty, a tap does nothing; otherwise the ids go along as
                // "str" together with type 1.
                if (!StringUtil.isEmpty(questionsIds)){
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", 25);
                    intent.putExtra("title", "收藏的题目");
                    intent.putExtra("str", questionsIds);
                    intent.putExtra("type",1);
                    startActivity(intent);
                }

            }
        });
        // Collected study reports row: a title and fragment_index 18, with no ids.
        root.findViewById(R.id.collect_item3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "收藏的学习报告");
                intent.putExtra("fragment_index", 18);
                startActivity(intent);
            }
        });
        return root;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        getData();
    }

    private void getData(){
        // Sent as a GET with no parameter map, unlike the paged lists, which POST.
        RequestObject request = new RequestObject(getActivity(),
                "http://www.api-server.example:8080/api/Users/myCollection", null);
        HttpUtil.getInstance(getActivity()).doGet(request, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试", "Users/myCollection收藏: "+callBackStr );
                JsonBaseBean jsonbase = JsonBaseBean.getJsonbase(callBackStr);
                if (jsonbase.getRet()==0) {
                    mData=jsonbase;
                    // The body is empty because the data is only stored here; the counts are set
                    // when the view is inflated.
                    if (loadingContent()){

                    }
                } else {
                    // A non-zero ret shows the server's msg and leaves mData unset.
                    ToastUtil.toast2_bottom(getActivity(), jsonbase.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

}
