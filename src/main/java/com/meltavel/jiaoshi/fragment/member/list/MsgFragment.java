/*
 * Lists the member's messages in pages of 10, with pull-down refresh and loading of the next page
 * once the last row becomes visible. The shared state is page and mDatas. The first load and
 * refresh replace mDatas, while more() appends the next page's "data" array into the array mDatas
 * already holds and then notifies the adapter. The fragment acts as the adapter's listener,
 * supplying the row count, layout, view holder and row binding. Tapping a row opens that message's
 * HTML content in DetailActivity.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgFragment extends TabListFragment implements JsonListAdapter.AdapterListener {

    public MsgFragment() {
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // First load: on ret 0 the whole response becomes mDatas, and the list is built only if
        // loadingContent() returns true. Any other ret toasts the server message.
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试", "Users/message我的消息: " + callBackStr);
                JsonBaseBean bean = JsonBaseBean.getJsonbase(callBackStr);
                if(bean.getRet() == 0){
                    mDatas = bean;
                    if (loadingContent()) {
                        paddingListData();
                    }
                }else{
                    ToastUtil.toast2_bottom(getActivity(),bean.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * The 1-based number of the last page loaded. more() increments it before the request and
     * decrements it on failure. For example, with page 2 loaded, more() sets 3; if that request
     * fails, page returns to 2 and the next scroll asks for 3 again.
     */
    int page = 1;

    private void requestList(HttpUtil.GetTaskCallBack getTaskCallBack) {
        Map<String, String> map = new HashMap<>();
        map.put("pageSize", "10");
        map.put("pageNum", page + "");
        RequestObject requestObject = new RequestObject(getActivity(), "http://www.app-host.example:8080/api/Users/message", map);
        HttpUtil.getInstance(getActivity()).doGet(requestObject, "", false, getTaskCallBack);
    }


    private void more() {
        page++;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean bean = JsonBaseBean.getJsonbase(callBackStr);
                // refreshOver runs first in every callback, so the list's loading state ends
                // whatever the outcome.
                refreshOver();
                if (bean.getRet() == 0) {

                    JSONArray jsonArray = bean.getJsonData().optJSONArray("data");
                    // The new rows are appended in place into the array inside mDatas, so the
                    // existing adapter sees them after notifyDataSetChanged without being rebuilt.
                    JsonBaseBean.addListJSONArray(
                            mDatas.getJsonData().optJSONArray("data"), jsonArray);
                    adapter.notifyDataSetChanged();
                } else {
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

    private void refresh() {
        // Refresh always restarts from page 1. That value stays even if the request fails, since
        // the failure callback does not restore it.
        page = 1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean bean = JsonBaseBean.getJsonbase(callBackStr);
                refreshOver();
                if (bean.getRet() == 0) {
                    // getCount and OnPaddingItemData read this field directly rather than the bean
                    // handed to the adapter. After the replacement and notify, the rows therefore
                    // show the refreshed data.
                    mDatas = bean;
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

    JsonListAdapter adapter;

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        listView.setDividerHeight(1);
        // The fragment is passed as the listener, so the adapter calls back into getCount,
        // obtainLayoutID, obtainViewHolder, OnInitViewHolder and OnPaddingItemData.
        adapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setAdapter(adapter);
    }

    JsonBaseBean mDatas;


    @Override
    public int getCount() {
        // The row count is the length of the "data" array in the current mDatas.
        return mDatas.getJsonData().optJSONArray("data").length();
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder vh, JsonBaseBean jsonbase, final int position, View wrapper, boolean isWrapperNull) {
        // The row is bound from mDatas by position. createTime is read as a long and formatted by
        // DateUtil.
        final JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(position);
        vh.time.setText(DateUtil.getDateToString(object.optLong("createTime")));
        vh.title.setText(object.optString("title"));
        wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", 27);
                intent.putExtra("title", object.optString("title"));
                intent.putExtra("html_data", object.optString("content"));
                startActivity(intent);
            }
        });
        // The msg_new indicator is hidden on every row regardless of the message data.
        vh.view.setVisibility(View.GONE);
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder vh, View wrapper) {
        vh.title = (TextView) wrapper.findViewById(R.id.msg_title);
        vh.time = (TextView) wrapper.findViewById(R.id.msg_time);
        vh.view = wrapper.findViewById(R.id.msg_new);

    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_msg;
    }
}
