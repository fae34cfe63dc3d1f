/*
 * Lets the user change their name. The field is prefilled from the intent's "value" extra, and the
 * top bar's "完成" button posts the text to Users/editName. A ret of 0 sets RESULT_OK and closes the
 * activity; other outcomes show a message and keep the screen open.
 */
package com.meltavel.jiaoshi.fragment.member.list;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.BaseActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：修改昵称
 */

public class EditInfoFragment extends LoadingFragment{
    /**
     * Bound in onLoadingCreateView, which must run before editData reads it.
     */
    EditText editText;
    /**
     * Name the screen opened with.
     */
    String value;
    public EditInfoFragment(){
        super(true);
    }
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_edit_info,container,false);
        editText = (EditText)root.findViewById(R.id.info_edit);
        ((BaseActivity)getActivity()).getTopBar().getOperationRightView3("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editData();
            }
        });
        // A missing "value" extra gives null, which leaves the field empty.
        value = getActivity().getIntent().getStringExtra("value");
        editText.setText(value);
        return root;
    }

    private void editData() {
        String name = editText.getText().toString();
        // Empty input only shows a toast and sends no request; the text is sent exactly as typed.
        if(StringUtil.isEmpty(name))ToastUtil.toast2_bottom(getActivity(),"修改内容不能为空！");
        else{
            Map<String,String> data = new HashMap<>();
            data.put("name",name);
            RequestObject ro = new RequestObject(getActivity(), "http://www.exam-app.example:8080/api/Users/editName",data);
            // Posts with the progress text "正在修改" and true as the flag argument.
            HttpUtil.getInstance(getActivity()).doPost(ro, "正在修改", true, new HttpUtil.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(String callBackStr) {
                    Log.e("测试","Users/editName: "+callBackStr);
                        JsonBaseBean jsonBaseBean = JsonBaseBean.getJsonbase(callBackStr);
                        // The server's msg is shown whether or not the change succeeded.
                        ToastUtil.toast2_bottom(getActivity(),jsonBaseBean.getMsg());
                        if(jsonBaseBean.getRet()==0){
                            // RESULT_OK tells the launching activity the name changed, so it can
                            // reload it.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                }

                @Override
                public void onTaskPostExecuteFailure(String callBackStr) {
                    // Network failure shows the shared no-network hint and keeps the typed text.
                    MyToast.showToast(getActivity(), CommonData.NONETHINT);
                }
            });
        }
    }
}
