/*
 * Lists top-level chapters (parent 0), ten per page, inside a pull-to-refresh tab list. The first
 * page is fetched in onCreateViewRequestData and stored in mDatas. Pulling down reloads page 1 and
 * replaces mDatas, and reaching the last row fetches the next page and appends its rows to
 * mDatas's data array. The shared page counter is raised before a load-more request and put back
 * on failure, so a failed load leaves it where it was. Tapping a row opens DetailActivity with the
 * chapter's Id and parent "0".
 */
package com.meltavel.jiaoshi.fragment.home.chapter;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterListFragment extends TabListFragment implements JsonListAdapter.AdapterListener {

	public ChapterListFragment() {
		super(false);
	}

	/**
	 * Holds every row loaded so far; its data array grows as pages are appended.
	 */
	JsonBaseBean mDatas;
	JsonListAdapter adapter;
	/**
	 * Page number sent as pageNum; the first page is 1.
	 */
	int page = 1;
	String id;

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		id = getActivity().getIntent().getStringExtra("id");

		requestList(new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String callBackStr) {
				JsonBaseBean jsonBaseBean = JsonBaseBean
						.getJsonbase(callBackStr);
				if (jsonBaseBean.getRet() == 0) {
					mDatas = jsonBaseBean;
					// paddingListData runs only when loadingContent() returns true.
					if (loadingContent())
						paddingListData();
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

	private void requestList(HttpUtil.GetTaskCallBack callBack) {
		Map<String, String> params = new HashMap<String, String>();
		// Page size 10 and parent "0" limit the request to top-level chapters. The filters are
		// sent as empty strings rather than left out.
		params.put("pageSize", "10");
		params.put("pageNum", page + "");
		params.put("type", "1");
		params.put("parent", "0");
		params.put("provinceId", "");
		params.put("cityId", "");
		params.put("educationId", "");
		params.put("subjectId", "");
		RequestObject requestObject = new RequestObject(getActivity(),
				"http://api.edu-portal.example:8080/api/Questions/questionsTypeChapterPointList", params);
		HttpUtil.getInstance(getActivity()).doGet(requestObject, "", false,
				callBack);
	}

	private void more() {
		// The counter is raised first so the request asks for the next page. With page at 2, this
		// call sends pageNum 3, and a bad ret or a failure puts page back to 2.
		page++;
		requestList(new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String callBackStr) {
				JsonBaseBean jsonBaseBean = JsonBaseBean
						.getJsonbase(callBackStr);
				refreshOver();
				if (jsonBaseBean.getRet() == 0) {
					JSONArray array = jsonBaseBean.getJsonData().optJSONArray(
							"data");
					// New rows go into the array mDatas already holds. The adapter reads mDatas,
					// so it shows them after notifyDataSetChanged.
					JsonBaseBean.addListJSONArray(mDatas.getJsonData()
							.optJSONArray("data"), array);
					adapter.notifyDataSetChanged();
				} else {
					page--;
				}
			}

			@Override
			public void onTaskPostExecuteFailure(String callBackStr) {
				refreshOver();
				page--;
				MyToast.showToast(getActivity(),
						CommonData.NONETHINT);
			}
		});

	}

	private void refresh() {
		// A refresh starts again at page 1. On success mDatas is replaced, which drops the rows
		// earlier load-more calls had appended.
		page = 1;
		requestList(new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String callBackStr) {
				JsonBaseBean jsonBaseBean = JsonBaseBean
						.getJsonbase(callBackStr);
				refreshOver();
				if (jsonBaseBean.getRet() == 0) {
					mDatas = jsonBaseBean;
					// choiceSwitch receives the number of rows returned. The adapter still holds
					// the old bean, but getCount and OnPaddingItemData read the field mDatas, so
					// the new page shows.
					choiceSwitch(mDatas.getJsonData().optJSONArray("data")
							.length());
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onTaskPostExecuteFailure(String callBackStr) {
				refreshOver();
				MyToast.showToast(getActivity(),
						CommonData.NONETHINT);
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
		listView.setDividerHeight(1);
		// Built from mDatas with this fragment as listener, so rows are drawn by OnPaddingItemData
		// and counted by getCount.
		adapter = new JsonListAdapter(getActivity(), mDatas, this);
		listView.setBackgroundResource(R.color.bg);
		listView.setAdapter(adapter);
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
	public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder,
			JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {
		// pos indexes the data array, which covers every page loaded so far.
		final JSONObject object = mDatas.getJsonData().optJSONArray("data")
				.optJSONObject(pos);
		holder.title.setText(object.optString("name"));
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index", 24);
				intent.putExtra("title",
						object.optString("title"));
				intent.putExtra("id", object.optString("Id"));
				// "0" is the top-level value ChapterDetailFragment checks when it picks its
				// sortMode and child click targets.
				intent.putExtra("parent", "0");
				startActivity(intent);
			}
		});
	}

	@Override
	public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
		holder.title = (TextView) root.findViewById(R.id.item_chapter_txt);
	}

	@Override
	public int getCount() {
		// Row count is the current length of mDatas's data array.
		return mDatas.getJsonData().optJSONArray("data").length();
	}

}
