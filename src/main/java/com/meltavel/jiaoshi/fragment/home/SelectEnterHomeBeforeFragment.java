/*
 * Lets the user choose a region before entering the home screen, starting from the province, city,
 * education and subject saved by UserInfoUtil. Tapping the city row shows a bottom popup built
 * from a regions response that is fetched once and then cached. Each pick updates the fields and
 * triggers an education request, whose first entry becomes the selected education while the
 * subject is cleared. On confirm, the screen either saves the fields locally and finishes with
 * result 0, or, when opened with "isFromRegister", posts them to the server, stores them in the
 * session, reloads the profile with getMember and only then finishes with result 0. The back key
 * and the activity's back button finish with result 1.
 */
package com.meltavel.jiaoshi.fragment.home;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.LogUtil;
import com.meltavel.jiaoshi.myUtil.LoginUilt;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;
import com.meltavel.jiaoshi.pop.CityPopBottom;
import com.meltavel.jiaoshi.sqlLite.HttpCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectEnterHomeBeforeFragment extends LoadingFragment {
	/**
	 * Cached regions response: it stays null until the first fetch succeeds, and later taps reuse
	 * it without another request.
	 */
	JsonBaseBean cityData;
	
	TextView cityTxt;
	/**
	 * Created in onLoadingCreateView and used only by the editSubject and getMember chain.
	 */
	private ProgressDialog dialog;
	private int provinceId=0;    //省id
	private String provinceName="";    //省名字
	private int cityId=0;     //城市ID	
	private String cityName="";    //城市名字

	private int educationId=0;    //教育程度Id
	private String educationStr="";    //教育程度

	private int subjectId=0;   //科目ID
	private String subjectStr="";  //科目名称


	/**
	 * Read from the host intent and decides which branch the confirm button takes.
	 */
	private boolean isFromRegister = false;


	public SelectEnterHomeBeforeFragment() {
		super(true);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
									Bundle savedInstanceState) {
		
		View root=inflater.inflate(R.layout.fragment_selectenterhomebefore, container, false);
        // The root must be focusable and focused so that key events reach backlistener.
        root.setFocusable(true);
		root.setFocusableInTouchMode(true);
		root.setOnKeyListener(backlistener);  //注册返回键的点击监听
		root.requestFocus();
		// The cast throws ClassCastException unless the host activity is a DetailActivity.
		DetailActivity detailActivity= (DetailActivity) getActivity();
		detailActivity.setBackBtnLinsener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result 1 marks leaving without confirming; both confirm paths set 0 instead.
				getActivity().setResult(1);
				getActivity().finish();
			}
		});
		root.findViewById(R.id.info_layout_city).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cityData==null){  //判断是否获取到城市数据
					//获取城市数据
					getCityData("0", new HttpUtil.GetTaskCallBack() {
						@Override
						public void onTaskPostExecute(String callBackStr) {
							LogUtil.t("Regions/regions获取城市返回: "+callBackStr);
							JsonBaseBean jsonBean=JsonBaseBean.getJsonbase(callBackStr);
							if(jsonBean.getRet()==0){
								cityData=jsonBean;
								showcityPop();  //展示弹出框
							}else{
								MyToast.showToast(getActivity(), jsonBean.getMsg());	
							}
						}
						@Override
						public void onTaskPostExecuteFailure(String callBackStr) {
							MyToast.showToast(getActivity(), CommonData.NONETHINT);
						}
					});
				}else{   //已获取到数据
					showcityPop();  //展示弹出框
				}
			}
		});

		isFromRegister = getActivity().getIntent().getBooleanExtra("isFromRegister", false);

		Log.e("测试","onLoadingCreateView是否是从注册界面过来: "+isFromRegister);


		dialog=new ProgressDialog(getActivity());
		cityTxt = (TextView) root.findViewById(R.id.info_city);
		// These stored values are what gets saved or posted if the user confirms without picking a
		// new city.
		provinceId = UserInfoUtil.getProvinceId(getActivity()); //省Id
		provinceName = UserInfoUtil.getProvinceName(getActivity());//省份
		cityId = UserInfoUtil.getCityId(getActivity()); //市Id
		cityName = UserInfoUtil.getCityName(getActivity());//市
		educationId = UserInfoUtil.getEducationId(getActivity());//类型Id
		educationStr = UserInfoUtil.getEducation(getActivity()); //类型
		subjectId = UserInfoUtil.getSubjectId(getActivity());//科目Id
		subjectStr = UserInfoUtil.getSubject(getActivity());//科目名称
		
		//设置初始地区
		cityTxt.setText(provinceName+cityName);
		
		//从注册界面过来则提交修改报考信息，否则存储到本地
		root.findViewById(R.id.main_test_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm is blocked with a toast while cityName is empty, for example when no
				// city was stored and none has been picked.
				if(provinceName==null || cityName.equals("")){
					MyToast.showToast(getActivity(),"请选择地区");
					return;
				}
				LogUtil.t("进入首页: "+provinceId+"，"+cityId+","+provinceName+"，"+cityName+","+educationId+","+isFromRegister);

				if(isFromRegister){
					editSubject();
				}else{


					//存储省，市Id，名称
					UserInfoUtil.saveProvinceId(getActivity(),provinceId);
					UserInfoUtil.saveCityId(getActivity(),cityId);
					UserInfoUtil.saveProvinceName(getActivity(),provinceName);
					UserInfoUtil.saveCityName(getActivity(),cityName);
					UserInfoUtil.saveSubjectId(getActivity(),subjectId);
					UserInfoUtil.saveSubject(getActivity(),subjectStr);
					UserInfoUtil.saveEducationId(getActivity(),educationId);
					UserInfoUtil.saveEducation(getActivity(),educationStr);

					getActivity().setResult(0);
					getActivity().finish();
				}
			}
		});
		
		// Finishes without calling setResult.
		root.findViewById(R.id.main_test_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		return root;
	}
	
	/**
	 * Acts only on the ACTION_DOWN of the back key, so the matching up event does not finish the
	 * activity a second time.
	 */
	private View.OnKeyListener backlistener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			if((event.getAction()==KeyEvent.ACTION_DOWN) &&
					(keyCode==KeyEvent.KEYCODE_BACK)){
				getActivity().setResult(1);
				getActivity().finish();
			}
			// Returns false even after finishing, so the event is not consumed.
			return false;
		}
	};
	
	
	/**
	 * 获取城市集合
	 * 
	 * @param provinceId
	 * @param callBack
	 */
	private void getCityData(String provinceId,HttpUtil.GetTaskCallBack callBack){
		// Uses a plain map rather than getParamsMap. The pageSize of 9999 asks for the list in a
		// single page, and HttpCache shows the given message while loading.
		Map<String,String> map=new HashMap<String, String>();
		map.put("provinceId", provinceId);
		map.put("pageSize", "9999");
		RequestObject request=new RequestObject(getActivity(),"http://www.app.example:8080/api/Regions/regions",map);
		HttpCache.getInstance(getActivity()).doGet(request,"正在获取数据，请稍后...",true, callBack);
	}

	private void showcityPop(){
		// The current province name and ids are passed to the popup as strings.
		CityPopBottom pop=new CityPopBottom(getActivity(),cityData,provinceName, provinceId+"", cityId+"");
		pop.setListener(new CityPopBottom.PopSelectListener() {
			@Override
			public void onItemClick(String pStr, String pId, String cId, String cStr) {
				// The label shows the full cStr, while cityName keeps only part of it (see below).
				cityTxt.setText(cStr);
				Log.e("测试","onItemClick选择: "+pStr+","+pId+","+cId+","+cStr);

				// parseInt throws NumberFormatException if the popup hands back a non-numeric id.
				provinceId = Integer.parseInt(pId);
				provinceName = pStr;
				cityId = Integer.parseInt(cId);
				// Keeps cStr from its third character on; a five-character cStr leaves three
				// characters, and one shorter than two characters throws.
				cityName = cStr.substring(2, cStr.length());



				// Must run after the fields above are set, because getEducationData reads
				// provinceId and cityId from them.
				getEducationData(new HttpUtil.GetTaskCallBack() {
					@Override
					public void onTaskPostExecute(String callBackStr) {
						Log.e("测试","Education/education获取教育综合: "+callBackStr);
						JsonBaseBean jsonBase=JsonBaseBean.getJsonbase(callBackStr);
						if(jsonBase.getRet()==0){

							JSONArray array=jsonBase.getJsonData().optJSONArray("data");
							// The first entry becomes the education, and the subject is reset to 0
							// and "". If the array is empty or missing, the earlier education and
							// subject stay as they are.
							if(array!=null && array.length() !=0){
								JSONObject object=array.optJSONObject(0);
								educationId = object.optInt("Id");
								educationStr = object.optString("name");
								subjectId = 0;
								subjectStr = "";
							}
						}else{
							MyToast.showToast(getActivity(), jsonBase.getMsg());
						}
					}
					@Override
					public void onTaskPostExecuteFailure(String callBackStr) {
						MyToast.showToast(getActivity(), CommonData.NONETHINT);
					}
				});

			}
		});
		pop.showAtLocation(cityTxt,
				Gravity.BOTTOM, 0, 0);
	}






	/**
	 * 获取省数据教育加科目数据，默认第一个教育ID
	 * @param callBack
	 */
	private void getEducationData(HttpUtil.GetTaskCallBack callBack){
		Map<String,String> map=new HashMap<>();
		map.put("provinceId", provinceId+"");
		map.put("cityId", cityId+"");
		RequestObject request=new RequestObject(getActivity(),"http://www.app.example:8080/api/Education/education",map);
		HttpCache.getInstance(getActivity()).doGet(request,"正在获取数据，请稍后...",true,callBack);
	}












	/**
	 * 从注册界面过来时提交修改报考信息
	 */
	private void editSubject(){
		// The dialog stays up on success and is dismissed by getMember; every other path in this
		// method dismisses it here.
		if(dialog!=null){
			dialog.setMessage("正在修改报考信息，请稍后...");
			dialog.show();
		}

		Map<String,String> map= RequestObject.getParamsMap(getActivity());
		map.put("provinceId", provinceId+"");
		map.put("cityId", cityId+"");
		map.put("subjectId", subjectId+"");
		map.put("educationId", educationId+"");

		Log.e("测试","editSubject修改报考信息: "+provinceId+","+cityId+","+educationId);

		RequestObject request=new RequestObject(getActivity(),"http://www.app.example:8080/api/Users/edit",map);
		HttpUtil.getInstance(getActivity()).doPost(request,"", false, new HttpUtil.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(String callBackStr) {
				Log.e("测试","Users/edit修改报考信息editSubject返回: "+callBackStr);
				JsonBaseBean data=JsonBaseBean.getJsonbase(callBackStr);
				// On ret 0 the selection is stored in the session and the profile is reloaded
				// before the screen closes.
				if(data.getRet()==0){
					//修改成功以后存数据
					SessionUtils.storeSelectData(getActivity(), provinceId+"",
							provinceName, cityId+"", cityName,educationId+"",
							educationStr, subjectId+"", subjectStr);
					getMember();
				}else if(data.getRet()==2){
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					MyToast.showToast(getActivity(), data.getMsg());
					SessionUtils.clearData(getActivity(), "infoData");
					SessionUtils.cleanSelectData(getActivity());
				}else{
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					MyToast.showToast(getActivity(), data.getMsg());
				}
			}

			@Override
			public void onTaskPostExecuteFailure(String callBackStr) {
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				MyToast.showToast(getActivity(), CommonData.NONETHINT);
			}
		});
	}




	/**
	 * 获取个人资料
	 */
	private void getMember(){

		// No parameters are passed for the profile request.
		RequestObject request=new RequestObject(getActivity(),"http://www.app.example:8080/api/Users/personal",null);
		HttpUtil.getInstance(getActivity()).doGet(request,"", false, new HttpUtil.GetTaskCallBack() {

			@Override
			public void onTaskPostExecute(String callBackStr) {
				// The dialog is dismissed before the ret is checked, so it closes on any response.
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}

				Log.e("测试","Users/personal获取个人资料getMember返回"+callBackStr);
				JsonBaseBean baseBean=JsonBaseBean.getJsonbase(callBackStr);
				// Only ret 0 stores the profile and finishes; any other ret leaves the screen open
				// with no message.
				if(baseBean.getRet()==0){
					SessionUtils.storeData(getActivity(), "infoData", baseBean.getJsonData().toString());
					LoginUilt.saveLoginInfo(getActivity(), baseBean);

					getActivity().setResult(0);
					getActivity().finish();
				}
			}

			@Override
			public void onTaskPostExecuteFailure(String callBackStr) {
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				MyToast.showToast(getActivity(), CommonData.NONETHINT);
			}
		});
	}


	
}
