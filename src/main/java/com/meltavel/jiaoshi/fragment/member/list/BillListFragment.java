/*
 * Shows the user's payment records as a paged list. The first page is fetched when the view is
 * created and kept in mDatas. A pull-down goes back to page 1 and replaces mDatas, while reaching
 * the last row fetches the next page and appends its "data" array into the one already held. Both
 * the row count and the row contents are read from mDatas through getCount and OnPaddingItemData,
 * so the adapter is created once in onPaddingListData and after that is only told to redraw.
 */
package com.meltavel.jiaoshi.fragment.member.list;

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
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 缴费列表
 */
public class BillListFragment extends TabListFragment implements JsonListAdapter.AdapterListener{

    /**
     * Created in onPaddingListData; more() and refresh() call notifyDataSetChanged on it, so they
     * rely on the first load having filled the list.
     */
    JsonListAdapter adapter;
    /**
     * 1-based page number sent as pageNum; more() raises it before the request and lowers it again
     * if that request does not succeed.
     */
    int page=1;
    /**
     * Server reply whose "data" array holds every loaded row; more() appends into it and refresh()
     * replaces it.
     */
    JsonBaseBean mDatas;

    public BillListFragment() {
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试", "UserFinance/userFinance使用明细: "+callBackStr );
                JsonBaseBean jsonbase = JsonBaseBean.getJsonbase(callBackStr);
                // A ret of 0 counts as success; any other value shows the server's msg and leaves
                // the list unfilled.
                if (jsonbase.getRet()==0) {
                    mDatas=jsonbase;
                    // The list is filled only when loadingContent() returns true.
                    if (loadingContent()){
                        paddingListData();
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), jsonbase.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    private void requestList(HttpUtil.GetTaskCallBack callBack){
        // Starts from the shared parameter map that RequestObject builds, then adds paging fields,
        // ten rows per page.
        Map<String, String> map = RequestObject.getParamsMap(getActivity());
        map.put("pageSize", "10");
        map.put("pageNum", page + "");
        RequestObject request = new RequestObject(getActivity(),
                "http://www.api-server.example:8080/api/UserFinance/userFinance", map);
        HttpUtil.getInstance(getActivity()).doPost(request, "", false, callBack);
    }

    private void more(){
        page++;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean jsonbase = JsonBaseBean.getJsonbase(callBackStr);
                // Called before the ret check, so it runs for every reply, whether good or bad.
                refreshOver();
                if (jsonbase.getRet()==0) {
                    JSONArray array = jsonbase.getJsonData().optJSONArray("data");
                    // Appends in place into the held array: a first page of 10 plus a second page
                    // of 10 gives 20 rows, without swapping mDatas.
                    JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"),array);
                    adapter.notifyDataSetChanged();
                } else {
                    // Restores the page number so the next scroll asks for the same page again,
                    // e.g. page 2 falls back to 1 and the retry sends 2 again.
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

    private void refresh(){
        page=1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean jsonbase = JsonBaseBean.getJsonbase(callBackStr);
                refreshOver();
                if (jsonbase.getRet()==0) {
                    // The whole reply is swapped in, so rows from later pages are dropped, since
                    // page is back at 1.
                    mDatas=jsonbase;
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
        adapter=new JsonListAdapter(getActivity(),mDatas,this);
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {
        // pos indexes the held "data" array directly, matching the length that getCount reports.
        JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(pos);
        // createTime is read as a long and formatted by DateUtil; a missing key reads as 0.
        holder.time.setText(DateUtil.getDateToString(object.optLong("createTime")));
        holder.title.setText(object.optString("note"));
        // The amount is shown as the raw string from the reply.
        holder.content.setText(object.optString("money"));
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.title=(TextView)root.findViewById(R.id.bill_title);
        holder.time=(TextView)root.findViewById(R.id.bill_time);
        holder.content=(TextView)root.findViewById(R.id.bill_money);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_bill;
    }

    @Override
    public int getCount() {
        // Length of the held "data" array, that is, all rows loaded over every page so far.
        return mDatas.getJsonData().optJSONArray("data").length();
    }
}
