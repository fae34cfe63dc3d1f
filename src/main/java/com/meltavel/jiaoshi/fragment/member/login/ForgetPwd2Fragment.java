/*
 * Second step of password recovery: collects a new password twice and submits it with the phone,
 * verification code and code id taken from the hosting activity's intent, under the same extra
 * names that ForgetPwdFragment puts on its intent. The two text watchers keep the submit button
 * enabled only while both fields have text. A successful reply sets RESULT_OK and finishes the
 * activity, which is the signal ForgetPwdFragment waits for to close itself.
 */
package com.meltavel.jiaoshi.fragment.member.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.Map;

/**
 * 忘记密码(设密码)
 */
public class ForgetPwd2Fragment extends LoadingFragment {
	EditText newPwdEdit, confirmPwdEdit;
	Button button;

	/**
	 * Filled once from the launching intent; each is null when its extra is absent, and is sent to
	 * the server as is.
	 */
	String phone, code, codeId;

	public ForgetPwd2Fragment() {
		super(true);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The extras are read before the button gets its listener, so repwd always sees them set.
		Intent intent = getActivity().getIntent();
		phone = intent.getStringExtra("phone");
		code = intent.getStringExtra("code");
		codeId = intent.getStringExtra("id");

		View view = inflater.inflate(R.layout.fragment_forget_pwd2, container, false);
		newPwdEdit = (EditText) view.findViewById(R.id.f_pwd1);
		confirmPwdEdit = (EditText) view.findViewById(R.id.f_pwd2);
		button = (Button) view.findViewById(R.id.f_pwd_btn);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				repwd();
			}
		});

		// Both fields share the same watcher logic, so an edit in either one re-evaluates the
		// button from the current text of both.
		newPwdEdit.addTextChangedListener(new TextWatcher() {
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
		confirmPwdEdit.addTextChangedListener(new TextWatcher() {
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
		return view;
	}

	/**
	 * 检测文本框是否允许点击
	 */
	private void checkTxt() {
		// Trimming makes a whitespace-only entry count as empty; for example "   " gives length 0,
		// which leaves the button gray and not clickable.
		String newPwd = newPwdEdit.getText().toString().trim();
		String confirmPwd = confirmPwdEdit.getText().toString().trim();
		if (newPwd.length() > 0 && confirmPwd.length() > 0) {
			button.setClickable(true);
			button.setBackgroundResource(R.drawable.btn_them_layout);
		} else {
			button.setClickable(false);
			button.setBackgroundResource(R.drawable.btn_gray_laout);
		}
	}

	/**
	 * 提交请求
	 */
	private void repwd() {
		Map<String, String> params = RequestObject.getParamsMapNoSession(getActivity());
		// The first field is sent as passwordNew and the confirmation field as password, both
		// trimmed.
		params.put("passwordNew", newPwdEdit.getText().toString().trim());
		params.put("password", confirmPwdEdit.getText().toString().trim());
		params.put("mobilePhone", phone);
		params.put("codeId", codeId);
		params.put("code", code);

		RequestObject requestObject = new RequestObject(getActivity(),
				"http://www.host.example:8080/api/Users/forgetPassword", params);
		String loading = "正在找回密码...";
		// The server message is shown as a toast whether or not the change succeeded.
		HttpUtil.getInstance(getActivity()).doPost(requestObject, loading, true, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String callBackStr) {
				Log.e("测试", "Users/forgetPassword修改密码: " + callBackStr);
				JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
				ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
				// Only ret 0 counts as success; any other code leaves the user on this screen to
				// retry.
				if (datas.getRet() == 0) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}

			@Override
			public void onTaskPostExecuteFailure(String callBackStr) {
				// Transport failures show the shared hint rather than the server text.
				MyToast.showToast(getActivity(), CommonData.NONETHINT);
			}
		});
	}
}
