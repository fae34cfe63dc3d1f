/*
 * Acts as an entry point for wrong questions saved on the device. When created, it builds a list
 * whose adapter has zero rows. It then reads every stored Collect record from SqlDatabse. If any
 * exist, their question ids are joined into one comma-separated string, and DetailActivity is
 * opened with that string and this activity is closed. With no stored records the empty list stays
 * on screen.
 */
package com.meltavel.jiaoshi.fragment.member.list;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.bean.Collect;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;

import java.util.List;

public class ErrorListFragment extends TabListFragment implements JsonListAdapter.AdapterListener {
    JsonListAdapter adapter;
    JsonBaseBean mDatas;
    int page = 1;

    public ErrorListFragment() {
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The list is built before the database check, but getCount returns 0, so it shows no
        // rows.
        if (loadingContent()) {
            paddingListData();
        }
        refreshdata();
    }

    // 本地有收藏的错题时，拼接题目id并跳转到错题详情页
    private void refreshdata() {
        // Reads the local database on the calling thread each time the view is created.
        SqlDatabse sqlDatabse = new SqlDatabse(getActivity());
        List<Collect> list = sqlDatabse.queryAllCollect();
        String questionsIds = "";
        // A null or empty result skips the jump and keeps this screen.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                int qId = list.get(i).getQid();
                // The first id gets no leading comma; ids 5, 9 and 12 become "5,9,12".
                if (i == 0) questionsIds = qId + "";
                else questionsIds = questionsIds + "," + qId;
            }
            // Opens DetailActivity with fragment_index 25, the title "我的错题", the joined ids as
            // "str" and type 1.
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("fragment_index", 25);
            intent.putExtra("title", "我的错题");
            intent.putExtra("str", questionsIds);
            intent.putExtra("type", 1);
            startActivity(intent);
            // Closes the host activity after launching, so going back does not return to this
            // empty list.
            getActivity().finish();
        }


    }


    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        setIsRefreshSwitch(false);
        listView.setDividerHeight(1);
        adapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {

    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.title = (TextView) root.findViewById(R.id.error_title);
        // The error_num view is kept in the holder's content slot.
        holder.content = (TextView) root.findViewById(R.id.error_num);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_error;
    }

    @Override
    public int getCount() {
        // Always 0, so the adapter never binds a row and OnPaddingItemData is never needed.
        return 0;
    }
}
