/*
 * Shows an education picker with a fixed "no limit" row at position 0, followed by the entries
 * returned by the education endpoint. Tapping a row stores its Id and name, or empty strings for
 * row 0, and redraws the list so only that row is highlighted. The top-bar done button posts
 * educationId to editEducation. Only when the response's ret is 0 are both values saved to the
 * session and the activity finished with RESULT_OK. As in the province picker, getCount adds one
 * for the fixed row and binding and clicks subtract one.
 */
package com.meltavel.jiaoshi.fragment.home.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.example.mainlibrary.utils.common.StringUtil;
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

public class EducationListFragment extends TabListFragment implements JsonListAdapter.AdapterListener{


	/**
	 * An empty value stands for the "no limit" row; otherwise it holds the Id of the chosen entry.
	 */
	String educationId ;
	String education ;
	

	/**
	 * Assigned only when the list request returns ret 0; the adapter callbacks read its "data"
	 * array.
	 */
	JsonBaseBean mData ;
	
	
	
	JsonListAdapter adapter ;
	
	public EducationListFragment() {
		super(false);
	}
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		
		Intent intent = getActivity().getIntent() ;
		this.educationId = intent.getStringExtra("educationId") ;
		this.education = intent.getStringExtra("education") ;
		
		requestList(new HttpUtil.GetTaskCallBack() {
			
			@Override
			public void onTaskPostExecute(String str) {
				JsonBaseBean data = JsonBaseBean.getJsonbase(str);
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
		((BaseActivity)getActivity()).getTopBar().getOperationRightView3("完成", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editEducation();
			}
		});
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	private void editEducation(){
		Map<String,String> param = RequestObject.getParamsMap(getActivity());
		// Choosing "no limit" sends an empty educationId.
		param.put("educationId", educationId);
		RequestObject r = new RequestObject(getActivity(), "http://api-host.example:8080/api/Users/editEducation" , param);
		HttpUtil.getInstance(getActivity()).doPost(r, "正在修改", true, new HttpUtil.GetTaskCallBack() {
			
			@Override
			public void onTaskPostExecute(String str) {
				JsonBaseBean data = JsonBaseBean.getJsonbase(str);
				// The server message is shown for both success and rejection.
				ToastUtil.toast2_bottom(getActivity(), data.getMsg());
				if(data.getRet()==0){
					// The session is updated only after ret 0, so a rejected edit keeps the
					// previous education.
					SessionUtils.storeData(getActivity(), "educationId", educationId);
					SessionUtils.storeData(getActivity(), "education", education);
					// No result intent is attached; the caller has to read the session to see the
					// new value.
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
		// No parameter map is built here, unlike the region requests, so the list is requested
		// without extra fields.
		RequestObject r = new RequestObject(getActivity(), "http://api-host.example:8080/api/Education/education", null);
		HttpUtil.getInstance(getActivity()).doGet(r, "", false, callBack) ;
	}
	

	@Override
	protected void onPaddingListData(ListView listView) {
		super.onPaddingListData(listView);
		setIsRefreshSwitch(false);
		listView.setBackgroundResource(R.color.white);
		listView.setDividerHeight(1);
		
		
		adapter = new JsonListAdapter(getActivity(), mData , this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
				// position 0 is the "no limit" entry, the list items follow it
				if(position == 0){
					educationId = "" ;
					education = "" ;
				}else{
					JSONObject item = mData.getJsonData().optJSONArray("data").optJSONObject(position-1);
					// Entries here are keyed by "Id", not the region lists' "item_id"; row binding
					// reads the same key, so the two must change together.
					educationId = item.optString("Id");
					education = item.optString("name");
				}
				// Rebinding moves the highlight whether a real entry or the fixed row was tapped.
				adapter.notifyDataSetChanged();
			}
		}) ;
	}

	@Override
	public int getCount() {
		// Before data arrives only the fixed row is shown; with 5 entries there are 6 rows.
		return mData ==null ? 1 : mData.getJsonData().optJSONArray("data").length()+1;
	}

	@Override
	public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View rootView, boolean isInit) {
		if(pos == 0){
			holder.title.setText("不限");
			if(StringUtil.isEmpty(educationId)){
				holder.title.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
				holder.icon.setVisibility(View.VISIBLE);
			}else{
				holder.icon.setVisibility(View.GONE);
				holder.title.setTextColor(getActivity().getResources().getColor(R.color.gray4));
			}
		}else{
			// The fixed row shifts indexes by one, so position 1 reads data[0].
			JSONObject item = mData.getJsonData().optJSONArray("data").optJSONObject(pos-1);
			holder.title.setText(item.optString("name"));
			String id1 = item.optString("Id");
			// Calling equals on the row's Id tolerates a null educationId, which simply matches no
			// entry.
			if(id1.equals(educationId)){
				holder.title.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
				holder.icon.setVisibility(View.VISIBLE);
			}else{
				holder.icon.setVisibility(View.GONE);
				holder.title.setTextColor(getActivity().getResources().getColor(R.color.gray4));
			}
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
