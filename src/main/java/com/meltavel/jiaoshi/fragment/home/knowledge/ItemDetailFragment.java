/*
 * Shows one question's comments as a paged list, with HTML taken from the launching intent in a
 * WebView header and a reply box in the footer. The first load reads the "web" and "id" extras and
 * requests page 1. On success it stores the response in mDatas and builds the list through
 * paddingListData. Pulling down resets to page 1 and replaces mDatas. Reaching the last row asks
 * for the next page and appends it to mDatas, stepping the page back if that fails. A successful
 * reply triggers a refresh.
 */
package com.meltavel.jiaoshi.fragment.home.knowledge;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.DateUtil;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own adapter listener, so every row and the row count are read from the mDatas
 * field rather than from the bean the adapter was built with.
 */
public class ItemDetailFragment extends TabListFragment implements JsonListAdapter.AdapterListener {

    public ItemDetailFragment() {
        super(false);
    }

    /**
     * id names the question in every request; webStr is the HTML rendered in the list header.
     */
    String id, webStr;
    /**
     * Latest server response; its "data" array backs every row. It is replaced by the first load
     * and by refresh, and extended in place by more.
     */
    JsonBaseBean mDatas;

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The extras must be read before requestList runs, because the request body is built from
        // id.
        Intent intent = getActivity().getIntent();
        webStr = intent.getStringExtra("web");
        id = intent.getStringExtra("id");
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                // A ret of 0 is treated as success; any other value shows the server message and
                // leaves the list unbuilt.
                if (datas.getRet() == 0) {
                    mDatas = datas;
                    if (loadingContent())
                        paddingListData();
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

    private void requestList(HttpUtil.GetTaskCallBack back) {
        Map<String, String> param = new HashMap<>();
        // The page size is fixed at 5, so each visit to the last row asks for the next five
        // comments, numbered by the page field.
        param.put("pageSize", "5");
        param.put("pageNum", "" + page);
        param.put("questionsId", id);
        RequestObject object = new RequestObject(getActivity(), "http://api.exam-service.example:8080/api/Questions/questionsComment", param);
        HttpUtil.getInstance(getActivity()).doGet(object, "", false, back);
    }

    /**
     * One-based page counter shared by refresh and more; it always names the page most recently
     * asked for.
     */
    int page = 1;

    private void more() {
        // The increment comes before requestList because the request reads page at call time. For
        // example, from page 2 the request asks for page 3, and a failure rolls page back to 2 so
        // the next scroll asks for 3 again.
        page++;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                // refreshOver runs before the result is checked, so the loading indicator ends on
                // both success and server error.
                refreshOver();
                if (datas.getRet() == 0) {
                    JSONArray array = datas.getJsonData().optJSONArray("data");
                    // The new page's array is merged into the existing data array through
                    // addListJSONArray, so earlier rows stay and the adapter only needs a change
                    // notice.
                    JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"), array);
                    adapter.notifyDataSetChanged();
                } else {
                    page--;
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                refreshOver();
                page--;
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    private void refresh() {
        // Going back to page 1 drops every appended page once the response replaces mDatas.
        page = 1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                refreshOver();
                if (datas.getRet() == 0) {
                    // Swapping the field is enough for the adapter, because row binding and
                    // getCount read mDatas directly.
                    mDatas = datas;
                    // choiceSwitch receives the new row count, for example 5 for a full first
                    // page.
                    choiceSwitch(mDatas.getJsonData().optJSONArray("data").length());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                refreshOver();
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        super.onListPullDownToRefresh(listView);
        refresh();
    }

    @Override
    protected void onListLastItemVisible(ListView listView) {
        super.onListLastItemVisible(listView);
        more();
    }

    private void reply(String content) {
        Map<String, String> param = new HashMap<>();
        // The commenter is the user id stored in the session under "user_id".
        param.put("commentPeople", SessionUtils.extractData(getActivity(), "user_id"));
        param.put("questionsId", id);
        param.put("content", content);
        RequestObject object = new RequestObject(getActivity(), "http://api.exam-service.example:8080/api/Questions/questionsCommentAdd", param);
        HttpUtil.getInstance(getActivity()).doGet(object, "正在提交...", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
                // On success the list reloads from page 1, so the new comment can appear, and any
                // pages loaded by scrolling are dropped.
                if (datas.getRet() == 0) {
                    refresh();
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    private void praise() {
        Map<String, String> param = new HashMap<>();
        param.put("praisePeople", SessionUtils.extractData(getActivity(), "user_id"));
        param.put("questionsId", id);
        RequestObject object = new RequestObject(getActivity(), "http://api.exam-service.example:8080/api/Questions/questionsArticlePraiseAdd", param);
        HttpUtil.getInstance(getActivity()).doGet(object, "正在点赞...", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
                if (datas.getRet() == 0) {
                    refresh();
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    private void initTopView(View root) {
        WebView webView = (WebView) root.findViewById(R.id.item_detail_web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // The HTML is loaded with a null base URL, so relative links and images in webStr have no
        // base to resolve against.
        webView.loadDataWithBaseURL(null, webStr, "text/html", "utf-8", null);
    }

    JsonListAdapter adapter;

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.item_detail_top, null);
        initTopView(root);
        // The header is added before setAdapter is called, which older Android versions require.
        listView.addHeaderView(root);
        View bottomLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_detail_bottom, null);
        final EditText editText = (EditText) bottomLayout.findViewById(R.id.item_detail_edit);
        final Button btn = (Button) bottomLayout.findViewById(R.id.item_detail_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leading and trailing spaces are stripped before the text is sent.
                reply(editText.getText().toString().trim());
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editText.getText().toString().trim();
                // The button is enabled and themed only when trimmed text remains; "  " counts as
                // empty, leaving the button gray and unclickable.
                if (content.length() > 0) {
                    btn.setClickable(true);
                    btn.setBackgroundResource(R.drawable.btn_them_layout);
                } else {
                    btn.setClickable(false);
                    btn.setBackgroundResource(R.drawable.btn_gray_laout);
                }
            }
        });
        // The reply box goes in the footer through addFootView, below every comment row.
        addFootView(bottomLayout);
        listView.setDividerHeight(1);
        // The adapter needs mDatas here, so paddingListData must run only after a successful first
        // load has set it.
        adapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setBackgroundResource(R.color.bg);
        listView.setAdapter(adapter);
    }


    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {
        // pos indexes the data array directly. Fields missing from an entry come back as empty
        // strings through optString.
        JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(pos);
        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("user_facepath"), holder.icon, R.mipmap.loading);
        holder.title.setText(object.optString("user_name"));
        // A missing createTime comes back as 0 from optLong before it is formatted.
        holder.time.setText(DateUtil.getDateTimeStr(object.optLong("createTime")));
        holder.content.setText(object.optString("content"));
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.icon = (ImageView) root.findViewById(R.id.reply_icon);
        holder.title = (TextView) root.findViewById(R.id.reply_name);
        holder.time = (TextView) root.findViewById(R.id.reply_time);
        holder.content = (TextView) root.findViewById(R.id.reply_con);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return null;
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_reply;
    }

    @Override
    public int getCount() {
        // The count tracks the current mDatas, so it grows as pages are appended and resets after
        // a refresh.
        return mDatas.getJsonData().optJSONArray("data").length();
    }
}
