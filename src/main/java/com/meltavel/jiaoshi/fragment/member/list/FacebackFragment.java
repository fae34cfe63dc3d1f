/*
 * Sends user feedback: the button reads the trimmed text, rejects it when blank, and posts it as
 * the parameter content with the stored session. The server's msg is shown whatever ret is, and
 * only ret 0 closes the activity; network and HTTP failures show a fixed hint instead.
 */
package com.meltavel.jiaoshi.fragment.member.list;

import android.os.Bundle;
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
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FacebackFragment extends LoadingFragment {
    EditText editText;

    public FacebackFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_faceback, container, false);
        // Kept as a field because send reads it on each click.
        editText = (EditText) root.findViewById(R.id.faceback_edit);
        root.findViewById(R.id.faceback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return root;
    }

    private void send() {
        String content = editText.getText().toString().trim();
        // Whitespace-only input trims to "", so e.g. "   " is rejected here with a toast and no
        // request is made.
        if (StringUtil.isEmpty(content)) {
            ToastUtil.toast2_bottom(getActivity(), "反馈内容不能为空！");
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("content", content);
        // The 3-argument constructor adds the stored session as sessionId to the posted form.
        RequestObject ro = new RequestObject(getActivity(), "http://www.prep-app.example:8080/api/Users/feedback", data);
        // HttpUtil shows the 正在提交 dialog and closes it before either callback runs.
        HttpUtil.getInstance(getActivity()).doPost(ro, "正在提交", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean json = JsonBaseBean.getJsonbase(callBackStr);
                ToastUtil.toast2_bottom(getActivity(), json.getMsg());
                // Any other ret leaves the page open with the text, so the user can retry.
                if (json.getRet() == 0) {
                    getActivity().finish();
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                // Reached on a non-2xx status or an IOException; the server's own message is not
                // shown then.
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }
}
