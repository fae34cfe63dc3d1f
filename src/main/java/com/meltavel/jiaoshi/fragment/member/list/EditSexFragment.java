/*
 * Lets the user pick a gender from three rows and marks the current one. Each row sends its own
 * code: txt1 sends 1, txt2 sends 2 and txt3 sends 0. Each code shows exactly one of img1, img2 or
 * img3. The starting code comes from the intent's "sex" extra. A tap posts the code to
 * Users/editGender, and on ret 0 the activity shows a toast, updates the marks and closes.
 */
package com.meltavel.jiaoshi.fragment.member.list;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：修改性别
 */

public class EditSexFragment extends LoadingFragment{
    /**
     * Tappable rows, paired by index with the marks below.
     */
    TextView txt1,txt2,txt3;
    /**
     * Check marks; at most one is made visible by the code.
     */
    View img1,img2,img3;
    /**
     * Gender code the screen opened with.
     */
    int pos;
    public EditSexFragment(){
        super(true);
    }
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_edit_sex,container,false);
        txt1 = (TextView)root.findViewById(R.id.sex_txt1);
        txt2 = (TextView)root.findViewById(R.id.sex_txt2);
        txt3 = (TextView)root.findViewById(R.id.sex_txt3);
        img1 = root.findViewById(R.id.sex_img1);
        img2 = root.findViewById(R.id.sex_img2);
        img3 = root.findViewById(R.id.sex_img3);
        // A missing extra defaults to 0, so the third mark shows.
        pos = getActivity().getIntent().getIntExtra("sex",0);
        // Code 0 shows img3, 1 shows img1 and 2 shows img2; any other value leaves the marks as
        // the layout defines them.
        if(pos==0){
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.GONE);
            img3.setVisibility(View.VISIBLE);
        }else if(pos==1){
            img1.setVisibility(View.VISIBLE);
            img2.setVisibility(View.GONE);
            img3.setVisibility(View.GONE);
        }else if(pos==2){
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.VISIBLE);
            img3.setVisibility(View.GONE);

        }
        // The row order does not follow the code order: the third row carries code 0.
        txt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editData(1);
            }
        });
        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editData(2);
            }
        });
        txt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editData(0);
            }
        });
        return root;
    }

    /**
     * sex is final because the callback reads it after the request returns.
     */
    private void editData(final int sex) {
        Map<String,String> data = new HashMap<>();
        // Sent as a decimal string, e.g. tapping txt2 sends "2".
        data.put("gender",sex+"");
        RequestObject ro = new RequestObject(getActivity(),
                "http://www.exam-app.example:8080/api/Users/editGender",data);
        HttpUtil.getInstance(getActivity()).doPost(ro, "正在修改", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试","onTaskPostExecute修改性别: "+callBackStr);
                JsonBaseBean jsonBaseBean = JsonBaseBean.getJsonbase(callBackStr);
                if(jsonBaseBean.getRet()==0){
                    MyToast.showToast(getActivity(),"修改成功！");
                    // Uses the same code-to-mark mapping as the initial setup.
                    if(sex==0){
                        img1.setVisibility(View.GONE);
                        img2.setVisibility(View.GONE);
                        img3.setVisibility(View.VISIBLE);
                    }else if(sex==1){
                        img1.setVisibility(View.VISIBLE);
                        img2.setVisibility(View.GONE);
                        img3.setVisibility(View.GONE);
                    }else if(sex==2){
                        img1.setVisibility(View.GONE);
                        img2.setVisibility(View.VISIBLE);
                        img3.setVisibility(View.GONE);
                    }
                    // Closes without setting an activity result.
                    getActivity().finish();
                }else {
                    // An error code shows the server's msg and leaves the screen open, so the user
                    // can pick again.
                    MyToast.showToast(getActivity(),jsonBaseBean.getMsg());
                }

            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                // Network failure keeps the current mark unchanged.
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }
}
