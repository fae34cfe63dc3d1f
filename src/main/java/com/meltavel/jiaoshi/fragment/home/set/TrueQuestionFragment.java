/*
 * Shows a paged list of past exam papers for the current province, fetched from the server, and
 * opens a chosen paper in DetailActivity in free-practice or timed mode. onCreateViewRequestData
 * loads page 1 into mDatas and lets the TabListFragment base fill the list. Pulling down calls
 * refresh and reaching the last row calls more, and both go through requestList, which sends the
 * shared page and provinceId fields. refresh replaces mDatas, while more appends the next page's
 * data array into it. Rows and the row count read the mDatas field directly, so either change
 * shows after notifyDataSetChanged.
 */
package com.meltavel.jiaoshi.fragment.home.set;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.bean.QuestionBean;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obvito.lian.com.dialoglibrary.MyAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrueQuestionFragment extends TabListFragment implements JsonListAdapter.AdapterListener {
    View topLayout;
    JsonListAdapter adapter;
    JsonBaseBean mDatas;
    /**
     * One-based page number sent as pageNum. more increments it before requesting and rolls it
     * back on error or failure, and refresh resets it to 1.
     */
    int page = 1;
    /**
     * Sent with every request. It starts empty, is set from UserInfoUtil on the first load and
     * changes through setProvinceId.
     */
    String provinceId = "";
    String cityId = "";
    String educationId = "";
    String subjectId = "";

    public TrueQuestionFragment() {
        super(false);
    }


    /**
     * Re-requests page 1 only when the id really changes, so setting the same province twice makes
     * no network call.
     */
    public void setProvinceId(String pid) {
        if (!provinceId.equals(pid)) {
            provinceId = pid;
            refresh();
        }
    }
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // Appending "" turns the value returned by getProvinceId into the string that the request
        // map needs.
        provinceId = UserInfoUtil.getProvinceId(getActivity())+"";
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试","TrueQuestionFragment-Questions/questionsTypeChapterPointList获取真题列表："+callBackStr);
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                // ret 0 means success. Only then is the first page kept, and paddingListData runs
                // only when the base class's loadingContent returns true.
                if (datas.getRet() == 0) {
                    mDatas = datas;
                    if (loadingContent())
                        paddingListData();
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

    private void requestList(HttpUtil.GetTaskCallBack back) {
        Map<String, String> param = new HashMap<>();
        // Fixed page size of 10 with the current page number. For example, the third scroll to the
        // bottom after the first load sends pageNum 4.
        param.put("pageSize", "10");
        param.put("pageNum", page + "");
        param.put("type", "2");
        param.put("provinceId",provinceId);
        RequestObject object = new RequestObject(getActivity(), "http://www.sample-host.example:8080/api/Questions/questionsTypeChapterPointList", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, back);
    }

    private void more() {
        // Incremented before sending so the request asks for the next page. The callbacks undo
        // this if that page did not arrive.
        page++;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试","TrueQuestionFragment-more-Questions/questionsTypeChapterPointList："+callBackStr);
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                // refreshOver ends the base class's loading state before the result is checked, so
                // it runs on success and on error alike.
                refreshOver();
                if (datas.getRet() == 0) {
                    JSONArray array = datas.getJsonData().optJSONArray("data");
                    // Appends the new page's entries into the data array held by mDatas, so
                    // existing rows keep their positions and getCount grows by the page length,
                    // for example from 10 to 20.
                    JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"), array);
                    adapter.notifyDataSetChanged();
                } else {
                    // On a server error, step back so that the next scroll asks for the same page
                    // again.
                    page--;
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                // the page was not loaded, so request it again next time
                refreshOver();
                page--;
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }


    private void refresh() {
        // Reset before the request so that pull-to-refresh and province changes start from page 1.
        page=1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试","TrueQuestionFragment-refresh-Questions/questionsTypeChapterPointList："+callBackStr);
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                refreshOver();
                if (datas.getRet() == 0) {
                    mDatas = datas;
                    // Passes the new first page's row count to the base class's choiceSwitch
                    // before the list is redrawn.
                    choiceSwitch(mDatas.getJsonData().optJSONArray("data").length());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                refreshOver();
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
        // Each time the last row becomes visible, the next page is requested.
        more();
    }
    // comma-separated ids of the locally stored questions for this paper
    private String getIds(String city) {
        String ids = "";
        // The name passed in as city is the lookup key. Each qid is followed by a comma, so
        // questions 5 and 9 give "5,9,", and a null or empty result gives an empty string.
        SqlDatabse databse = new SqlDatabse(getActivity());
        List<QuestionBean> list = databse.getQuestionsByCity(city);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ids+=list.get(i).getQid()+",";
            }
        }
        return ids;
    }
    /**
     * Both dialog buttons launch DetailActivity with the same extras; only the timed option adds
     * isTimerType 1. Cancel just closes the dialog.
     */
    private void onItemClick(String name){
        new MyAlertDialog(getActivity())
                .builder()
                .setTitle("提示")
                .setMsg("请选择做题模式：\n模拟考试：在规定时间完成答卷。\n自由练习：不限制时间可以仔细研究")
                .addItemBtn("自由练习", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String ids=getIds(name);
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index", 25);
                        intent.putExtra("title", name);
                        intent.putExtra("str", ids);
                        intent.putExtra("type",4);
                        startActivity(intent);
                    }
                })
                .addItemBtn("模拟考试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String ids=getIds(name);
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index", 25);
                        intent.putExtra("title", name);
                        intent.putExtra("str", ids);
                        intent.putExtra("type",4);
                        intent.putExtra("isTimerType",1);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消",null).show();
    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        topLayout = LayoutInflater.from(getActivity()).inflate(R.layout.notice_top, null).findViewById(R.id.notice_top_layout);
        // The adapter is created when the base class fills the list after the first successful
        // load. Later, refresh and more only notify it.
        adapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setBackgroundResource(R.color.bg);
        listView.setAdapter(adapter);
    }

    @Override
    public void OnPaddingItemData(final JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {
        // The row is read from the mDatas field rather than from the jsonBean argument, so rows
        // follow the current data after refresh swaps mDatas.
        JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(pos);
        final String name = object.optString("name");
        holder.title.setText(name);
        int makeTime = object.optInt("makeTime");
        int makeNum = object.optInt("makeNum");
        double makeFraction = object.optDouble("makeFraction");
        // makeTime is split by /60 and %60 into minutes and seconds, so 125 shows as 2分5秒.
        holder.time.setText(makeTime / 60 + "分" + makeTime % 60 + "秒");
        // With no attempts, 0分 is shown directly instead of dividing by zero.
        if (makeNum==0){
            holder.content.setText("0分");
        }else {
            // average score over all attempts
            double average = makeFraction / makeNum;
            // Shown with one decimal place, so makeFraction 170 over makeNum 2 shows 85.0分.
            holder.content.setText(String.format("%.1f", average)+"分");
        }
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The paper name serves both as the launched screen's title and as the key for the
                // local question lookup.
                onItemClick(name);
            }
        });
    }


    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        // title shows the paper name, time shows the formatted makeTime, and content shows the
        // average score.
        holder.title = (TextView) root.findViewById(R.id.item_true_title);
        holder.time = (TextView) root.findViewById(R.id.item_true_date);
        holder.content = (TextView) root.findViewById(R.id.item_true_city);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_true_question;
    }

    @Override
    public int getCount() {
        // The count comes straight from mDatas, so it reflects pages appended by more and
        // replacements made by refresh.
        return mDatas.getJsonData().optJSONArray("data").length();
    }
}
