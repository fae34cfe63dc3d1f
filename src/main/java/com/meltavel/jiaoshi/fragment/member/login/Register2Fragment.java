/*
 * Final registration step: the user sets a password, and the fragment then chains three requests.
 * It registers, logs in with the same phone and password to store the session and user_id, and
 * loads the personal profile. The saved profile is then returned to the caller with RESULT_OK
 * before the activity finishes. One progress dialog spans the whole chain: only its message
 * changes between steps, and any failing step dismisses it and shows a toast. The phone, code id
 * and code come from the hosting activity's intent, read in onCreateViewRequestData.
 */
package com.meltavel.jiaoshi.fragment.member.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.LoginUilt;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.Map;

/**
 * 注册_设置密码
 */
public class Register2Fragment extends LoadingFragment {
	Button btn;
	EditText pwdEdit;
	/**
	 * Created in onLoadingCreateView and reused by register, login and getMember, so all three
	 * steps show a single dialog.
	 */
	private ProgressDialog dialog;

	String phone, code, codeId;

	public Register2Fragment() {
		super(true);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register2, container, false);

		btn = (Button) view.findViewById(R.id.register_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		// The dialog is created after the click listener is attached; register checks it for null
		// before showing it.
		dialog = new ProgressDialog(getActivity());

		pwdEdit = (EditText) view.findViewById(R.id.register_pwd);
		pwdEdit.addTextChangedListener(new TextWatcher() {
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
		});

		// When the switch is checked, HideReturnsTransformationMethod shows the password as plain
		// text; when it is unchecked, PasswordTransformationMethod masks it again.
		Switch register_switch = (Switch) view.findViewById(R.id.register_switch);
		register_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isChecked()) {
					pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		return view;
	}

	/**
	 * Fills phone, codeId and code, which register sends. The fields stay null if the extras are
	 * missing.
	 */
	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();

		Intent intent = getActivity().getIntent();
		phone = intent.getStringExtra("phone");
		codeId = intent.getStringExtra("id");
		code = intent.getStringExtra("code");
	}

	/**
	 * 检测文本框是否允许点击
	 */
	private void checkTxt() {
		String pwd = pwdEdit.getText().toString().trim();
		if (pwd.length() > 0) {
			btn.setClickable(true);
			btn.setBackgroundResource(R.drawable.btn_them_layout);
		} else {
			btn.setClickable(false);
			btn.setBackgroundResource(R.drawable.btn_gray_laout);
		}
	}

	/**
	 * 注册请求
	 */
	private void register() {
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("mobilePhone", phone);
		String pwd = pwdEdit.getText().toString().trim();
		params.put("password", pwd);
		params.put("codeId", codeId);
		params.put("code", code);

		// The request below passes an empty loading text, so this dialog is the only progress
		// display during the chain.
		if (dialog != null) {
			dialog.setMessage("正在注册，请稍后...");
			dialog.show();
		}
		Log.e("测试", "onTaskPostExecute注册信息: " + phone + "," + codeId + "," + code);

		RequestObject requestObject = new RequestObject(getActivity(),
				"http://www.host.example:8080/api/Users/registers", params);
		HttpUtil.getInstance(getActivity()).doPost(requestObject, "", false, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String callBackStr) {
				Log.e("测试", "onTaskPostExecute注册返回: " + callBackStr);
				JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
				// The sessionId is stored before ret is checked. getString throws when the key is
				// absent, and the catch only logs that case, so a failed registration still
				// reaches the ret check.
				try {
					String session = datas.getJsonData().getString("sessionId");
					SessionUtils.storeSession(getActivity(), session); // 保存本地
				} catch (Exception e) {
					Log.e("测试", "onTaskPostExecute注册返回Json解析错误 ");
				}
				if (datas.getRet() == 0) {
					// The password is read again from the field and trimmed, so login uses the
					// same value that was registered.
					login(phone, pwdEdit.getText().toString().trim());
				} else {
					// Each failure path dismisses the dialog itself, because the chain stops
					// there.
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
	 * 自动登录
	 */
	private void login(String phone, String password) {
		// The message is changed only while the dialog is still showing, so login does not reopen
		// a dismissed dialog.
		if (dialog != null && dialog.isShowing())
			dialog.setMessage("自动登录中，请稍后...");
		Map<String, String> params = RequestObject.getParamsMap(getActivity());
		params.put("mobilePhone", phone);
		params.put("password", password);

		RequestObject requestObject = new RequestObject(getActivity(),
				"http://www.host.example:8080/api/Users/login", params);
		HttpUtil.getInstance(getActivity()).doPost(requestObject, "", false, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String callBackStr) {
				JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
				if (datas.getRet() == 0) {
					// optString yields "" rather than throwing if a key is missing. The session is
					// replaced with the login session, and user_id comes from the nested data
					// object.
					SessionUtils.storeSession(getActivity(), datas.getJsonData().optString("sessionId")); // 保存本地
					SessionUtils.storeData(getActivity(), "user_id",
							datas.getJsonData().optJSONObject("data").optString("user_id"));
					// Profile loading starts only after the login session has been stored.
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
		// The request has no parameter map and uses GET, and it runs only after login has stored
		// the session.
		RequestObject requestObject = new RequestObject(getActivity(),
				"http://www.host.example:8080/api/Users/personal", null);
		HttpUtil.getInstance(getActivity()).doGet(requestObject, "", false, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String callBackStr) {
				JsonBaseBean baseBean = JsonBaseBean.getJsonbase(callBackStr);
				if (baseBean.getRet() == 0) {
					// The raw profile JSON is saved under infoData, and LoginUilt then receives
					// the parsed bean.
					SessionUtils.storeData(getActivity(), "infoData", baseBean.getJsonData().toString());
					LoginUilt.saveLoginInfo(getActivity(), baseBean);

					// The result intent carries the phone as username and the trimmed password, so
					// the caller receives the new credentials along with RESULT_OK.
					Intent intent = new Intent();
					intent.putExtra("username", phone);
					intent.putExtra("password", pwdEdit.getText().toString().trim());
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				} else {
					dialog.dismiss();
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
}
