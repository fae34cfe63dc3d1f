/*
 * Shows the signed-in user's learning reports as a paged list. Pages of 10 rows are fetched from
 * the LearnReport/learnReportList endpoint, and every loaded row lives in the "data" array of
 * mDatas. JsonListAdapter calls back into getCount and OnPaddingItemData, and both read that
 * array. The first page loads when the view is created. Reaching the last row appends the next
 * page, and pulling down reloads page 1 and replaces mDatas. Tapping a row opens DetailActivity
 * for that report's Id.
 */
package com.meltavel.jiaoshi.fragment.member.list;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.DateUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.view.RoundProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectReportListFragment extends TabListFragment implements JsonListAdapter.AdapterListener{
    /**
     * Created only in onPaddingListData, and more and refresh call notifyDataSetChanged on it, so
     * they rely on the first load having built the list.
     */
    JsonListAdapter adapter;
    /**
     * Last successful response; its "data" array is the backing store that getCount and
     * OnPaddingItemData read, and more appends into it in place.
     */
    JsonBaseBean mDatas;
    /**
     * Page last requested; more raises it before the request and lowers it again on failure, so
     * after page 3 loads, a failed page 4 leaves it at 3.
     */
    int page = 1;
    public CollectReportListFragment() {
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试","LearnReport/learnReportList获取学习报告: " +callBackStr);
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                // A ret of 0 means success; any other value shows the server's msg and keeps the
                // list unbuilt.
                if(datas.getRet()==0){
                    mDatas = datas;
                    // The list is built only when loadingContent() returns true.
                    if(loadingContent()){
                        paddingListData();
                    }
                }else{
                    ToastUtil.toast2_bottom(getActivity(),datas.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * Shared by the first load, more and refresh, so they differ only in how each treats the
     * response; the query always asks for 10 rows of the current page.
     */
    private void requestList(HttpUtil.GetTaskCallBack callBack) {
        Map<String,String> data = new HashMap<>();
        data.put("pageSize","10");
        data.put("pageNum",page+"");
        RequestObject ro = new RequestObject(getActivity(),"http://www.exam-app.example:8080/api/LearnReport/learnReportList",data);
        HttpUtil.getInstance(getActivity()).doGet(ro,"",false,callBack);
    }
    /**加载更多
     * 代表下一页
     * */
    private void more(){
        page++;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean jsonBaseBean = JsonBaseBean.getJsonbase(callBackStr);
                // Ends the loading indicator before the result is checked, so it stops on both
                // success and error codes.
                refreshOver();
                if(jsonBaseBean.getRet()==0){
                    JSONArray array = jsonBaseBean.getJsonData().optJSONArray("data");
                    // Appends the new page's rows to the array the adapter already reads, e.g. 10
                    // loaded rows plus 10 new ones give 20.
                    JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"),array);
                    adapter.notifyDataSetChanged();
                }else{
                    // Rolls back so the next scroll to the bottom asks for the same page again.
                    page--;
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                refreshOver();
                page--;
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**刷新
     * 页面清零
     * */
    private void refresh(){
        // Old rows stay on screen until a successful reply replaces mDatas; on failure the
        // previous rows remain while page is already 1.
        page = 1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean jsonBaseBean = JsonBaseBean.getJsonbase(callBackStr);
                refreshOver();
                if(jsonBaseBean.getRet()==0){
                    // Swapping the field is enough, because getCount and OnPaddingItemData read
                    // mDatas, not the bean given to the adapter.
                    mDatas = jsonBaseBean;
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
    protected void onListLastItemVisible(ListView listView) {
        super.onListLastItemVisible(listView);
        more();
    }

    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        super.onListPullDownToRefresh(listView);
        refresh();
    }


    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);

        adapter = new JsonListAdapter(getActivity(),mDatas, this);
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {
        // Reads the row from mDatas at pos rather than from the jsonBean argument.
        final JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(pos);
        holder.title.setText(object.optString("title"));
        // createTime is passed to DateUtil as a UNIX timestamp.
        holder.time.setText("时间："+ DateUtil.getDateTimeStrByUNIX(object.optLong("createTime")));
        ((RoundProgressBar)holder.view).setProgress(object.optInt("answerRate"));
        // The listener is set on every bind so a reused row opens the item it currently shows,
        // captured in object.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),DetailActivity.class);
                intent.putExtra("title","学习报告详情");
                intent.putExtra("fragment_index", 44);
                // The key is "Id" with a capital I, as the server returns it.
                intent.putExtra("id",object.optString("Id"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.title = (TextView)root.findViewById(R.id.report_title);
        holder.time = (TextView)root.findViewById(R.id.report_time);
        holder.view = root.findViewById(R.id.report_bar);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_collect_report;
    }

    @Override
    public int getCount() {
        // Assumes mDatas holds a "data" array, since its length is read directly.
        return mDatas.getJsonData().optJSONArray("data").length();
    }
}
