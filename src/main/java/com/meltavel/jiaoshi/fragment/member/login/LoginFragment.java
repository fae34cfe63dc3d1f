/*
 * Logs the user in with two chained requests: login posts phone and password and stores the
 * session and user_id, then getMember fetches the profile, saves it and closes the activity with
 * RESULT_OK. One ProgressDialog owned here spans both requests, which is why HttpUtil is asked for
 * none. The register and forgot-password links open DetailActivity; a finished registration
 * continues in onActivityResult to the exam-info setup, after which this activity also closes with
 * RESULT_OK.
 */
package com.meltavel.jiaoshi.fragment.member.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.LoginUilt;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.Map;

/**
 * 登录
 */
public class LoginFragment extends LoadingFragment {
	EditText phoneEdit, pwdEdit;
	Button btn;
	/**
	 * Shown in login and closed by whichever callback ends the chain: a login failure, or either
	 * getMember outcome.
	 */
	private ProgressDialog dialog;

	public LoginFragment() {
		super(true);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		dialog = new ProgressDialog(getActivity());
		phoneEdit = (EditText) view.findViewById(R.id.login_phone);
		pwdEdit = (EditText) view.findViewById(R.id.login_pwd);
		btn = (Button) view.findViewById(R.id.login_btn);
		// Both fields share one watcher, so a change in either re-checks the button.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkTxt();
			}
		};
		phoneEdit.addTextChangedListener(watcher);
		pwdEdit.addTextChangedListener(watcher);
		// Applies the rule once for the text the fields start with.
		checkTxt();
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		view.findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("title", "注册");
				intent.putExtra("fragment_index", 1);
				// Request code 1 routes the registration result to onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		view.findViewById(R.id.login_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("title", "找回密码");
				intent.putExtra("fragment_index", 3);
				// Started without a result, so its outcome does not affect this page.
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * 检测文本框是否允许点击
	 */
	private void checkTxt() {
		// Both trimmed fields must be non-empty; e.g. a phone number with a password of only
		// spaces keeps the gray style.
		if (phoneEdit.getText().toString().trim().length() > 0 && pwdEdit.getText().toString().trim().length() > 0) {
			btn.setClickable(true);
			btn.setBackgroundResource(R.drawable.btn_them_layout);
		} else {
			btn.setClickable(false);
			btn.setBackgroundResource(R.drawable.btn_gray_laout);
		}
	}

	/**
	 * 登录请求
	 */
	private void login() {
		// The map may already hold sessionId; the 3-argument RequestObject also adds the stored
		// session, and getSendParams writes that key once.
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("mobilePhone", phoneEdit.getText().toString().trim());
		params.put("password", pwdEdit.getText().toString().trim());
		dialog.setMessage("正在登录，请稍后...");
		// The dialog stays open on success, since getMember continues the chain.
		dialog.show();

		RequestObject requestObject = new RequestObject(getActivity(),
				"http://www.host.example:8080/api/Users/login", params);
		HttpUtil.getInstance(getActivity()).doPost(requestObject, "", false, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String callBackStr) {
				JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
				if (datas.getRet() == 0) {
					// sessionId is read from the top-level object, user_id from its nested "data"
					// object.
					SessionUtils.storeSession(getActivity(), datas.getJsonData().optString("sessionId")); // 保存本地
					SessionUtils.storeData(getActivity(), "user_id",
							datas.getJsonData().optJSONObject("data").optString("user_id"));
					// Only after the session is stored, so the next request is built with it.
					getMember();
				} else {
					dialog.dismiss();
					MyToast.showToast(getActivity(), datas.getMsg());
				}
			}

			@Override
			public void onTaskPostExecuteFailure(String callBackStr) {
				dialog.dismiss();
				MyToast.showToast(getActivity(), CommonData.NONETHINT);
			}
		});
	}

	/**
	 * 获取user信息
	 */
	private void getMember() {
		// Built after storeSession ran, so its constructor reads the session at that point; null
		// params means the session is the only parameter sent.
		RequestObject requestObject = new RequestObject(getActivity(),
				"http://www.host.example:8080/api/Users/personal", null);
		HttpUtil.getInstance(getActivity()).doGet(requestObject, "", false, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String callBackStr) {
				// Dismissed first in both callbacks, ending the dialog opened in login.
				dialog.dismiss();
				JsonBaseBean baseBean = JsonBaseBean.getJsonbase(callBackStr);
				if (baseBean.getRet() == 0) {
					// The whole response object is stored as text under infoData.
					SessionUtils.storeData(getActivity(), "infoData", baseBean.getJsonData().toString());
					LoginUilt.saveLoginInfo(getActivity(), baseBean);
					MyGlobal.isLogin = true;
					// RESULT_OK tells the calling page that login succeeded.
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				} else {
					// On a non-zero ret the page stays open; the session stored by login is kept.
					MyToast.showToast(getActivity(), baseBean.getMsg());
				}
			}

			@Override
			public void onTaskPostExecuteFailure(String callBackStr) {
				dialog.dismiss();
				MyToast.showToast(getActivity(), CommonData.NONETHINT);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 4: 注册完成并已自动登录（RegisterFragment 转交 Register2Fragment 的结果）
		if (requestCode == 1 && resultCode == 4) {
			// Set here without getMember, as registration already logged the user in.
			MyGlobal.isLogin = true;
			// 新账号先设置报考信息（提交到服务器），再回到调用的页面
			Intent intent = new Intent(getActivity(), DetailActivity.class);
			intent.putExtra("title", "设置报考信息");
			intent.putExtra("fragment_index", 45);
			intent.putExtra("isFromRegister", true);
			// Request code 2 routes the setup page's result to the branch below.
			startActivityForResult(intent, 2);
		} else if (requestCode == 2) {
			// Any result of the setup page, even a cancel, ends login with RESULT_OK, since the
			// new account is already logged in. Request 1 with any result other than 4 falls
			// through and does nothing.
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}
}
