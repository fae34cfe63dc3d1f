/*
 * Shows one knowledge category, passed as JSON in the "data" extra, with a header of its fields
 * and a list of its entries fetched from the server. onCreateViewRequestData parses the extra into
 * mObject, takes its "Id" and requests the category details. On success it stores mData and, when
 * loadingContent() allows, fills the header and list in paddingDatas. Tapping a row starts
 * DetailActivity with extras that depend on whether the entry has an articleId. The first five
 * rows show numbered badges.
 */
package com.meltavel.jiaoshi.fragment.home.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeDetailFragment extends LoadingFragment implements JsonListAdapter.AdapterListener {
    /**
     * The root view is kept so paddingDatas can find its views after the asynchronous request
     * returns.
     */
    View root;

    public KnowledgeDetailFragment() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_knowledge_detail, container, false);
        return root;
    }

    /**
     * mData holds the detail response whose "data" array backs the list; mObject is the category
     * parsed from the intent.
     */
    JsonBaseBean mData;
    JSONObject mObject;

    /**
     * Fills the header from mObject, not from the response; the study count is shown with a fixed
     * suffix, and missing fields show as empty strings.
     */
    private void paddingDatas() {
        ((TextView) root.findViewById(R.id.know_detail_tilte)).setText(mObject.optString("name"));
        ((TextView) root.findViewById(R.id.know_detail_people)).setText(mObject.optString("studyNum") + "人已报名学习");
        ((TextView) root.findViewById(R.id.know_detail_num)).setText(mObject.optString("questionsSum"));
        ((TextView) root.findViewById(R.id.know_detail_weight)).setText(mObject.optString("weight"));
        ListView listView = (ListView) root.findViewById(R.id.know_detail_list);
        listView.setDivider(null);
        // This fragment is the adapter listener, so rows and the count come from the mData field.
        JsonListAdapter adapter = new JsonListAdapter(getActivity(), mData, this);
        listView.setAdapter(adapter);
    }

    String id;

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        String dataStr = getActivity().getIntent().getStringExtra("data");
        try {
            mObject = new JSONObject(dataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The key is read as "Id" with a capital I, and this value is sent as the "id" request
        // parameter.
        id = mObject.optString("Id");
        getList();
    }

    private void getList() {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        RequestObject object = new RequestObject(getActivity(), "http://api.exam-service.example:8080/api/Questions/questionsTypeDetails", param);
        HttpUtil.getInstance(getActivity()).doGet(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                // Only a ret of 0 stores the data and builds the view; otherwise the server
                // message is shown.
                if (datas.getRet() == 0) {
                    mData = datas;
                    if (loadingContent()) {
                        paddingDatas();
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {
        // pos indexes the response's "data" array directly.
        final JSONArray array = mData.getJsonData().optJSONArray("data");
        final JSONObject object = array.optJSONObject(pos);
        holder.title.setText(object.optString("title"));
        // Entries without an articleId open the detail screen with the category id. Entries with
        // one pass the article's content and articleId under the same "web" and "id" names that
        // ItemDetailFragment reads.
        if (StringUtil.isEmpty(object.optString("articleId"))) {
            // A listener is set on each bind, replacing any earlier one, so a recycled row always
            // opens its current entry.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", 25);
                    intent.putExtra("title", object.optString("title"));
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            });
        } else {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", 22);
                    intent.putExtra("title", object.optString("title"));
                    intent.putExtra("web", object.optString("content"));
                    intent.putExtra("id", object.optString("articleId"));
                    startActivity(intent);
                }
            });
        }
        // Positions 0 to 4 get badge images one to five; a row at position 7, for example, gets
        // none.
        switch (pos) {
            case 0:
                holder.icon.setImageResource(R.mipmap.no1);
                break;
            case 1:
                holder.icon.setImageResource(R.mipmap.no2);
                break;
            case 2:
                holder.icon.setImageResource(R.mipmap.no3);
                break;
            case 3:
                holder.icon.setImageResource(R.mipmap.no4);
                break;
            case 4:
                holder.icon.setImageResource(R.mipmap.no5);
                break;
            default:
                // Clearing the image matters because ListView reuses row views; without it, a row
                // reused from position 0 would keep its badge.
                holder.icon.setImageDrawable(null);
                break;
        }
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.title = (TextView) root.findViewById(R.id.item_know_detail_title);
        holder.icon = (ImageView) root.findViewById(R.id.know_detail_icon);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return null;
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_know_detail;
    }

    @Override
    public int getCount() {
        // The row count is the length of the response's "data" array.
        return mData.getJsonData().optJSONArray("data").length();
    }
}
