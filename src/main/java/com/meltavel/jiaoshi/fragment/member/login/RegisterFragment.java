/*
 * Collects a phone number and a verification code, asks the server to send a code to that phone,
 * and passes the phone, the code and the server's BizId on to DetailActivity. Text watchers on the
 * two fields rerun checkPhone and checkTxt after every edit, so each button is clickable only
 * while the input it needs is non-empty. getcode stores the BizId from a successful reply in id,
 * and register later forwards it; if register runs before any reply has arrived, id is still null.
 * When the launched activity returns RESULT_OK for request 2, the username and password it sends
 * back are handed to the host activity with result code 4, and the host then finishes.
 */
package com.meltavel.jiaoshi.fragment.member.login;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.view.TimerButton;

import java.util.Map;

public class RegisterFragment extends LoadingFragment {

    EditText phoneEdit;
    EditText codeEdit;
    TimerButton getCodeBtn;
    Button registerBtn;
    /**
     * BizId from the latest successful sendVerify reply; null until one arrives, and replaced by
     * each later successful request.
     */
    String id;

    private ProgressDialog dialog;

    public RegisterFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        // Built against the host activity; getcode shows it while the request is pending, and both
        // callbacks dismiss it.
        dialog = new ProgressDialog(getActivity());
        phoneEdit = (EditText) v.findViewById(R.id.register_phone);
        codeEdit = (EditText) v.findViewById(R.id.register_code);
        v.findViewById(R.id.register_login_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the screen by finishing the whole host activity, not by replacing this
                // fragment.
                getActivity().finish();
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A phone edit can change both buttons, so both checks run; code edits only affect
                // the submit button.
                checkPhone();
                checkTxt();
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkTxt();
            }
        });
        getCodeBtn = (TimerButton) v.findViewById(R.id.register_getcode);
        registerBtn = (Button) v.findViewById(R.id.register_btn);
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // restartCount is called before the request is sent, so it runs whether or not the
                // request later succeeds.
                getCodeBtn.restartCount();
                getcode();
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                register();
            }
        });
        return v;
    }

    /**
     * The text is trimmed, so whitespace-only input counts as empty. Clickability depends on the
     * text alone, but the background also depends on getCodeBtn.isTouch, so a clickable button can
     * still show the gray drawable.
     */
    private void checkPhone() {
        String text = phoneEdit.getText().toString().trim();
        if (text.length() > 0) {
            getCodeBtn.setClickable(true);
            if (getCodeBtn.isTouch) {
                getCodeBtn.setBackgroundResource(R.drawable.btn_them_layout);
            } else {
                getCodeBtn.setBackgroundResource(R.drawable.btn_gray_laout);
            }
        } else {
            getCodeBtn.setClickable(false);
            getCodeBtn.setBackgroundResource(R.drawable.btn_gray_laout);
        }
    }

    /**
     * The submit button is enabled only when both trimmed fields are non-empty; the code's length
     * and content are not checked here.
     */
    private void checkTxt() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (phone.length() > 0 && code.length() > 0) {
            registerBtn.setClickable(true);
            registerBtn.setBackgroundResource(R.drawable.btn_them_layout);
        } else {
            registerBtn.setClickable(false);
            registerBtn.setBackgroundResource(R.drawable.btn_gray_laout);
        }
    }

    private void getcode() {
        if (dialog != null) {
            dialog.setMessage("正在获取验证码，请稍后...");
            dialog.show();
        }
        String phoneNumber = phoneEdit.getText().toString().trim();
        // Starts from the common parameter map that RequestObject builds for this activity, then
        // adds the phone number and type "phone".
        Map<String, String> map = RequestObject.getParamsMap(getActivity());
        map.put("phoneNum", phoneNumber);
        map.put("type", "phone");
        RequestObject r = new RequestObject(getActivity(), "http://www.app-server.example:8080/api/Users/sendVerify", map);
        // Passes false here, and this fragment shows its own ProgressDialog around the call
        // instead.
        HttpUtil.getInstance(getActivity()).doPost(r, "正在获取验证码...", false, new HttpUtil.GetTaskCallBack() {
            public void onTaskPostExecuteFailure(String result) {
                dialog.dismiss();
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }

            public void onTaskPostExecute(String result) {
                dialog.dismiss();
                JsonBaseBean datas = JsonBaseBean.getJsonbase(result);
                // A ret of 0 takes the success branch. Any other value shows the server's message
                // and leaves id unchanged, so an earlier BizId stays in place.
                if (datas.getRet() == 0) {
                    MyToast.showToast(getActivity(), "验证码已发送到您的手机上，请注意查收！");
                    id = datas.getJsonData().optJSONObject("data").optString("BizId");
                } else {
                    MyToast.showToast(getActivity(), datas.getMsg());
                }
            }
        });
    }

    /**
     * Makes no server call. It packs the trimmed phone and code and the current id into extras,
     * and uses request code 2, which onActivityResult matches.
     */
    private void register() {
        Intent i = new Intent(getActivity(), DetailActivity.class);
        i.putExtra("fragment_index", 5);
        i.putExtra("title", "设置密码");
        i.putExtra("phone", phoneEdit.getText().toString().trim());
        i.putExtra("id", id);
        i.putExtra("code", codeEdit.getText().toString().trim());
        startActivityForResult(i, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned intent may be null, for example when the launched activity sets no result
        // data, so it is only logged when present.
        if (data != null) {
            Log.e("测试", "onActivityResult注册1: ," + data.getStringExtra("username"));
        }
        // Only request 2 with RESULT_OK passes the returned credentials up with result code 4 and
        // closes the host. Any other outcome leaves this screen open for another try.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Intent i = new Intent();
            i.putExtra("username", data.getStringExtra("username"));
            i.putExtra("password", data.getStringExtra("password"));
            getActivity().setResult(4, i);
            getActivity().finish();
        }
    }
}
