/*
 * Shows a notice's summary and lets the user enter an amount and pick one of two payment methods,
 * then creates an order on the server and hands the returned payment data to the Alipay or WeChat
 * helper. The notice id and its JSON come from the hosting activity's intent extras "id" and
 * "data". The two check boxes set the shared payType field, which the server callback reads to
 * choose the payment path. A successful payment on either path sets the activity result to -1 and
 * finishes it; WeChat outcomes arrive through a broadcast receiver that is registered once and
 * unregistered in onDestroy.
 */
package com.meltavel.jiaoshi.fragment.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.DateUtil;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.tool.alipayTool;
import com.meltavel.jiaoshi.tool.weixin.WeiXinTool;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Alipay helper's callback so that result() and failure() receive the outcome of
 * the Alipay path.
 */
public class RewardFragment extends LoadingFragment implements alipayTool.alipayResult {
	View root;

	CheckBox box1, box2;

	String id;
	EditText editText;
	JSONObject data;

	public RewardFragment() {
		super(false);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_reward, container, false);
		editText = (EditText) root.findViewById(R.id.reward_edit);
		box1 = (CheckBox) root.findViewById(R.id.reward_box1);
		box2 = (CheckBox) root.findViewById(R.id.reward_box2);
		box1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a box becoming checked changes state, so unchecking a box keeps the last
				// payType; the pay button's guard stops a payment when neither box is checked.
				if (box1.isChecked()) {
					// Clearing the other box fires its listener, but that listener sees an
					// unchecked box and does nothing, so the two listeners do not loop.
					box2.setChecked(false);
					payType = 1;
				}
			}
		});
		box2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (box2.isChecked()) {
					box1.setChecked(false);
					payType = 2;
				}
			}
		});
		root.findViewById(R.id.reward_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (box1.isChecked() || box2.isChecked()) {
					pay();
				} else {
					ToastUtil.toast2_bottom(getActivity(), "请选择支付方式");
				}
			}
		});
		return root;
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		id = getActivity().getIntent().getStringExtra("id");
		String str = getActivity().getIntent().getStringExtra("data");
		try {
			data = new JSONObject(str);

			// The summary views are filled only when loadingContent() returns true.
			if (loadingContent()) {
				paddingData();
			}
		} catch (JSONException e) {
			// If parsing fails, data stays null and the summary views are never filled.
			e.printStackTrace();
		}
	}

	private void paddingData() {
		ImageView imageView = (ImageView) root.findViewById(R.id.notice_icon);
		ImageLoader.createImageLoader(getActivity()).displayImage(data.optString("thumbnail"), imageView, R.mipmap.loading);
		((TextView) root.findViewById(R.id.notice_title)).setText(data.optString("title"));
		((TextView) root.findViewById(R.id.notice_time)).setText("时间：" + DateUtil.getDateStr(data.optLong("create_time")));
		((TextView) root.findViewById(R.id.notice_see)).setText("浏览：" + data.optString("look_num"));
	}

	private void pay() {
		String pricestr = editText.getText().toString();
		try {
			// Example: "0.005" parses to less than 0.01 and is rejected, while "0.01" passes; the
			// raw text is sent on, so "1.50" goes to the server as "1.50".
			if (StringUtil.isEmpty(pricestr) || Double.parseDouble(pricestr) < 0.01) {
				ToastUtil.toast2_bottom(getActivity(), "输入金额不得低于一分钱");
				return;
			}
		} catch (NumberFormatException e) { // 不成数的金额，如只有一个小数点
			ToastUtil.toast2_bottom(getActivity(), "输入金额不得低于一分钱");
			return;
		}

		Map<String, String> param = RequestObject.getParamsMap(getActivity());
		param.put("orderAmount", "" + pricestr);
		param.put("consultationId", id);
		// Holds 1 or 2 here, because pay() only runs after a checked box has set it.
		param.put("orderType", "" + payType);
		RequestObject object = new RequestObject(getActivity(), "http://api.example:8080/api/OrderBasic/orderBasicAdd", param);
		HttpUtil.getInstance(getActivity()).doPost(object, "正在提交...", true, new HttpUtil.GetTaskCallBack() {
			@Override
			public void onTaskPostExecute(String callBackStr) {
				JsonBaseBean baseBean = JsonBaseBean.getJsonbase(callBackStr);
				// The server message is shown whatever the return code; only ret 0 goes on to
				// start a payment.
				ToastUtil.toast2_bottom(getActivity(), baseBean.getMsg());
				if (baseBean.getRet() == 0) {
					JSONObject payobject = baseBean.getJsonData().optJSONObject("data");
					switch (payType) {
					case 1:
						alipayTool tool = new alipayTool();
						tool.setalipayResultListener(RewardFragment.this);
						// The Alipay outcome comes back through result() or failure() on this
						// fragment.
						tool.pay(getActivity(), payobject.optString("url"), payobject.optString("sign"));
						break;
					case 2:
						WeiXinTool tool1 = new WeiXinTool(getActivity());
						tool1.setData(payobject.optString("appid"), payobject.optString("body"), payobject.optString("mch_id"), payobject.optString("nonce_str"), payobject.optString("out_trade_no"), payobject.optString("spbill_create_ip"), payobject.optString("total_fee"), payobject.optString("trade_type"), payobject.optString("sign"), payobject.optString("notify_url"));
						IntentFilter intentFilter = new IntentFilter();
						intentFilter.addAction("weixin");

						if (receiver == null) { // 每个页面只注册一次，页面销毁时注销
							receiver = new MyBroadcastReceiver();
							// From Android 13 the exported flag can be passed, and apps targeting
							// Android 14 must pass it for receivers registered at runtime;
							// NOT_EXPORTED limits delivery to broadcasts sent from this app.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
								getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
							} else {
								getActivity().registerReceiver(receiver,intentFilter);
							}
						}
						// The receiver is registered before the payment starts, so the "weixin"
						// result broadcast has somewhere to go.
						tool1.pay();
						break;
					}
				}
			}

			@Override
			public void onTaskPostExecuteFailure(String callBackStr) {
			}
		});
	}

	@Override
	public void result(int result) {
		// -1 is Activity.RESULT_OK, the same value the WeChat success path sets.
		getActivity().setResult(-1);
		getActivity().finish();
	}

	@Override
	public void failure() {
	}

	// 1 = Alipay, 2 = WeChat Pay, -1 = none selected
	int payType = -1;
	/**
	 * Stays null until the first WeChat payment registers it, and it is reused for later attempts.
	 */
	MyBroadcastReceiver receiver;

	@Override
	public void onDestroy() {
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// the null check skips that case.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
			// A missing errCode falls back to -1 and shows the failure message; any other code
			// shows nothing.
			int code=intent.getIntExtra("errCode",-1);
			switch (code){
			case 0:
				ToastUtil.toast2_bottom(getActivity(),"支付成功");
				getActivity().setResult(-1);
				getActivity().finish();
				break;
			case -1:
				ToastUtil.toast2_bottom(getActivity(),"支付失败");
				break;
			case -2:
				ToastUtil.toast2_bottom(getActivity(),"支付取消");
				break;
			}
		}
	}
}
