/*
 * First step of password recovery: the user enters a phone number, asks for a verification code,
 * and types the code they receive. A successful code request stores the returned BizId in id. The
 * next button then opens DetailActivity with the phone, id and code for the password-setting step.
 * When that step returns RESULT_OK, this activity finishes as well, which ends the whole flow.
 */
package com.meltavel.jiaoshi.fragment.member.login;

import android.app.Activity;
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
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.view.TimerButton;

import java.util.Map;

/**
 * 忘记密码
 */
public class ForgetPwdFragment extends LoadingFragment {
	EditText phoneEdit, codeEdit;
	TimerButton getCodeBtn;
	Button registerBtn;

	/**
	 * Starts empty, so sumbit passes "" as the id if no code request has succeeded yet. Each later
	 * success overwrites it, so the most recent code request wins.
	 */
	String id = "";

	public ForgetPwdFragment() {
		super(true);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forget_pwd, container, false);

		phoneEdit = (EditText) view.findViewById(R.id.register_phone);
		codeEdit = (EditText) view.findViewById(R.id.register_code);

		// The phone value drives both buttons, so this watcher refreshes the code button and the
		// next button, while the code watcher only refreshes the next button.
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkPhone();
				checkTxt();
			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {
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

		getCodeBtn = (TimerButton) view.findViewById(R.id.register_getcode);
		registerBtn = (Button) view.findViewById(R.id.register_btn);
		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown is restarted before the request is sent, so it runs whether or not
				// the request succeeds.
				getCodeBtn.restartCount();
				getcode();
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sumbit();
			}
		});

		return view;
	}

	/**
	 * 检查电话
	 */
	private void checkPhone() {
		String phoneStr = phoneEdit.getText().toString().trim();
		if (phoneStr.length() > 0) {
			getCodeBtn.setClickable(true);
			// While a phone is present the button stays clickable, and TimerButton's isTouch flag
			// alone picks the theme or gray background.
			if (getCodeBtn.isTouch) {
				getCodeBtn.setBackgroundResource(R.drawable.btn_them_layout);
			} else {
				getCodeBtn.setBackgroundResource(R.drawable.btn_gray_laout);
			}
		} else {
			// With an empty phone the code button is disabled and grayed regardless of isTouch.
			getCodeBtn.setClickable(false);
			getCodeBtn.setBackgroundResource(R.drawable.btn_gray_laout);
		}
	}

	/**
	 * 检测文本框是否允许点击
	 */
	private void checkTxt() {
		String phone = phoneEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		// Both a phone and a code are needed; for example phone "138..." with code " " trims to an
		// empty code and keeps the button disabled.
		if (phone.length() > 0 && code.length() > 0) {
			registerBtn.setClickable(true);
			registerBtn.setBackgroundResource(R.drawable.btn_them_layout);
		} else {
			registerBtn.setClickable(false);
			registerBtn.setBackgroundResource(R.drawable.btn_gray_laout);
		}
	}

	/**
	 * 获取验证码
	 */
	private void getcode() {
		String phone = phoneEdit.getText().toString().trim();
		Map<String, String> params = RequestObject.getParamsMapNoSession(getActivity());
		params.put("phoneNum", phone);
		// The phone number goes under phoneNum together with a fixed type of "phone".
		params.put("type", "phone");

		RequestObject requestObject = new RequestObject(getActivity(),
				"http://www.host.example:8080/api/Users/sendVerify", params);
		String loading = "正在获取验证码...";
		HttpUtil.getInstance(getActivity()).doPost(requestObject, loading, true, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String callBackStr) {
				JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
				ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
				if (datas.getRet() == 0) {
					// BizId sits inside the nested data object of the reply and is kept for sumbit
					// to forward as the id extra.
					id = datas.getJsonData().optJSONObject("data").optString("BizId");
				}
			}

			@Override
			public void onTaskPostExecuteFailure(String callBackStr) {
				MyToast.showToast(getActivity(), CommonData.NONETHINT);
			}
		});
	}

	/**
	 * 下一步
	 */
	private void sumbit() {
		// No request is sent here; the trimmed phone and code plus the stored id are handed to the
		// next screen, which performs the actual reset.
		Intent intent = new Intent(getActivity(), DetailActivity.class);
		intent.putExtra("title", "找回密码");
		// Index 4 is the value passed to DetailActivity in the fragment_index extra.
		intent.putExtra("fragment_index", 4);
		intent.putExtra("phone", phoneEdit.getText().toString().trim());
		intent.putExtra("id", id);
		intent.putExtra("code", codeEdit.getText().toString().trim());
		// Request code 1 is the only request started here, so onActivityResult does not need to
		// check it.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// On success the next screen has already finished itself, and finishing here as well
		// returns the user past both recovery screens.
		if (resultCode == Activity.RESULT_OK) {
			getActivity().finish();
		}
	}
}
