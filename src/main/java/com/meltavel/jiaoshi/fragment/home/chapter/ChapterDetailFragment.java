/*
 * Shows one chapter or point in detail. It reads id and parent from the hosting activity's intent,
 * fetches the item's detail, then fetches its children, and fills the screen only once both
 * responses have arrived. The screen has a header, a list whose first five rows get numbered
 * icons, and a child list that can be collapsed. The fragment is the adapter listener for the
 * first list and the inner Myadapter drives the second. Both read the fields mData and mChildData
 * rather than the bean handed to them, so those fields must be set before either adapter asks for
 * rows. Whether parent is "0" decides the sort mode, the header text and where a child tap leads.
 */
package com.meltavel.jiaoshi.fragment.home.chapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBaseAdapter;
import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChapterDetailFragment extends LoadingFragment implements
		JsonListAdapter.AdapterListener {

	View root;

	public ChapterDetailFragment() {
		super(false);
	}

	/**
	 * mData holds the detail response, an object under data with name, studyNum and list.
	 * mChildData holds the children response, a flat array under data. Each stays null until its
	 * request returns ret 0.
	 */
	JsonBaseBean mData, mChildData;
	/**
	 * Both are read from the activity intent. A null parent or "0" marks a top-level chapter, and
	 * any other value marks a sub-level entry.
	 */
	String id, parent;

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_chapter_detail, container,
				false);
		return root;
	}

	/**
	 * Fills the header and both lists; needs mData and mChildData set by the two chained requests.
	 */
	private void paddingDatas() {
		TextView t = (TextView) root.findViewById(R.id.item_know_detail_title);
		// Only sub-level entries get the replacement title; top-level ones keep the layout's text.
		if (parent != null && !parent.equals("0")) {
			t.setText("本结小点");
		}
		JSONObject object = mData.getJsonData().optJSONObject("data");
		((TextView) root.findViewById(R.id.know_detail_tilte)).setText(object
				.optString("name"));

		((TextView) root.findViewById(R.id.know_detail_people))
				.setText(object.optString("studyNum") + "人已报名学习");
		ListView listview = (ListView) root.findViewById(R.id.know_detail_list);
		listview.setDivider(null);
		JsonListAdapter adapter = new JsonListAdapter(getActivity(), mData,
				this);
		listview.setAdapter(adapter);
		final ListView listview2 = (ListView) root
				.findViewById(R.id.know_detail_list2);
		Myadapter myadapter = new Myadapter(getActivity(), mChildData, -1);
		listview2.setAdapter(myadapter);
		// Tapping the header toggles the sub-item list
		root.findViewById(R.id.chapter_detail_frame).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listview2.getVisibility() == View.VISIBLE) {
							listview2.setVisibility(View.GONE);
						} else
							listview2.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// These are read before getList runs, because both requests put them into their
		// parameters.
		id = getActivity().getIntent().getStringExtra("id");
		parent = getActivity().getIntent().getStringExtra("parent");
		getList();
	}

	private void getList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		// sortMode is "1" for sub-level entries and "0" when parent is missing or "0".
		if (parent != null && !parent.equals("0"))
			params.put("sortMode", "1");
		else
			params.put("sortMode", "0");
		RequestObject requestObject = new RequestObject(getActivity(),
				"http://api.edu-portal.example:8080/api/Questions/questionsTypeChapterPointDetails", params);
		HttpUtil.getInstance(getActivity()).doGet(requestObject, "", false,
				new HttpUtil.GetTaskCallBack() {
					@Override
					public void onTaskPostExecute(String callBackStr) {
						JsonBaseBean jsonBaseBean = JsonBaseBean
								.getJsonbase(callBackStr);

						// ret 0 means success. Any other value shows the server's message and
						// stops here, so requestList never runs and the content is never filled.
						if (jsonBaseBean.getRet() == 0) {
							mData = jsonBaseBean;
							// Chained here, not run in parallel, so mData is always set before
							// mChildData arrives.
							requestList();
						} else {
							ToastUtil.toast2_bottom(getActivity(),
									jsonBaseBean.getMsg());
						}

					}

					@Override
					public void onTaskPostExecuteFailure(String callBackStr) {
						// A transport failure only shows a toast; no retry is made, and the
						// chained child request is never sent.
						MyToast.showToast(getActivity(),
								CommonData.NONETHINT);
					}
				});
	}

	private void requestList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "1");
		// The children are looked up with this item's id as their parent. Type and the empty
		// filters match ChapterListFragment's request, but no paging parameters are sent.
		params.put("parent", id);
		params.put("provinceId", "");
		params.put("cityId", "");
		params.put("educationId", "");
		params.put("subjectId", "");
		RequestObject requestObject = new RequestObject(getActivity(),
				"http://api.edu-portal.example:8080/api/Questions/questionsTypeChapterPointList", params);
		HttpUtil.getInstance(getActivity()).doGet(requestObject, "", false,
				new HttpUtil.GetTaskCallBack() {
					@Override
					public void onTaskPostExecute(String callBackStr) {
						JsonBaseBean jsonBaseBean = JsonBaseBean
								.getJsonbase(callBackStr);

						if (jsonBaseBean.getRet() == 0) {
							mChildData = jsonBaseBean;
							// paddingDatas runs only when loadingContent() returns true.
							if (loadingContent())
								paddingDatas();
						} else {
							ToastUtil.toast2_bottom(getActivity(),
									jsonBaseBean.getMsg());
						}

					}

					@Override
					public void onTaskPostExecuteFailure(String callBackStr) {
						MyToast.showToast(getActivity(),
								CommonData.NONETHINT);
					}
				});
	}

	@Override
	public JsonBeanAdapter.ViewHolder obtainViewHolder() {
		return null;
	}

	@Override
	public int obtainLayoutID() {
		return R.layout.item_know_detail;
	}

	@Override
	public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean,
			int pos, View root, boolean isInitRoot) {
		// Rows come from data.list of the detail response. pos indexes that array, which is the
		// same array getCount measures.
		final JSONObject object = mData.getJsonData().optJSONObject("data")
				.optJSONArray("list").optJSONObject(pos);
		holder.title.setText(object.optString("title"));
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				// The row's title, its content as web and its articleId go along as extras with
				// fragment_index 22.
				intent.putExtra("fragment_index", 22);
				intent.putExtra("title",
						object.optString("title"));
				intent.putExtra("web",
						object.optString("content"));
				intent.putExtra("id", object.optString("articleId"));
				startActivity(intent);
			}
		});
		// Only positions 0 to 4 get a numbered icon; for pos 5 and beyond the icon is left
		// untouched.
		switch (pos) {
		case 0:
			holder.icon.setImageResource(R.mipmap.no1);
			break;
		case 1:
			holder.icon.setImageResource(R.mipmap.no2);
			break;
		case 2:
			holder.icon.setImageResource(R.mipmap.no3);
			break;
		case 3:
			holder.icon.setImageResource(R.mipmap.no4);
			break;
		case 4:
			holder.icon.setImageResource(R.mipmap.no5);
			break;
		}

	}

	@Override
	public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
		holder.title = (TextView) root.findViewById(R.id.item_know_detail_title);
		holder.icon = (ImageView) root.findViewById(R.id.know_detail_icon);
	}

	@Override
	public int getCount() {
		// Row count is the length of data.list. The adapter is built only in paddingDatas, after
		// mData is set.
		return mData.getJsonData().optJSONObject("data").optJSONArray("list")
				.length();
	}

	/**
	 * Adapter for the child list. It reads mChildData and the enclosing fragment's parent and id
	 * fields.
	 */
	public class Myadapter extends JsonBaseAdapter {

		public Myadapter(Context context, JsonBaseBean jsonBaseBean, int layID) {
			super(context, jsonBaseBean, layID);
		}

		@Override
		public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean,
				int pos, View root, boolean isInitRoot) {
			// Rows here are a flat array under data; it reads the outer field mChildData, not the
			// jsonBean passed in.
			final JSONObject object = mChildData.getJsonData()
					.optJSONArray("data").optJSONObject(pos);
			holder.title.setText(object.optString("name"));
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							DetailActivity.class);
					// For a top-level chapter, the extras take the shape ChapterListFragment sends
					// with index 24: the child's Id, plus this item's id as parent instead of "0".
					// For a sub-level entry, the child's whole JSON object goes as a string under
					// data with index 21.
					if (parent == null || parent.equals("0")) {
						intent.putExtra("fragment_index", 24);
						intent.putExtra("title",
								object.optString("title"));
						intent.putExtra("id", object.optString("Id"));
						intent.putExtra("parent", id);
						startActivity(intent);
					} else {
						intent.putExtra("fragment_index", 21);
						intent.putExtra("title", "要点详情");
						intent.putExtra("data", object.toString());
						startActivity(intent);
					}
				}
			});
		}

		@Override
		public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
			holder.title = (TextView) root.findViewById(R.id.item_chapter_txt);

		}

		@Override
		public JsonBeanAdapter.ViewHolder obtainViewHolder() {
			return new JsonBeanAdapter.ViewHolder();
		}

		@Override
		public int obtainLayoutID() {
			return R.layout.item_chapter;
		}

		@Override
		public int getCount() {
			// Count is the length of the flat data array, so an item with no children shows an
			// empty list.
			return mChildData.getJsonData().optJSONArray("data").length();
		}
	}

}
