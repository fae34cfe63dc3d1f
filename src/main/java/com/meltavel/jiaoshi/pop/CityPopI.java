/*
 * Shows a two-level province and city picker in a popup. The province list comes from the JSON
 * passed to the constructor. Tapping a province clears the city list, requests that province's
 * cities over HTTP GET, and highlights the tapped row. Tapping a city closes the popup and passes
 * the province id, city id and city name to the listener. The click handlers, the request callback
 * and both adapters share provinceId, cityData and adapter2, so the city list can only fill after
 * a province has been tapped and a response with ret 0 has come back.
 */
package com.meltavel.jiaoshi.pop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;

import java.util.HashMap;
import java.util.Map;

public class CityPopI extends BasePopWindow {


    /**
     * The city list. It stays hidden until the first province tap.
     */
    ListView listView2;

    /**
     * mData holds the provinces as a "data" array of objects with itemId and name. cityData holds
     * the last accepted city response, a "data" array with name and cityId.
     */
    JsonBaseBean mData,cityData;

    Context mContext;

    /**
     * This constructor leaves mContext and mData unset and sets no content view.
     */
    public CityPopI(Activity context) {
        super(context);
    }
    /**
     * Optional. When it is null, a city tap only dismisses the popup.
     */
    PopSelectListener listener;
    /**
     * The itemId of the last tapped province. City1Adapter reads it to highlight that row, and
     * city taps report it.
     */
    String provinceId;
    public void setListener(PopSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Stays null from a province tap until the first accepted response for it, so the city list
     * has no adapter in between.
     */
    City2Adapter adapter2;
    public CityPopI(Activity context, JsonBaseBean data, final String id) {
        super(context);
        this.mData=data;
        this.mContext=context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_city, null);
        final ListView listView = (ListView)view. findViewById(R.id.pop_city_list1);
        listView2=(ListView)view.  findViewById(R.id.pop_city_list2);
        listView2.setVisibility(View.GONE);
      final   City1Adapter adapter1=new City1Adapter();
        listView.setAdapter(adapter1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listView.smoothScrollToPosition(position);
                // City1Adapter.getItem returns the itemId string, not the display name.
                provinceId=adapter1.getItem(position).toString();
                // The previous province's cities are dropped, so none of them can be reported with
                // the new province id.
                adapter2=null;
                listView2.setAdapter(null);
                getCityData(provinceId);
                // Redraws the province rows so the highlight moves to the tapped one.
                adapter1.notifyDataSetChanged();
                // The list is shown right away, while the request is still running. It stays empty
                // until data arrives.
                listView2.setVisibility(View.VISIBLE);
            }
        });

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the listener is called.
                dismiss();
                if(listener!=null)
                    listener.onItemClick(position,provinceId,adapter2.getItemId(position)+"",adapter2.getItem(position).toString());
            }
        });
        // A tap on the outer layout, outside both lists, closes the popup.
        view.findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight(450);


    }

    /**
     * The asynchronous GET replaces cityData only when ret is 0. Any other ret leaves the list
     * empty.
     */
    private void getCityData(String provinceId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("provinceId",  provinceId);
        // A page size this large asks for the province's cities in a single response.
        params.put("pageSize",  "9999");
        params.put("areaId",  "0");
        RequestObject req=new RequestObject(mContext,"http://api.example:8080/api/Regions/regions",params);
        HttpUtil.getInstance(mContext).doGet(req, "正在获取省市区...", true,new HttpUtil.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(String callBackStr) {
                // Only the ret field decides whether the response is used.
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                if (datas.getRet() == 0) {
                    cityData=datas;
                    // The adapter is created once per province pick. Later responses only refresh
                    // it, and it reads the new cityData on each call.
                    if(adapter2==null) {
                        adapter2 = new City2Adapter();
                        listView2.setAdapter(adapter2);
                    }else{
                        adapter2.notifyDataSetChanged();
                    }

                }
            }
        });

    }

    public interface PopSelectListener {
        void onItemClick(int position,String id,String cityId,String name);
    }

    private class City1Adapter extends BaseAdapter {

        public City1Adapter() {

        }

        @Override
        public int getCount() {
            // One row per element of the province "data" array.
            return mData.getJsonData().optJSONArray("data").length();
        }

        @Override
        public Object getItem(int arg0) {
            // This value is what the click handler stores as provinceId.
            return mData.getJsonData().optJSONArray("data").optJSONObject(arg0).optString("itemId");
        }

        @Override
        public long getItemId(int arg0) {
            // The row position serves as the id. The province key comes from getItem.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when no recycled view is passed in. Otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.city_pop_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.city_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(mData.getJsonData().optJSONArray("data").optJSONObject(position).optString("name"));
            // highlight the currently selected province
            if(!StringUtil.isEmpty(provinceId) && provinceId.equals(mData.getJsonData().optJSONArray("data").optJSONObject(position).optString("itemId"))){
                convertView.setBackgroundResource(R.color.white);
                holder.title.setTextColor(mContext.getResources().getColor(R.color.theme_color));
            }else{
                // Both colours are set again in this branch, because a recycled view may still
                // carry the highlight.
                holder.title.setTextColor(mContext.getResources().getColor(R.color.black1));
                convertView.setBackgroundResource(R.color.line_bg);
            }


            return convertView;
        }



        public class ViewHolder {
            public TextView title;

        }



    }

    private class City2Adapter extends BaseAdapter {


        int id;

        @Override
        public int getCount() {
            // Reads cityData on every call, so notifyDataSetChanged alone shows a newer response.
            return cityData.getJsonData().optJSONArray("data").length();
        }

        @Override
        public Object getItem(int arg0) {
            return cityData.getJsonData().optJSONArray("data").optJSONObject(arg0).optString("name");
        }

        @Override
        public long getItemId(int arg0) {
            // optInt gives 0 when an entry has no numeric cityId.
            return cityData.getJsonData().optJSONArray("data").optJSONObject(arg0).optInt("cityId");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.city_pop_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.city_txt);
                holder.icon =  convertView.findViewById(R.id.city_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The city rows use the same item layout as the provinces, so the city_right view is
            // hidden on each row.
            holder.icon.setVisibility(View.GONE);
            holder.title.setText(cityData.getJsonData().optJSONArray("data").optJSONObject(position).optString("name") );

            return convertView;
        }



        public class ViewHolder {
            /**
             * The city_right view from the row layout. It is looked up only so it can be hidden.
             */
            private View icon;
            public TextView title;

        }



    }
}
