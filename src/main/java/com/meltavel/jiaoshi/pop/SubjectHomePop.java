/*
 * Shows a two-level picker: the first list comes from the JSON bean passed in, and the second list
 * is loaded from a server request for the children of the chosen first-level entry. Choosing a
 * first-level row stores its Id in oneId, starts getChildData and shows the second list, which
 * fills in when the response arrives. Choosing a second-level row closes the popup and reports the
 * parent Id together with the child's Id and name. oneId and twoId also decide which rows are
 * highlighted, and if oneId is non-empty at construction the children load at once.
 */
package com.meltavel.jiaoshi.pop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.HashMap;
import java.util.Map;

public class SubjectHomePop extends BasePopWindow {
    PopSelectListener listener;

    public void setListener(PopSelectListener listener) {
        this.listener = listener;
    }

    JsonBaseBean mData;
    /**
     * Children of the current parent from the last successful request; null until then.
     */
    JsonBaseBean childData;
    Context mContext;
    /**
     * Id of the selected first-level entry; it is replaced on each first-level tap and sent as the
     * parent of the child request.
     */
    String oneId;
    /**
     * Id of the second-level entry to highlight; nothing changes it after construction.
     */
    String twoId;
    ListView listView2;
    City2Adapter adapter2;
    /**
     * pid and cid are sent unchanged as provinceId and cityId with every child request.
     */
    String pid;
    String cid;
    public SubjectHomePop(Activity context) {
        super(context);
    }
    public SubjectHomePop(Activity context, JsonBaseBean data, String oneid,String twoId,String pid,String cid) {
        super(context);
        mData = data;
        mContext = context;
        this.oneId = oneid;
        this.twoId=twoId;
        this.pid=pid;
        this.cid=cid;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_city, null);
        ListView listView1 = (ListView) view.findViewById(R.id.pop_city_list1);
        listView2 = (ListView) view.findViewById(R.id.pop_city_list2);
        // Hidden until a first-level entry is chosen or oneId is preset.
        listView2.setVisibility(View.GONE);

        final  City1Adapter adapter1 = new City1Adapter();
        listView1.setAdapter(adapter1);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listView1.smoothScrollToPosition(position);
                // Stores the tapped entry's Id as the new parent, so both the child request and
                // the first-list highlight use it.
                oneId = adapter1.getItem(position).toString();
                getChildData(oneId);
                // Redraws the first list so the highlight follows the new oneId.
                adapter1.notifyDataSetChanged();
                // Shown at once, but it stays empty until the first successful response sets its
                // adapter.
                listView2.setVisibility(View.VISIBLE);
            }
        });
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    // The child Id comes from getItemId, so it is the entry's Id read with optInt
                    // and turned back into text: an Id of "12" is reported as "12", and a missing
                    // or non-numeric Id becomes "0".
                    listener.onItemClick(position, oneId, adapter2.getItemId(position)+"", adapter2.getItem(position).toString());
                }
            }
        });
        // A preset parent loads its children right away, so the popup opens showing both levels.
        if (!StringUtil.isEmpty(oneId)) {
            getChildData(oneId);
            adapter1.notifyDataSetChanged();
            listView2.setVisibility(View.VISIBLE);
        }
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

    public interface PopSelectListener {
        void onItemClick(int position, String firstId, String secondId, String secondName);
    }

    private void getChildData(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("parent", id);
        params.put("provinceId", pid);
        params.put("cityId", cid);
        // Asks for up to 9999 children in one page, so the whole child list arrives in a single
        // request.
        params.put("pageSize", "9999");
        RequestObject requestObject = new RequestObject(mContext, "http://www.service.example:8080/api/Subject/subject", params);
        HttpUtil.getInstance(mContext).doGet(requestObject,"正在获取数据，请稍后...",true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(final String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                // Only ret 0 replaces childData. Any other result keeps the previous children, and
                // a transport failure shows a toast.
                if (datas.getRet() == 0) {
                    childData = datas;
                    // The adapter is created only after the first successful response, so
                    // City2Adapter never reads a null childData.
                    if (adapter2 == null) {
                        adapter2 = new City2Adapter();
                        listView2.setAdapter(adapter2);
                    } else
                        adapter2.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(mContext, CommonData.NONETHINT);
            }
        });
    }

    private class City1Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null bean gives an empty first list.
            return mData == null ? 0 : mData.getJsonData().optJSONArray("data").length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the entry's Id string, not a row object; the first-level click handler takes
            // this as the parent Id.
            return mData.getJsonData().optJSONArray("data").optJSONObject(position).optString("Id");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            City1Adapter.ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.city_pop_item, null);
                viewHolder = new City1Adapter.ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.city_txt);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (City1Adapter.ViewHolder) convertView.getTag();
            }
            viewHolder.title.setText(mData.getJsonData().optJSONArray("data").optJSONObject(position).optString("name"));
            // The selected parent gets a white background and theme-coloured text, and every other
            // row gets the line background and black text. Both branches set both properties
            // because recycled rows keep the previous row's styling.
            if (!StringUtil.isEmpty(oneId) && oneId.equals(mData.getJsonData().optJSONArray("data").optJSONObject(position).optString("Id"))) {
                convertView.setBackgroundResource(R.color.white);
                viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.theme_color));
            } else {
                viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.black1));
                convertView.setBackgroundResource(R.color.line_bg);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView title;
        }
    }
    private class City2Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return childData.getJsonData().optJSONArray("data").length();
        }

        @Override
        public Object getItem(int position) {
            return childData.getJsonData().optJSONArray("data").optJSONObject(position).optString("name");
        }

        @Override
        public long getItemId(int position) {
            return childData.getJsonData().optJSONArray("data").optJSONObject(position).optInt("Id");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            City2Adapter.ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.city_pop_item, null);
                viewHolder = new City2Adapter.ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.city_txt);
                viewHolder.icon = convertView.findViewById(R.id.city_right);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (City2Adapter.ViewHolder) convertView.getTag();
            }
            // The tick icon is always hidden in the second list; only the text colour marks the
            // selection.
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.title.setText(childData.getJsonData().optJSONArray("data").optJSONObject(position).optString("name"));
            // Example: with twoId "4", only the child whose Id is "4" is shown in the theme
            // colour; an empty twoId leaves every row black.
            if (StringUtil.isEmpty(twoId)
                    || !twoId.equals(childData.getJsonData().optJSONArray("data").optJSONObject(position).optString("Id")))
                viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.black1));
            else
                viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.theme_color));
            return convertView;
        }

        public class ViewHolder {
            public TextView title;
            private View icon;
        }
    }
}
