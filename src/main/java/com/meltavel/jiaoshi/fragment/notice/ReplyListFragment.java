/*
 * Shows a paged list of comments for the record whose id comes from the hosting activity's intent,
 * and lets the user post a new comment from a footer. The first load, pull-down refresh and
 * scroll-to-end loading all go through requestList, which asks for one page of 10 rows. Each
 * response bean is kept in mDatas, and its "data" array backs the list. refresh resets to page 1
 * and replaces mDatas. more appends the next page's rows into the existing array. The adapter
 * calls back into this fragment for the layout, the row count and row binding, and reads mDatas
 * directly each time.
 */
package com.meltavel.jiaoshi.fragment.notice;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyListFragment extends TabListFragment implements JsonListAdapter.AdapterListener
{
	/**
	 * Latest accepted list response. Its jsonData "data" array is the list's backing rows. It
	 * stays null until the first successful load.
	 */
	JsonBaseBean mDatas;
	JsonListAdapter adapter;
	/**
	 * Taken from the intent extra "id" and sent as consultationId on both the list and the post
	 * requests.
	 */
	String id;
	/**
	 * Footer input box, assigned in onPaddingListData. reply clears it after a successful post.
	 */
	EditText editText;
	/**
	 * Page number sent as pageNum, starting at 1. refresh resets it and more advances it.
	 */
	int page=1;
	public ReplyListFragment()
	{
		super(false);
	}
	@Override
	protected void onCreateViewRequestData() 
	{
		super.onCreateViewRequestData();
		// Must be read before requestList, because the request map puts this id.
		id=getActivity().getIntent().getStringExtra("id");
		requestList(new HttpUtil.GetTaskCallBack()
		{
			@Override
			public void onTaskPostExecute(String callBackStr)
			{
				JsonBaseBean baseBean=JsonBaseBean.getJsonbase(callBackStr);
				// A non-zero ret shows the server message and returns before the list and footer
				// are built.
				if(baseBean.getRet()!=0)
				{
					ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
					return;
				}
				// mDatas is assigned before paddingListData, because the adapter created in
				// onPaddingListData wraps it and getCount reads it.
				mDatas=baseBean;
				setEmptyStr("还不快来抢沙发~");
				if(loadingContent())
				{
					paddingListData();
				}
			}
			@Override
			public void onTaskPostExecuteFailure(String callBackStr) 
			{
				MyToast.showToast(getActivity(), CommonData.NONETHINT);
			}
		});
	}
	private void requestList(HttpUtil.GetTaskCallBack callBack)
	{
		// For example, page 3 sends pageNum=3 with pageSize=10.
		Map<String, String> mapPer = new HashMap<String, String>();
		mapPer.put("pageSize", "10");
		mapPer.put("pageNum",page+"");
		mapPer.put("consultationId", id);
		RequestObject object=new RequestObject(getActivity(), "http://www.api-host.example:8080/api/Consultation/consultationComment", mapPer);
		HttpUtil.getInstance(getActivity()).doGet(object, "", false, callBack);
	}
	private void more()
	{
		// The page is advanced before the request; a non-zero ret or a failed request steps it
		// back so the same page is asked for next time.
		page++;
		requestList(new HttpUtil.GetTaskCallBack()
		{
			@Override
			public void onTaskPostExecute(String callBackStr) 
			{
				// refreshOver runs before any early return, so it is reached on every outcome.
				refreshOver();
				JsonBaseBean baseBean=JsonBaseBean.getJsonbase(callBackStr);
				if(baseBean.getRet()!=0)
				{
					page--;
					return;
				}
				// The new rows are appended in place into the current data array, and mDatas
				// itself is kept. For example, 10 loaded rows plus 10 from page 2 make getCount
				// return 20 after notifyDataSetChanged.
				JSONArray jsonArray=baseBean.getJsonData().optJSONArray("data");
				JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"), jsonArray);
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onTaskPostExecuteFailure(String callBackStr)
			{
				refreshOver();
				page--;
				MyToast.showToast(getActivity(), CommonData.NONETHINT);
			}
		});
	}
	private void refresh()
	{
		// Back to the first page, so a following more asks for page 2.
		page=1;
		requestList(new HttpUtil.GetTaskCallBack()
		{
			@Override
			public void onTaskPostExecute(String callBackStr) 
			{
				refreshOver();
				JsonBaseBean baseBean=JsonBaseBean.getJsonbase(callBackStr);
				if(baseBean.getRet()!=0)
				{
					return;
				}
				// The bean is replaced wholesale. getCount and OnPaddingItemData read this field,
				// so they pick up the new rows.
				mDatas=baseBean;
				// Passes the fresh row count to choiceSwitch.
				choiceSwitch(mDatas.getJsonData().optJSONArray("data").length());
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onTaskPostExecuteFailure(String callBackStr) 
			{
				refreshOver();
				MyToast.showToast(getActivity(), CommonData.NONETHINT);
			}
		});
	}
	private void reply(String content)
	{
		Map<String, String> mapPer = new HashMap<String, String>();
		// The author id is read from the session store under "user_id".
		mapPer.put("commentPeople", SessionUtils.extractData(getActivity(), "user_id"));
		mapPer.put("consultationId", id);
		mapPer.put("content", content);
		RequestObject object=new RequestObject(getActivity(), "http://www.api-host.example:8080/api/Consultation/consultationCommentAdd", mapPer);
		HttpUtil.getInstance(getActivity()).doPost(object, "正在提交...", true, new HttpUtil.GetTaskCallBack()
		{
			@Override
			public void onTaskPostExecute(String callBackStr) 
			{
				refreshOver();
				JsonBaseBean baseBean=JsonBaseBean.getJsonbase(callBackStr);
				// The server message is shown whether the post was accepted or not.
				ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
				if(baseBean.getRet()!=0)
				{
					return;
				}
				// Clears the input and reloads from page 1, so the list is fetched again after the
				// post.
				editText.setText("");
				refresh();
			}
			@Override
			public void onTaskPostExecuteFailure(String callBackStr) 
			{
				MyToast.showToast(getActivity(), CommonData.NONETHINT);
			}
		});
	}
	
	@Override
	protected void onListPullDownToRefresh(ListView listView) 
	{
		super.onListPullDownToRefresh(listView);
		refresh();
	}
	@Override
	protected void onListLastItemVisible(ListView listView)
	{
		super.onListLastItemVisible(listView);
		// Reaching the last row loads the next page through more.
		more();
	}
	@Override
	protected void onPaddingListData(ListView listView) 
	{
		super.onPaddingListData(listView);
		View bottomView=LayoutInflater.from(getActivity()).inflate(R.layout.reply_bottom, null);
		editText=(EditText) bottomView.findViewById(R.id.reply_edit);
		// Declared final so the click and text listeners below can use it.
		final Button btn= (Button) bottomView.findViewById(R.id.reply_btn);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view)
			{
				// Sends the trimmed text of the input box.
				String str=editText.getText().toString().trim();
				reply(str);
			}
		});
		editText.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				// The button is made clickable and themed only when the trimmed text is non-empty.
				// Whitespace-only input counts as empty and greys it out.
				String str=editText.getText().toString().trim();
				if(str.length()>0)
				{
					btn.setClickable(true);
					btn.setBackgroundResource(R.drawable.btn_them_layout);
				}else
				{
					btn.setClickable(false);
					btn.setBackgroundResource(R.drawable.btn_gray_laout);
				}
			}
		});
		addFootView(bottomView);
		listView.setDividerHeight(1);
		// The adapter receives this fragment as its listener, so it uses the callbacks below.
		adapter=new JsonListAdapter(getActivity(), mDatas,this);
		listView.setBackgroundResource(R.color.bg);
		listView.setAdapter(adapter);
	}
	@Override
	public void OnPaddingItemData(JsonBeanAdapter.ViewHolder mViewHolder, JsonBaseBean baseBean,
			int postion, View convertView, boolean isFirst)
	{
		// Reads the row at postion from the fragment's current mDatas rather than the baseBean
		// argument, so binding matches getCount.
		JSONObject object=mDatas.getJsonData().optJSONArray("data").optJSONObject(postion);
		ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("facePath"), mViewHolder.icon,R.mipmap.loading);
		mViewHolder.title.setText(object.optString("name"));
		// optLong yields 0 when create_time is missing, and that 0 is still formatted.
		mViewHolder.time.setText(DateUtil.getDateTimeStr(object.optLong("create_time")));
		mViewHolder.content.setText(object.optString("content"));
	}
	@Override
	public void OnInitViewHolder(JsonBeanAdapter.ViewHolder mViewHolder,View convertView)
	{
		// Binds the views of item_reply, the layout named by obtainLayoutID, to the holder fields
		// that OnPaddingItemData fills.
		mViewHolder.icon=(ImageView) convertView.findViewById(R.id.reply_icon);
		mViewHolder.title=(TextView) convertView.findViewById(R.id.reply_name);
		mViewHolder.time=(TextView) convertView.findViewById(R.id.reply_time);
		mViewHolder.content=(TextView) convertView.findViewById(R.id.reply_con);
	}
	@Override
	public JsonBeanAdapter.ViewHolder obtainViewHolder() {
		return new JsonBeanAdapter.ViewHolder();
	}
	@Override
	public int obtainLayoutID() {
		return R.layout.item_reply;
	}
	@Override
	public int getCount() {
		// The count is the length of the current data array, so mDatas must already be loaded.
		return mDatas.getJsonData().optJSONArray("data").length();
	}
}
