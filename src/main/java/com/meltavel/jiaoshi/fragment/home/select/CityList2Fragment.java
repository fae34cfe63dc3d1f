/*
 * Shows the cities of a single province, fetched from the regions endpoint using the provinceId
 * read from the launching activity's intent, and lets the user mark one of them. A row tap stores
 * that row's id and name in cityId and city and redraws the list, so only the matching row is
 * highlighted. The top-bar confirm button posts provinceId and cityId to editlocation. Only when
 * the response's ret is 0 are all four values saved to the session and the activity finished with
 * RESULT_OK. mData must be assigned by the list callback before the adapter is built, because
 * every adapter callback reads it.
 */
package com.meltavel.jiaoshi.fragment.home.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.BaseActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.Map;

import org.json.JSONObject;

public class CityList2Fragment extends TabListFragment implements JsonListAdapter.AdapterListener{

	/**
	 * Starts from the intent extra, is replaced on each row tap, and is compared with each row's
	 * item_id to pick the highlighted row.
	 */
	String cityId ;
	String city ;


	/**
	 * Never changed in this class; it both filters the requested city list and is sent and stored
	 * on save.
	 */
	String provinceId ;
	String province ;

	/**
	 * Response whose JSON "data" array backs every row; it is assigned only when the list request
	 * returns ret 0.
	 */
	JsonBaseBean mData ;
	
	
	
	JsonListAdapter adapter ;
	
	public CityList2Fragment() {
		super(false);
	}
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		
		// The extras must be read before requestList runs, because requestList puts provinceId
		// into the query.
		Intent intent = getActivity().getIntent() ;
		this.cityId = intent.getStringExtra("cityId") ;
		this.city = intent.getStringExtra("city") ;
		
		this.provinceId = intent.getStringExtra("provinceId") ;
		this.province = intent.getStringExtra("province") ;
		
		requestList(new HttpUtil.GetTaskCallBack() {
			
			@Override
			public void onTaskPostExecute(String str) {
				Log.e("测试", "Regions/regions修改省份: "+str);
				JsonBaseBean data = JsonBaseBean.getJsonbase(str);
				// A non-zero ret shows the server message and leaves mData unset, so the list is
				// never filled.
				if(data.getRet()==0){
					mData = data ;
					if(loadingContent()){
						paddingListData();
					}
				}else{
					ToastUtil.toast2_bottom(getActivity(), data.getMsg());
				}
			}
			
			@Override
			public void onTaskPostExecuteFailure(String str) {
				MyToast.showToast(getActivity(), CommonData.NONETHINT);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((BaseActivity)getActivity()).getTopBar().getOperationRightView3("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editCity();
			}
		});
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Unlike requestList, which uses getParamsMapNoSession, this starts from
	 * RequestObject.getParamsMap, adds both ids, and posts with a progress message.
	 */
	private void editCity(){
		Map<String,String> param = RequestObject.getParamsMap(getActivity());
		param.put("provinceId", provinceId);
		param.put("cityId", cityId);
		RequestObject r = new RequestObject(getActivity(), "http://api-host.example:8080/api/Users/editlocation" , param);
		HttpUtil.getInstance(getActivity()).doPost(r, "正在修改", true, new HttpUtil.GetTaskCallBack() {
			
			@Override
			public void onTaskPostExecute(String str) {
				Log.e("测试", "Users/editlocation修改教育综合: "+str);
				JsonBaseBean data = JsonBaseBean.getJsonbase(str);
				// The server message is toasted whether or not the edit succeeded.
				ToastUtil.toast2_bottom(getActivity(), data.getMsg());
				if(data.getRet()==0){
					// Session values are written only after ret 0, so a rejected edit leaves the
					// stored location unchanged.
					SessionUtils.storeData(getActivity(), "provinceId", provinceId);
					SessionUtils.storeData(getActivity(), "province", province);
					SessionUtils.storeData(getActivity(), "cityId", cityId);
					SessionUtils.storeData(getActivity(), "city", city);
					// No result intent is attached, so the caller gets only RESULT_OK and must
					// read the new location from the session.
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
			
			@Override
			public void onTaskPostExecuteFailure(String str) {
				MyToast.showToast(getActivity(), CommonData.NONETHINT);
			}
		}) ;
	}
	
	
	private void requestList(HttpUtil.GetTaskCallBack callBack){
		Map<String,String> bodyParams = RequestObject.getParamsMapNoSession(getActivity());
		bodyParams.put("provinceId", provinceId);
		RequestObject r = new RequestObject(getActivity(), "http://api-host.example:8080/api/Regions/regions", bodyParams);
		HttpUtil.getInstance(getActivity()).doGet(r, "", false, callBack) ;
	}
	
	@Override
	protected void onPaddingListData(ListView listView) {
		super.onPaddingListData(listView);
		setIsRefreshSwitch(false);
		listView.setBackgroundResource(R.color.white);
		listView.setDividerHeight(1);
		
		
		// Passing this as the listener makes the adapter take its row count, layout and row
		// binding from the overrides below.
		adapter = new JsonListAdapter(getActivity(), mData , this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map one-to-one onto the "data" array with no header row, so tapping
				// position 2 selects data[2].
				JSONObject item = mData.getJsonData().optJSONArray("data").optJSONObject(position);
				cityId = item.optString("item_id");
				city = item.optString("name") ;
				// Rebinding every row moves the highlight to the city just tapped.
				adapter.notifyDataSetChanged();
			}
		}) ;
	}

	@Override
	public int getCount() {
		// The row count equals the array length, for example 12 cities give 12 rows.
		return mData.getJsonData().optJSONArray("data").length();
	}

	@Override
	public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View rootView, boolean isInit) {
		JSONObject item = mData.getJsonData().optJSONArray("data").optJSONObject(pos);
		holder.title.setText(item.optString("name"));
		String id = item.optString("item_id");
		// Both branches set the text colour and the icon visibility, so a row whose view is reused
		// never keeps an earlier highlight.
		if(cityId.equals(id)){
			holder.title.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
			holder.icon.setVisibility(View.VISIBLE);
		}else{
			holder.icon.setVisibility(View.GONE);
			holder.title.setTextColor(getActivity().getResources().getColor(R.color.gray4));
		}
	}

	@Override
	public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View rootView) {
		holder.title = (TextView) rootView.findViewById(R.id.pop_item_txt) ;
		holder.icon = (ImageView) rootView.findViewById(R.id.pop_item_right) ;
	}

	@Override
	public JsonBeanAdapter.ViewHolder obtainViewHolder() {
		return new JsonBeanAdapter.ViewHolder();
	}

	@Override
	public int obtainLayoutID() {
		return R.layout.pop_item;
	}

}
