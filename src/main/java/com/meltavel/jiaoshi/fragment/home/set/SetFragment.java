/*
 * Hosts a three-page ViewPager (Home1Fragment, TrueQuestionFragment, StartTestFragment) under a
 * SlidingView indicator, and offers a refresh of the question bank. updateSql asks the server for
 * the bank version. getSqlDatas then downloads every question for the user's subject or education
 * level. On a worker thread, saveData uncompresses the payload, runs the helper's table-creation
 * step and inserts all rows in one transaction. It then stores the version and posts to myHandler,
 * which asks fragment1 to reload. The page fragments are cached in fragment1..3, and the page
 * listener and saveData cast them back, so those paths need the adapter to have created them.
 */
package com.meltavel.jiaoshi.fragment.home.set;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.BaseActivity;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.fragment.Home1Fragment;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;
import com.meltavel.jiaoshi.sqlLite.SqlHelper;
import com.meltavel.jiaoshi.tool.ZipUtil;
import com.meltavel.jiaoshi.view.SlidingView;

import java.io.IOException;
import java.util.Map;

import obvito.lian.com.dialoglibrary.MyAlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetFragment extends LoadingFragment {

	ViewPager pager;
	Fragment fragment1,fragment2,fragment3;

	String pid = "";
	String cid = "";
	String sid = "";
	String spid = "";
	String eid = "";
	String eStr;
	String sStr;
	String cityStr;
	/**
	 * type picks the filter getSqlDatas sends: 1 sends subjectId, and any other value (default 2)
	 * sends educationId.
	 */
	int type = 2;

	public void setCityData(String pid,String cid,String cityStr){
		this.pid = pid;
		this.cid = cid;
		this.cityStr = cityStr;
	}

	public void setSubjectData(String spid,String sid,String sStr){
		this.spid = spid;
		this.sid = sid;
		this.sStr = sStr;
	}

	public void setEData(String eid,String eStr){
		this.eid = eid;
		this.eStr = eStr;
	}

	public void setType(int type) {
		this.type = type;
	}

	public SetFragment(){
		super(true);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((BaseActivity)getActivity()).SettingTopHide(false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_set,container,false);
		// The dialog exists only from this point. showProgressDialog and dismissProgressDialog
		// silently do nothing while it is null.
		dialog = new ProgressDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);

		root.findViewById(R.id.set_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyAlertDialog(getActivity()).builder().setMsg("更新题库发现新大陆哟~")
						.setTitle("提示")
						.setNegativeButton("取消", null)
						.setPositiveButton("更新题库",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										updateSql();
									}
								}).show();
			}
		});

		root.findViewById(R.id.set_member).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("fragment_index",43);
				intent.putExtra("title","我的");
				startActivity(intent);
			}
		});


		View item1 = root.findViewById(R.id.set_left);
		View item2 = root.findViewById(R.id.set_centre);
		View item3 = root.findViewById(R.id.set_right);
		final SlidingView view = (SlidingView) root.findViewById(R.id.msg_sliding);

		pager = (ViewPager) root.findViewById(R.id.set_pager);
		// With three pages, a limit of 2 keeps the other two pages loaded from any position.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(new SetAdapter(getChildFragmentManager()));
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				// Page 0 refreshes member data only once its view is initialised. Page 1 receives
				// the user's province id. Page 2 is given fragment1 to build its title text.
				if(i == 0){
					view.moveLeft();
					if(((Home1Fragment)fragment1).isViewInit) {
						((Home1Fragment) fragment1).getMemberData(false);
					}
				}else if(i == 1){
					view.moveCentre();
					((TrueQuestionFragment)fragment2).setProvinceId(UserInfoUtil.getProvinceId(getActivity())+"");
				}else if(i == 2){
					view.moveRight();
					((StartTestFragment)fragment3).setTitleTxtStr((Home1Fragment)fragment1);
				}

			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		// Tab clicks only change the page. The indicator moves in onPageSelected.
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(0);
			}
		});
		item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1);
			}
		});
		item3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(2);
			}
		});
		return root;
	}

	/**
	 * getItem creates each page once and caches it in the outer fields, so the listener and
	 * saveData can reach it. Any position above 1 returns fragment3.
	 */
	private class SetAdapter extends FragmentPagerAdapter{

		public SetAdapter(FragmentManager fm){
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if(position == 0){
				if(fragment1 == null) {
					fragment1 = new Home1Fragment(SetFragment.this);
				}
				fragment = fragment1;
			}else if(position == 1){
				if(fragment2 == null) {
					fragment2 = new TrueQuestionFragment();
				}
				fragment = fragment2;
			}else{
				if(fragment3 == null) {
					fragment3 = new StartTestFragment();
				}
				fragment = fragment3;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	ProgressDialog dialog;

	/**
	 * The dialog stays open across all stages of the update. It is dismissed on each error path;
	 * on success it is handed to fragment1 through myHandler.
	 */
	private void updateSql(){
		showProgressDialog("正在获取题库版本，请稍后...");
		RequestObject object = new RequestObject(getActivity(), "http://api.example:8080/api/Questions/questionsDatabase",null);
		HttpUtil.getInstance(getActivity()).doPost(object,"",false,new HttpUtil.GetTaskCallBack(){
			@Override
			public void onTaskPostExecute(String callBackStr) {
				Log.e("测试", "SetFragment-Questions/questionsDatabase版本更新："+callBackStr);
				JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
				if(datas.getRet()==0){
					final String version = datas.getJsonData().optJSONObject("data").optString("version");
					getSqlDatas(version,1);
				}else{
					dismissProgressDialog();
					ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
				}
			}

			@Override
			public void onTaskPostExecuteFailure(String callBackStr) {
				dismissProgressDialog();
				MyToast.showToast(getActivity(), CommonData.NONETHINT);
			}
		});
	}

	/**
	 * Posts to the UI thread because saveData calls this from a worker thread. If the dialog is
	 * already showing, only its message changes; otherwise it is also shown.
	 */
	private void showProgressDialog(final String msg){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(dialog!= null && dialog.isShowing()){
					dialog.setMessage(msg);
				}else if(dialog != null){
					dialog.setMessage(msg);
					dialog.show();
				}
			}
		});
	}

	private void dismissProgressDialog(){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Runs on a worker thread. If uncompressing or parsing fails, it dismisses the dialog and
	 * returns before the database is opened.
	 */
	private void saveData(String data,String version){
		Log.e("测试", "SetFragment网络请求完成: "+data);
		showProgressDialog("正在解压数据，请稍后...");
		JSONArray array = null;
		JSONObject object= null;
		try {
			long oldt = System.currentTimeMillis();
			object = new JSONObject(ZipUtil.uncompress(data));
			long nowt = System.currentTimeMillis();
			Log.e("测试","SetFragment解压前:"+oldt+",解压后:"+nowt+",相差："+(nowt-oldt));

			array = object.optJSONArray("list");
		} catch (JSONException e) {
			dismissProgressDialog();
			e.printStackTrace();
			return;
		} catch (IOException e) {
			dismissProgressDialog();
			e.printStackTrace();
			return;
		}
		long sqlt1 = System.currentTimeMillis();
		SqlHelper helper =  SqlHelper.getInstance(getActivity());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Runs the helper's table-creation step on the open database before any insert.
		helper.onCreate(db);
		db.beginTransaction();
		String sql = SqlDatabse.insertQuestionsSql();
		Log.e("测试","SetFragment-saveData插入长度: "+array.length());

		showProgressDialog("正在更新本地数据，请稍后...");
		// Binds 19 values in the column order that insertQuestionsSql expects. The 18th is a
		// random number in [0, 100000) written as a string.
		for(int i=0;i<array.length();i++){
			Log.e("测试","SetFragment-saveData插入: "+i);
			object = array.optJSONObject(i);
			db.execSQL(sql,new String[]{object.optString("Id"),object.optString("title"),object.optString("type"),object.optString("questionsTypeId"),
					object.optString("answer"),object.optString("fraction"),object.optString("content"),object.optString("makeTime"),object.optString("yesNum"),
					object.optString("errorNum"),object.optString("makeNum"),object.optString("weight"),object.optString("chapterId"),object.optString("sectionId"),
					object.optString("spotId"),object.optString("analysis"),object.optString("answers"),String.valueOf(Math.random()*100000),object.optString("year")
			});
		}
		// Without setTransactionSuccessful, endTransaction would roll back every insert.
		db.setTransactionSuccessful();
		db.endTransaction();

		long sqlt2 = System.currentTimeMillis();
		Log.e("测试","SetFragment插入前:"+sqlt1+",完成后:"+sqlt2+",相差："+(sqlt2-sqlt1));

		// The key joins MyGlobal.sqlVersion with fragment1's bankUrl, so a version is kept per
		// bank URL.
		SessionUtils.storeData(getActivity(),MyGlobal.sqlVersion + ((Home1Fragment)fragment1).bankUrl, version);

		Message message = new Message();
		message.what = 1;
		Bundle bundle = new Bundle();
		bundle.putString("data",data);
		bundle.putString("version",version);
		message.setData(bundle);
		myHandler.sendMessage(message);
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the fragment.
	 * That lets the worker hand the reload back to that thread.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				// Passes the still-open dialog to fragment1's requestList.
				case 1:
					((Home1Fragment)fragment1).requestList(null,false,dialog,false);
					break;
			}
		}
	};

	private void getSqlDatas(String version,int isUpdate){
		showProgressDialog("正在获取题库，请稍后...");
		Map<String,String> params = RequestObject.getParamsMapNoSession(getActivity());
		// A page size of 9999 asks for the whole bank in one response.
		params.put("pageSize","9999");

		if(type == 1) {
			params.put("subjectId", UserInfoUtil.getSubjectId(getActivity()) + "");
		}else{
			params.put("educationId", UserInfoUtil.getEducationId(getActivity()) + "");
		}
		// With isEncode set to 1, the returned data string is what saveData passes through
		// ZipUtil.uncompress.
		params.put("isEncode","1");
		RequestObject object = new RequestObject(getActivity(), "http://api.example:8080/api/Questions/questions",params);
		HttpUtil.getInstance(getActivity()).doPost(object,"",false,new HttpUtil.GetTaskCallBack(){
			@Override
			public void onTaskPostExecute(String callBackStr) {
				Log.e("测试", "SetFragment-Questions/questions获取题库："+callBackStr);
				JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
				if(datas.getRet() == 0){
					final String listStr = datas.getJsonData().optString("data");
					// Uncompressing and inserting run on a new thread so the bulk database work
					// stays off the callback's thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							saveData(listStr,version);
						}
					}).start();
				}else{
					dismissProgressDialog();
					ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
				}
			}

			@Override
			public void onTaskPostExecuteFailure(String callBackStr) {
				dismissProgressDialog();
				MyToast.showToast(getActivity(), CommonData.NONETHINT);
			}
		});
	}
}
