/*
 * Shows the same province-then-city picker as a popup of fixed height computed from 250 through
 * DensityUtil.dip2px, instead of full screen. Tapping a province saves its id and two-character
 * prefix, clears the city list and fetches that province's cities; a successful response fills
 * cityData and shows them, and tapping a city dismisses the popup and reports the selection to the
 * listener. The click handlers and both adapters share pStr, provinceId, cityId, adapter2 and
 * cityData. It also writes the picked province name and the raw city response to the log.
 */
package com.meltavel.jiaoshi.pop;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.utils.common.DensityUtil;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.sqlLite.HttpCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CityPopBottom extends BasePopWindow {
	
	Context mContext;
	JsonBaseBean mData;
	PopSelectListener listener;
	/**
	 * pStr holds the two-character province prefix used for highlighting provinces and for
	 * labelling cities; cityId is the city highlighted in the right list.
	 */
	String pStr,provinceId,cityId;
	City2Adapter adapter2;
	ListView listView2;
	/**
	 * Holds the last successful city response; stays null until the first success.
	 */
	JsonBaseBean cityData;
	
	public interface PopSelectListener{
		/**
		 * province is the two-character prefix; city is that prefix followed by the city name.
		 */
		void onItemClick(String province, String provinceId, String cityId, String city);
	}
	
	public void setListener(PopSelectListener listener){
		this.listener = listener;
	}
	
	/**
	 * provinceStr, id and cid give the initially highlighted province prefix, province id and city
	 * id.
	 */
	public CityPopBottom(Activity context, JsonBaseBean data, String provinceStr, String id, String cid) {
		super(context);
		
		this.mData = data;
		this.pStr = provinceStr;
		this.provinceId = id;
		this.mContext = context;
		this.cityId = cid;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.pop_city, null);
		final ListView listView1 = (ListView) root.findViewById(R.id.pop_city_list1);
		listView2 = (ListView) root.findViewById(R.id.pop_city_list2);
		// Hidden until a province is chosen.
		listView2.setVisibility(View.GONE);
		
		final City1Adapter adapter1 = new City1Adapter();
		listView1.setAdapter(adapter1);
		
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {	
				listView1.smoothScrollToPosition(position);
				// Taken from the tapped row's "itemId" field through City1Adapter.getItem.
				provinceId = adapter1.getItem(position).toString();
				// 省份简称取名称前两个字
				pStr = mData.getJsonData().optJSONArray("data").optJSONObject(position).optString("name").substring(0, 2);
				// Logs the full province name at error level under a fixed tag.
				Log.e("测试", "onItemClick选择城市: "+mData.getJsonData().optJSONArray("data").optJSONObject(position).optString("name"));
				// The previous province's cities are dropped first, so none of them can be picked
				// with the new province while the request runs or after it fails.
				adapter2 = null;
				listView2.setAdapter(null);
				getCityData(provinceId);
				// Redraws the province rows so the highlight follows the new pStr.
				adapter1.notifyDataSetChanged();
				// Becomes visible at once and stays empty until cities arrive.
				listView2.setVisibility(View.VISIBLE);
			}
		});
		
		
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The popup closes before the selection is recorded and reported.
				dismiss();
				// Stored as the decimal form of the row's "cityId", or "0" when the field is
				// missing.
				cityId = String.valueOf(adapter2.getItemId(position));
				if(listener!=null)
					listener.onItemClick(pStr,provinceId,adapter2.getItemId(position)+"", pStr+adapter2.getItem(position).toString());
			}
		});
		
		// A tap on the background layout around the lists closes the popup.
		root.findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		this.setContentView(root);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The height is 250 converted to pixels for this context by DensityUtil.dip2px, while the
		// width spans the parent.
		this.setHeight(DensityUtil.dip2px(mContext, 250));
	}

	/**
	 * Requests every city of one province in a single page of up to 9999 rows, with areaId fixed
	 * at "0".
	 */
	private void getCityData(String id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("provinceId", id);
		param.put("pageSize", "9999");
		param.put("areaId", "0");
		RequestObject object = new RequestObject(mContext, "http://www.exam-teacher.example:8080/api/Regions/regions", param, false);
		HttpCache.getInstance(mContext).doGet(object, "正在获取数据，请稍后...", true, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String callBackStr) {
				// Logs the raw response body before it is parsed.
				Log.e("测试", "Regions/regions获取城市数据: "+callBackStr);
				JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
				// cityData changes only when ret is 0; failures leave the list empty and show a
				// toast only on transport failure.
				if(datas.getRet()==0){
					cityData = datas;
					if(adapter2==null){
						adapter2 = new City2Adapter();
						listView2.setAdapter(adapter2);					
					}else{
						// Used only when an adapter was built after the last province tap, e.g. by
						// an earlier response; the same adapter then shows the new cityData.
						adapter2.notifyDataSetChanged();
					}
				}
			}
			@Override
			public void onTaskPostExecuteFailure(String callBackStr) {
				// On transport failure the city list stays empty and the no-network hint is shown.
				MyToast.showToast(mContext, CommonData.NONETHINT);
			}
		});
	}

	/**
	 * Exposes cityData's "data" array: names as items and the numeric "cityId" as item ids.
	 */
	private class City2Adapter extends BaseAdapter{
		
		int id;

		@Override
		public int getCount() {
			return cityData.getJsonData().optJSONArray("data").length();
		}

		@Override
		public Object getItem(int p) {
			return cityData.getJsonData().optJSONArray("data").optJSONObject(p).optString("name");
		}

		@Override
		public long getItemId(int p) {
			// optInt yields 0 when "cityId" is absent or not numeric.
			return cityData.getJsonData().optJSONArray("data").optJSONObject(p).optInt("cityId");
		}

		@Override
		public View getView(int p, View v, ViewGroup arg2) {
			ViewHolder holder;
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.city_pop_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) v.findViewById(R.id.city_txt);
				holder.icon = v.findViewById(R.id.city_right);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Every row is reset to white because convertView may carry styling from another row.
			v.setBackgroundResource(R.color.white);
			JSONObject object = cityData.getJsonData().optJSONArray("data").optJSONObject(p);
			// An empty cityId highlights nothing; otherwise a row is highlighted when its "cityId"
			// read as a string equals it, e.g. "12" and the number 12.
			if(!StringUtil.isEmpty(cityId) && cityId.equals(object.optString("cityId"))){
				holder.title.setTextColor(mContext.getResources().getColor(R.color.theme_color));
			}else{
				holder.title.setTextColor(mContext.getResources().getColor(R.color.black1));
			}
			// The check-mark view in the row layout is always hidden in this list.
			holder.icon.setVisibility(View.GONE);
			// Labels read as prefix plus name, e.g. "河北" and "石家庄" give "河北石家庄".
			holder.title.setText(pStr+cityData.getJsonData().optJSONArray("data").optJSONObject(p).optString("name"));
			return v;
		}
		
		public class ViewHolder {  
	        public TextView title;  
	        private View icon;  
	    }  
		
	}
	
	/**
	 * Exposes mData's provinces; item ids are positions and items are "itemId" strings.
	 */
	private class City1Adapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mData.getJsonData().optJSONArray("data").length();
		}

		@Override
		public Object getItem(int p) {
			// Gives an empty string instead of an id when no province data was passed.
			return mData==null?"":mData.getJsonData().optJSONArray("data").optJSONObject(p).optString("itemId");
		}

		@Override
		public long getItemId(int p) {
			return p;
		}

		@Override
		public View getView(int p, View v, ViewGroup arg2) {
			ViewHolder holder;
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.city_pop_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) v.findViewById(R.id.city_txt);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			String title = mData.getJsonData().optJSONArray("data").optJSONObject(p).optString("name");
			holder.title.setText(title);
			// With an empty pStr no province is highlighted; otherwise a row matches when the
			// first two characters of its name equal pStr.
			if(!StringUtil.isEmpty(pStr) && pStr.equals(title.substring(0, 2))){
				v.setBackgroundResource(R.color.white);
				holder.title.setTextColor(mContext.getResources().getColor(R.color.theme_color));
			}else{
				holder.title.setTextColor(mContext.getResources().getColor(R.color.black1));
				// Non-matching rows use the line_bg colour and the default text colour.
				v.setBackgroundResource(R.color.line_bg);
			}
			return v;
		}
		
		public class ViewHolder {  
	        public TextView title;  
	    }  

		
	}
	
}
