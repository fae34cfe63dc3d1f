/*
 * Shows the member's currency balance, taken from the host activity's "mon" intent extra rather
 * than fetched. One row opens the usage details (使用明细) in DetailActivity. The other row fetches
 * the currency rules as HTML from the server and shows them in DetailActivity under the title
 * 教师币使用规则 (teacher coin usage rules).
 */
package com.meltavel.jiaoshi.fragment.member.list;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

public class MyMoneyFragment extends LoadingFragment {
    public MyMoneyFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_money,
                container, false);
        root.findViewById(R.id.money_bill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "使用明细");
                // This opens a static detail screen; no data is passed beyond the title and
                // fragment_index.
                intent.putExtra("fragment_index", 8);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.my_money_layout_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getH5();
            }
        });
        TextView txt = (TextView) root.findViewById(R.id.money_txt);
        // The balance text comes straight from the extra; this fragment makes no request for it.
        txt.setText(getActivity().getIntent().getStringExtra("mon"));
        return root;
    }
    /**
     * Nothing opens until the request succeeds. On ret 0 the "html" string under "data" is passed
     * as html_data with fragment_index 27, the same index MsgFragment uses to show message
     * content. Any other ret toasts the server message, and a network failure shows the shared
     * no-network hint.
     */
    private void getH5() {
        RequestObject requestObject = new RequestObject(getActivity(), "http://www.app-host.example:8080/api/Users/teacherCurrency", null);
        HttpUtil.getInstance(getActivity()).doGet(requestObject, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试", "Users/teacherCurrency获取教师币: " + callBackStr);
                JsonBaseBean bean = JsonBaseBean.getJsonbase(callBackStr);
                if (bean.getRet() == 0) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", "教师币使用规则");
                    intent.putExtra("fragment_index", 27);
                    intent.putExtra("html_data", bean.getJsonData().optJSONObject("data").optString("html"));
                    startActivity(intent);
                } else {
                    ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }
}
