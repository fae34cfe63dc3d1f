/*
 * Shows a full-screen list picker like KmPop, but with an extra first row that stands for all
 * categories, placed before the entries of the JSON "data" array. Every place that touches the
 * data therefore turns an adapter row into an array index by subtracting one, and treats row 0 as
 * having no JSON object. The popup is the listener for its own JsonListAdapter and supplies the
 * count, layout, holder and row fill. A tap is reported through PopSelectListener with the row
 * position, the entry's Id and its name.
 */
package com.meltavel.jiaoshi.pop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.meltavel.jiaoshi.R;

import org.json.JSONObject;

public class NoticeTopPop  extends BasePopWindow  implements JsonListAdapter.AdapterListener {
    JsonBaseBean mData;
    /**
     * Updated to the tapped row only when a listener is set.
     */
    int pos;
    PopSelectListener listener;
    String id;
    Context mContext;

    public NoticeTopPop(Activity context, JsonBaseBean data, int selectedPos, String id) {
        super(context);
        mData = data;
        pos = selectedPos;
        mContext=context;
        this.id=id;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_km, null);
        ListView listView = (ListView) view.findViewById(R.id.pop_km_list);
        JsonListAdapter adapter = new JsonListAdapter(context, data, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position passed to the listener is the adapter row, not the array index.
                dismiss();
                if (listener != null) {
                    pos = position;
                    // row 0 is the "all categories" entry, data rows are shifted by one
                    if (pos != 0) {
                        JSONObject o = mData.getJsonData().optJSONArray("data").optJSONObject(position-1);
                        listener.onItemClick(position, o.optString("Id"), o.optString("name"));
                    }
                    else
                        listener.onItemClick(position,"","全部分类");
                }
            }
        });
        view.findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder viewHolder, JsonBaseBean base, int position, View parentView, boolean isInit) {
        // Stays null for row 0, which has no backing entry; each later use is guarded by the
        // position or by a null check.
        JSONObject o=null;
        if(position!=0)
            o = mData.getJsonData().optJSONArray("data").optJSONObject(position-1);
        if(StringUtil.isEmpty(id)) {
            // pos is compared as an adapter row, so the selectedPos given to the constructor must count row
            // 0 as "all categories".
            if (pos == position) {
                viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.theme_color));
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.gray4));
            }
        }
        else{
            // Example: with id "5", row 0 takes an empty Id and stays gray, while the row whose
            // entry Id is "5" is highlighted.
            String oid = o == null ? "" : o.optString("Id");
            if (oid.equals(id)) {
                viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.theme_color));
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.gray4));
            }
        }
        // Uses the same position test as above, so o is non-null whenever it is read here.
        if(position!=0)
            viewHolder.title.setText(o.optString("name"));
        else
            viewHolder.title.setText("全部分类");
    }

    public interface PopSelectListener {
        void onItemClick(int position, String Id,String name);
    }

    public void setListener(PopSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder viewHolder, View initView) {
        viewHolder.title = (TextView) initView.findViewById(R.id.pop_item_txt);
        viewHolder.icon=(ImageView)initView.findViewById(R.id.pop_item_right);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.pop_item;
    }

    @Override
    public int getCount() {
        // One more than the array length, for the all-categories row. Example: three entries give
        // four rows, and row 2 shows entry index 1. A null bean still shows that single row.
        return mData == null ? 1 : mData.getJsonData().optJSONArray("data").length()+1;
    }
}
