/*
 * Shows a single-choice list from the "data" array of mData in a popup of fixed height 400, with
 * one row marked as selected. It builds a JsonListAdapter and passes itself as that adapter's
 * listener, so the adapter takes its row layout, view holders, row binding and item count from
 * this class. The selected row is found by matching id against each row's "Id" field, or by index
 * pos when id is empty. Tapping a row dismisses the popup and passes the position, "Id" and "name"
 * of that row to the listener; tapping the surrounding layout only dismisses.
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

public class EducationPop extends BasePopWindow implements JsonListAdapter.AdapterListener {
	
	PopSelectListener listener;
	Context mContext;
	JsonBaseBean mData;
	int pos;
	/**
	 * pos is the selected index used only when id is empty; id, when set, takes precedence.
	 */
	String id;
	
	public interface PopSelectListener{
		/**
		 * id and name are the tapped row's "Id" and "name" fields as strings.
		 */
		void onItemClick(int position, String id, String name);
	}
	
	public void setListener(PopSelectListener listener){
		this.listener = listener;
	}
	
	public EducationPop(Activity context, JsonBaseBean data, int pos, String id) {
		super(context);
		
		this.mData = data;
		this.pos = pos;
		this.mContext = context;
		this.id = id;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.pop_km, null);
		ListView listView = (ListView) root.findViewById(R.id.pop_km_list);
		
		// The adapter calls back into this object for its layout, holders, binding and count.
		JsonListAdapter adapter = new JsonListAdapter(context, data,this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				dismiss();
				if(listener!=null){
					// The row is read from mData by position, matching how OnPaddingItemData binds
					// it.
					JSONObject object = mData.getJsonData().optJSONArray("data").optJSONObject(position);
					listener.onItemClick(position,object.optString("Id"),object.optString("name"));
				}
					
			}
		});
		
		root.findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		this.setContentView(root);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 400 is passed as a pixel height, so the popup's physical size varies with screen
		// density.
		this.setHeight(400);
	}

	@Override
	public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean data,int pos, View root, boolean flag) {
		// Binds from mData by position and does not read the data argument.
		JSONObject object = mData.getJsonData().optJSONArray("data").optJSONObject(pos);
		// E.g. id "" and pos 2 marks row 2; id "7" marks the row whose "Id" is "7" whatever pos
		// is.
		if(StringUtil.isEmpty(id)){
			if(this.pos==(pos)){
				holder.title.setTextColor(mContext.getResources().getColor(R.color.theme_color));
				holder.icon.setVisibility(View.VISIBLE);
			}else{
				holder.icon.setVisibility(View.GONE);
				holder.title.setTextColor(mContext.getResources().getColor(R.color.gray4));
			}
		}else{
			String oid = object.optString("Id");
			// More than one row is marked if several share the same "Id".
			if(oid.equals(id)){
				holder.title.setTextColor(mContext.getResources().getColor(R.color.theme_color));
				holder.icon.setVisibility(View.VISIBLE);
			}else{
				holder.icon.setVisibility(View.GONE);
				holder.title.setTextColor(mContext.getResources().getColor(R.color.gray4));
			}
		}
		holder.title.setText(object.optString("name"));
		
	}

	@Override
	public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
		// Fills the holder's views once per newly inflated row.
		holder.title = (TextView) root.findViewById(R.id.pop_item_txt);
		holder.icon =  (ImageView) root.findViewById(R.id.pop_item_right);
		
	}

	@Override
	public JsonBeanAdapter.ViewHolder obtainViewHolder() {
		return new JsonBeanAdapter.ViewHolder();
	}

	@Override
	public int obtainLayoutID() {
		// Each row is inflated from pop_item, which holds the text and check-mark views used
		// above.
		return R.layout.pop_item;
	}

	@Override
	public int getCount() {
		// A null mData gives an empty list, since OnPaddingItemData reads mData for every row.
		return mData==null?0:mData.getJsonData().optJSONArray("data").length();
	}
	
}
