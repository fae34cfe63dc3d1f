/*
 * Shows a full-screen popup list of the entries in the "data" array of a JSON bean and reports
 * which one the user taps. The popup is the listener for its own JsonListAdapter, so the row
 * count, row layout, view holder and row fill all come from the methods here and read the same
 * mData. A row is highlighted by matching pos when no id was given, or by matching its "Id" field
 * to id otherwise. Call setListener before showing it, because a tap with no listener only closes
 * the popup.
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

public class KmPop extends BasePopWindow  implements JsonListAdapter.AdapterListener {
    JsonBaseBean mData;
    /**
     * Row index highlighted when id is empty; it starts as selectedPos and a tap updates it only
     * when a listener is set.
     */
    int pos;
    PopSelectListener listener;
    /**
     * Selected entry's "Id"; when non-empty it replaces pos as the highlight rule.
     */
    String id;
    Context mContext;

    public KmPop(Activity context, JsonBaseBean data, int selectedPos, String id) {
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
                // The popup closes before the listener runs, and a tap still closes it when no
                // listener is set.
                dismiss();
                if (listener != null) {
                    pos = position;
                    // Rows map one-to-one onto the "data" array, so the row position is used
                    // directly as the array index; optString gives an empty string for a missing
                    // Id or name.
                    JSONObject o = mData.getJsonData().optJSONArray("data").optJSONObject(position);
                    listener.onItemClick(position, o.optString("Id"), o.optString("name"));
                }
            }
        });
        // Tapping the pop_layout view closes the popup without calling the listener.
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
        JSONObject o = mData.getJsonData().optJSONArray("data").optJSONObject(position);
        if(StringUtil.isEmpty(id)) {
            if (pos == position) {
                viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.theme_color));
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.gray4));
            }
        }
        else{
            String oid = o.optString("Id");
            // Example: with id "7" and entries whose Ids are "3" and "7", only the second row gets
            // the theme colour and the icon, whatever pos holds.
            if (oid.equals(id)) {
                viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.theme_color));
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.gray4));
            }
        }
        viewHolder.title.setText(o.optString("name"));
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
        viewHolder.icon = (ImageView) initView.findViewById(R.id.pop_item_right);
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
        // A null bean gives an empty list; otherwise the count is the length of the "data" array
        // that the row fill and the click handler index into.
        return mData == null ? 0 : mData.getJsonData().optJSONArray("data").length();
    }
}
