/*
 * Collects a new phone number and an SMS code, then changes the account's number through three
 * chained server calls. getcode posts to sendVerify and stores the returned BizId in id. checkCode
 * posts the number, that id and the typed code to editPhone. Only when editPhone returns ret 0
 * does bindNewPhone post the old number (the host activity's "phone" extra) and the new one to
 * editPhoneNew. On success the new number goes back in a RESULT_OK result and the host activity
 * finishes, while text watchers keep the buttons enabled only while their fields are non-empty.
 */
package com.meltavel.jiaoshi.fragment.member.list.phone;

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
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.view.TimerButton;

import java.util.Map;

/**
 * 我的-安全中心-修改手机号码
 */
public class EditPhone2Fragment extends LoadingFragment {

    EditText phoneEdit, codeEdit;
    TimerButton getCodeBtn;
    Button registerBtn;
    /**
     * Verification id from the last successful sendVerify reply. It is null until a code request
     * succeeds, and checkCode sends it as codeId in whatever state it is.
     */
    String id;

    public EditPhone2Fragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_edit_phone2, container, false);
        phoneEdit = (EditText) root.findViewById(R.id.register_phone);
        codeEdit = (EditText) root.findViewById(R.id.register_code);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A phone edit can change both buttons. The code watcher below calls only
                // checkTxt, because the get-code button depends on the phone field alone.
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

        getCodeBtn = (TimerButton) root.findViewById(R.id.register_getcode);
        registerBtn = (Button) root.findViewById(R.id.register_btn);
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown restarts as soon as the tap happens, before the request is sent
                // and whatever the reply turns out to be.
                getCodeBtn.restartCount();
                getcode();
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode();
            }
        });

        return root;
    }

    /**
     * 监测输入框
     */
    private void checkPhone() {
        // The value is trimmed, so a field holding only spaces counts as empty and disables the
        // button.
        String phone = phoneEdit.getText().toString().trim();
        if (phone.length() > 0) {
            getCodeBtn.setClickable(true);
            // Even when clickable, the button keeps the gray background unless the TimerButton's
            // isTouch flag is set.
            if (getCodeBtn.isTouch)
                getCodeBtn.setBackgroundResource(R.drawable.btn_them_layout);
            else
                getCodeBtn.setBackgroundResource(R.drawable.btn_gray_laout);
        } else {
            getCodeBtn.setClickable(false);
            getCodeBtn.setBackgroundResource(R.drawable.btn_gray_laout);
        }
    }

    private void checkTxt() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Example: phone "138" with an empty code leaves submit gray and unclickable, and typing
        // any code character enables it. Neither value gets a format or length check here.
        if (phone.length() > 0 && code.length() > 0) {
            registerBtn.setClickable(true);
            registerBtn.setBackgroundResource(R.drawable.btn_them_layout);
        } else {
            registerBtn.setClickable(false);
            registerBtn.setBackgroundResource(R.drawable.btn_gray_laout);
        }
    }

     /*-----------接口 api/Users/sendVerify 发送验证短信---------*/

    /**
     * 获取验证码
     */
    private void getcode() {
        final String phone = phoneEdit.getText().toString().trim();

        // Starts from the common parameter map that RequestObject builds for the activity, then
        // adds the target number and the type.
        Map<String, String> map = RequestObject.getParamsMap(getActivity());
        map.put("phoneNum", phone);
        map.put("type", "phone");
        RequestObject requestObject = new RequestObject(getActivity(), "http://www.app.example:8080/api/Users/sendVerify", map);
        HttpUtil.getInstance(getActivity()).doPost(requestObject, "正在获取验证码...", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                // The server message is toasted for both success and error replies.
                ToastUtil.toast2_bottom(getActivity(), datas.getMsg());

                if (datas.getRet() == 0) {
                    // Only a ret of 0 updates id, so a failed request keeps any earlier id.
                    id = datas.getJsonData().optJSONObject("data").optString("BizId");
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                // Transport failures show the generic hint instead of a server message.
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * 提交修改手机--校验验证码
     */
    private void checkCode() {
        final String phone = phoneEdit.getText().toString().trim();

        Map<String, String> map = RequestObject.getParamsMap(getActivity());
        map.put("mobilePhone", phone);
        // Comes from the latest successful getcode reply; if none has succeeded yet, this is still
        // null.
        map.put("codeId", id);
        map.put("code", codeEdit.getText().toString().trim());
        RequestObject requestObject = new RequestObject(getActivity(), "http://www.app.example:8080/api/Users/editPhone", map);//api/Users/editPhone
        HttpUtil.getInstance(getActivity()).doPost(requestObject, "", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                // The number is rebound only after the code check returns ret 0. Otherwise the
                // server message is shown and nothing changes locally.
                if (datas.getRet() == 0) {
                    bindNewPhone(phone);
                } else {
                    ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * 提交修改手机--绑定新手机
     */
    private void bindNewPhone(final String phone) {
        Map<String, String> map = RequestObject.getParamsMap(getActivity());
        // The old number comes from the host activity's launch extra, not from this fragment's
        // fields, so the activity must have been started with "phone".
        map.put("mobilePhone", getActivity().getIntent().getStringExtra("phone"));
        map.put("mobilePhoneNew", phone);

        RequestObject requestObject = new RequestObject(getActivity(), "http://www.app.example:8080/api/Users/editPhoneNew", map);
        HttpUtil.getInstance(getActivity()).doPost(requestObject, "", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
                if (datas.getRet() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("phone", phone);
                    // The new number travels back in the host activity's result under "phone". A
                    // caller that reads that extra on RESULT_OK picks it up there.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK delivered to this fragment closes the host activity; the request code is
        // not checked.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }
}
