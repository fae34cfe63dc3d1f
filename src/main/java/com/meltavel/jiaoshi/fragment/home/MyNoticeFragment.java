/*
 * Shows a paged list of consultation items fetched with GET, filtered by the province, city,
 * education and subject ids held in the session. The first load stores the whole response in
 * mDatas, pull-down reloads page 1 and replaces mDatas, and reaching the last row fetches the next
 * page and appends its items to mDatas' "data" array. The adapter calls back into this fragment
 * for the row layout, holder, count and per-row binding, and each of these reads mDatas directly.
 * `page`, `mDatas` and `adapter` are shared by all three load paths, and load-more needs the first
 * load to have set mDatas and the adapter.
 */
package com.meltavel.jiaoshi.fragment.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.DateUtil;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyNoticeFragment extends TabListFragment implements JsonListAdapter.AdapterListener{
	
	/**
	 * Holds the latest full response; its "data" array is the only source for getCount and row
	 * binding, and load-more grows that array in place.
	 */
	JsonBaseBean mDatas;
	JsonListAdapter adapter;
	/**
	 * 1-based page number sent as pageNum; more() raises it before requesting and lowers it again
	 * on any failure, so it always names the last page that loaded.
	 */
	int page=1;
	
	public MyNoticeFragment() {
		super(false);
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		
		requestList(new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String callBackStr) {
				JsonBaseBean jsonBean=JsonBaseBean.getJsonbase(callBackStr);
				if(jsonBean.getRet()==0){
					mDatas=jsonBean;
					// The list is filled only when loadingContent() returns true; the adapter
					// itself is created in onPaddingListData below.
					if(loadingContent()){
						paddingListData();
					}
				}else{
					ToastUtil.toast2_bottom(getActivity(), jsonBean.getMsg());
				}
			}
			
			@Override
			public void onTaskPostExecuteFailure(String callBackStr) {
				MyToast.showToast(getActivity(), CommonData.NONETHINT);
			}
		});
	}
	
	/**
	 * Every list request goes through here, so the three load paths differ only by the current
	 * `page` and by their callback. The base map from getParamsMap gets the paging values and the
	 * four ids read from the session.
	 */
	private void requestList(HttpUtil.GetTaskCallBack callBack){
		
		Map<String,String> map= RequestObject.getParamsMap(getActivity());
		// With pageSize "5", two load-more calls leave page at 3, so this request sends pageNum
		// "3".
		map.put("pageSize", "5");   //每页码数
		map.put("pageNum", ""+page);   //页数
		map.put("provinceId", SessionUtils.extractData(getActivity(), "provinceId"));  //省ID
		map.put("cityId", SessionUtils.extractData(getActivity(), "cityId"));    //城市ID
		map.put("educationId", SessionUtils.extractData(getActivity(), "educationId"));    //教育ID
		map.put("subjectId", SessionUtils.extractData(getActivity(), "subjectId"));  //科目ID
		RequestObject request=new RequestObject(getActivity(), "http://www.app.example:8080/api/Consultation/consultation", map);
		HttpUtil.getInstance(getActivity()).doGet(request,"",false, callBack);
		
	}
	
	/**
	 * Increments first so the request carries the next page. Both the non-zero ret branch and the
	 * failure branch undo it, so the next scroll asks for the same page again.
	 */
	private void more(){
		page++;
		requestList(new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String callBackStr) {
				JsonBaseBean jsonBas=JsonBaseBean.getJsonbase(callBackStr);
				// Called before the ret check, so it runs for every response, success or not.
				refreshOver();
				if(jsonBas.getRet()==0){
					JSONArray array=jsonBas.getJsonData().optJSONArray("data");
					// Appends the new items to the existing array; e.g. 5 shown plus 5 new gives
					// getCount 10 after notifyDataSetChanged.
					JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"),array);
					adapter.notifyDataSetChanged();
				}else{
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
	/**
	 * The adapter was built with the earlier bean, but getCount and OnPaddingItemData read the
	 * mDatas field, so replacing it here is enough for the new page to show.
	 */
	private void refresh(){
		page=1;
		requestList(new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String callBackStr) {
				JsonBaseBean jsonBas=JsonBaseBean.getJsonbase(callBackStr);
				refreshOver();
				if(jsonBas.getRet()==0){
					mDatas=jsonBas;
					// Passes the number of items on the new first page to the base class.
					choiceSwitch(mDatas.getJsonData().optJSONArray("data").length());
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
	protected void onListPullDownToRefresh(ListView listView) {
		super.onListPullDownToRefresh(listView);
		refresh();
	}
	
	@Override
	protected void onListLastItemVisible(ListView listView) {
		super.onListLastItemVisible(listView);
		more();
	}
	
	@Override
	protected void onPaddingListData(ListView listView) {
		super.onPaddingListData(listView);
		adapter = new JsonListAdapter(getActivity(),mDatas,this);
		listView.setBackgroundResource(R.color.bg);
		listView.setAdapter(adapter);
	}
	@Override
	public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder,
								  JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {

		// The row comes from mDatas by position, not from the jsonBean argument.
		final JSONObject object = mDatas.getJsonData()
				.optJSONArray("data").optJSONObject(pos);
		
		ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("thumbnail"),
				holder.icon,R.mipmap.loading);
		holder.title.setText(object.optString("title"));
		// optLong gives 0 when create_time is missing, and DateUtil formats that 0 like any other
		// value.
		holder.time.setText("时间："+DateUtil.getDateStr(object.optLong("create_time")));
		holder.content.setText("浏览："+object.optString("look_num"));
		
		// The listener is set again on every bind, so a reused row opens the item it now shows;
		// `object` is captured per bind.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent info=new Intent(getActivity(), DetailActivity.class);
				info.putExtra("fragment_index", 2);
				info.putExtra("title", "详情");
				info.putExtra("id", object.optString("Id"));
				startActivity(info);
			}
		});
		
	}
	@Override
	public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
		holder.icon=(ImageView)root.findViewById(R.id.notice_icon);
		holder.title=(TextView)root.findViewById(R.id.notice_title);
		holder.time=(TextView)root.findViewById(R.id.notice_time);
		holder.content=(TextView)root.findViewById(R.id.notice_see);

	}
	@Override
	public JsonBeanAdapter.ViewHolder obtainViewHolder() {
		return new JsonBeanAdapter.ViewHolder();
	}

	@Override
	public int obtainLayoutID() {
		return R.layout.item_notice;
	}

	/**
	 * Requires mDatas to be set before the adapter asks for a count; onPaddingListData creates the
	 * adapter only after the first load succeeds.
	 */
	@Override
	public int getCount() {
		return mDatas.getJsonData().optJSONArray("data").length();
	}

}
