/*
 * Shows a province picker with a fixed nationwide row at position 0, followed by the provinces
 * returned by the regions endpoint. Because of that row, getCount adds one and both the click
 * handler and the row binding subtract one from the list position. Tapping nationwide clears all
 * four selection fields. Tapping a province selects it, clears the city if the province changed,
 * and starts DetailActivity for result with request code 1, passing the same four extras that
 * CityList2Fragment reads. A RESULT_OK from that child also closes this screen, while the back
 * button returns the current selection in an intent.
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
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.BaseActivity;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.Map;

import org.json.JSONObject;

/**
 * Selection fields are seeded from the intent, changed by row taps, and read both by row binding
 * and by the back button's result.
 */
public class CityListFragment extends TabListFragment implements JsonListAdapter.AdapterListener{


	String provinceId ;
	String province ;
	
	String cityId ;
	String city ;
	

	JsonBaseBean mData ;
	
	
	
	JsonListAdapter adapter ;
	
	public CityListFragment() {
		super(false);
	}
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		
		Intent intent = getActivity().getIntent() ;
		this.provinceId = intent.getStringExtra("provinceId") ;
		this.province = intent.getStringExtra("province") ;
		
		this.cityId = intent.getStringExtra("cityId") ;
		this.city = intent.getStringExtra("city") ;
		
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
		((BaseActivity)getActivity()).getTopBar().showOnlyBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns RESULT_OK together with the current selection, even an empty
				// nationwide one.
				Intent intent = new Intent();
				intent.putExtra("provinceId", provinceId);
				intent.putExtra("province", province);
				intent.putExtra("cityId", cityId);
				intent.putExtra("city", city);
				getActivity().setResult(Activity.RESULT_OK ,intent );
				getActivity().finish();
			}
		});
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	 
	private void requestList(HttpUtil.GetTaskCallBack callBack){
		Map<String,String> bodyParams = RequestObject.getParamsMapNoSession(getActivity());
		// Sends a fixed provinceId of "0" instead of the selected province, so the list does not
		// depend on the incoming selection.
		bodyParams.put("provinceId", "0");
		RequestObject r = new RequestObject(getActivity(), "http://api-host.example:8080/api/Regions/regions", bodyParams);
		HttpUtil.getInstance(getActivity()).doGet(r, "", false, callBack) ;
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResult call below; any other result leaves
		// this screen open so another province can be picked. The result here carries no intent,
		// unlike the back button.
		if(resultCode == Activity.RESULT_OK  && requestCode == 1){
		  getActivity().setResult(Activity.RESULT_OK );
		  getActivity().finish();
		}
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
				// position 0 is the nationwide entry, the provinces follow it
				if(position == 0){
					// Empty strings rather than null keep the later equals calls and the isEmpty
					// check in row binding working.
					provinceId = "" ;
					province = "" ;
					city = "" ;
					cityId = "" ;
					adapter.notifyDataSetChanged();
					return ;
				}
				
				// The nationwide row shifts indexes by one, so position 3 reads data[2].
				JSONObject item = mData.getJsonData().optJSONArray("data").optJSONObject(position-1);
				String nid = item.optString("item_id");
				// The city is kept only when the same province is tapped again, so the child
				// screen can preselect it.
				if(!provinceId.equals(nid)){
					city = "" ;
					cityId = "" ;
				}
				provinceId = nid;
				// The list is redrawn before the child screen opens, so the new province is
				// already highlighted on return.
				adapter.notifyDataSetChanged();
				province = item.optString("name");
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", 40);
				intent.putExtra("title", "选择城市");
				
				intent.putExtra("cityId", cityId);
				intent.putExtra("provinceId", provinceId);
				intent.putExtra("city", city);
				intent.putExtra("province", province);
				
				startActivityForResult(intent, 1);
			}
		}) ;
	}

	@Override
	public int getCount() {
		// Before the response arrives, only the nationwide row exists; with 34 provinces there are
		// 35 rows.
		return mData ==null ? 1 : mData.getJsonData().optJSONArray("data").length()+1;
	}

	@Override
	public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View rootView, boolean isInit) {
		if(pos == 0){
			holder.title.setText("全国");
			// Nationwide is highlighted whenever no province is selected.
			if(StringUtil.isEmpty(provinceId)){
				holder.title.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
				holder.icon.setVisibility(View.VISIBLE);
			}else{
				holder.icon.setVisibility(View.GONE);
				holder.title.setTextColor(getActivity().getResources().getColor(R.color.gray4));
			}
		}else{
			JSONObject item = mData.getJsonData().optJSONArray("data").optJSONObject(pos-1);
			holder.title.setText(item.optString("name"));
			String id1 = item.optString("item_id");
			// Calling equals on the row id tolerates a null provinceId, which simply matches no
			// row.
			if(id1.equals(provinceId)){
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
