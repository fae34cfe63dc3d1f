/*
 * Shows a single-choice list of subjects loaded from the server, with a fixed "不限" row on top, and
 * saves the chosen subject when the top bar's right button is tapped. onCreateViewRequestData
 * reads the current subjectId and subject from the launching Intent, then requests the list. A ret
 * 0 response is kept in mData and fills the list. Row clicks overwrite subjectId and subject and
 * redraw the adapter, which highlights the row whose Id equals subjectId. A successful save writes
 * the pair to session storage and finishes the activity with RESULT_OK.
 */
package com.meltavel.jiaoshi.fragment.home.select;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.BaseActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.Map;

import org.json.JSONObject;

public class SubjectListFragment extends TabListFragment implements JsonListAdapter.AdapterListener {

    /**
     * The current selection. It starts from the Intent extras and is replaced by row clicks. An
     * empty subjectId means the fixed row 0 is selected.
     */
    String subjectId;
    String subject;
    public SubjectListFragment(){
        super(false);
    }

    /**
     * The list response, whose JSON holds a "data" array. It stays null until a ret 0 response
     * arrives; getCount then reports only the fixed row.
     */
    JsonBaseBean mData;

    JsonListAdapter adapter;

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The extras are read before the request, so the first draw of the adapter can already
        // highlight the current subject.
        subjectId = getActivity().getIntent().getStringExtra("subjectId");
        subject = getActivity().getIntent().getStringExtra("subject");
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean data = JsonBaseBean.getJsonbase(callBackStr);
                if(data.getRet() == 0){
                    mData = data;
                    // The list is only built when loadingContent() returns true. Otherwise mData
                    // is still kept, but nothing is filled here.
                    if(loadingContent()){
                        paddingListData();
                    }
                }else{
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity)getActivity()).getTopBar().getOperationRightView3("完成", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button sends whatever is selected at tap time. If no row was
                        // clicked, the Intent values are sent back unchanged.
                        editSubject();
                    }
                });
                return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Posts only subjectId on top of the base parameters from getParamsMap. The subject name never
     * goes to the server and is only stored locally. The server's message is toasted on both
     * success and error.
     */
    private void editSubject(){
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("subjectId",subjectId);
        RequestObject object = new RequestObject(getActivity(), "http://api.example:8080/api/Users/editsubject",params);
        HttpUtil.getInstance(getActivity()).doPost(object,"正在修改",true,new HttpUtil.GetTaskCallBack(){
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean data = JsonBaseBean.getJsonbase(callBackStr);
                ToastUtil.toast2_bottom(getActivity(),data.getMsg());
                if(data.getRet() == 0){
                    // Session storage is written only after the server returns ret 0, so the local
                    // copy matches what the server accepted.
                    SessionUtils.storeData(getActivity(),"subjectId", subjectId);
                    SessionUtils.storeData(getActivity(),"subject", subject);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * Plain GET with no extra parameters and no progress text. The caller's callback decides what
     * to do with the result.
     */
    private void requestList(HttpUtil.GetTaskCallBack callBack){
        RequestObject object = new RequestObject(getActivity(), "http://api.example:8080/api/Subject/subject",null);
        HttpUtil.getInstance(getActivity()).doGet(object,"",false,callBack);
    }


    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        setIsRefreshSwitch(false);
        listView.setBackgroundResource(R.color.white);
        listView.setDividerHeight(1);
        adapter = new JsonListAdapter(getActivity(),mData,this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the fixed row and clears both fields to empty strings. Any other
                // position maps to data[i - 1]; for example, a click at i = 3 reads data[2].
                if(i == 0){
                    subjectId = "";
                    subject = "";
                }else {
                    JSONObject object = mData.getJsonData().optJSONArray("data").optJSONObject(i - 1);
                    subjectId = object.optString("Id");
                    subject = object.optString("name");
                }
                // Redrawing moves the highlight, since OnPaddingItemData compares each row's Id
                // with the new subjectId.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        // One row per subject plus the fixed row. Five subjects give 6 rows; a null mData gives 1.
        return mData == null?1:mData.getJsonData().optJSONArray("data").length()+1;
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {
        // A highlighted row uses theme_color text and a visible icon. Any other row gets gray4
        // text and a GONE icon.
        if(pos == 0){
            holder.title.setText("不限");
            if(StringUtil.isEmpty(subjectId)){
                holder.title.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
                holder.icon.setVisibility(View.VISIBLE);
            }else{
                holder.icon.setVisibility(View.GONE);
                holder.title.setTextColor(getActivity().getResources().getColor(R.color.gray4));
            }
        }else {
            JSONObject object = mData.getJsonData().optJSONArray("data").optJSONObject(pos - 1);
            holder.title.setText(object.optString("name"));
            String id1 = object.optString("Id");
            // id1 comes from optString and is never null, so equals still works when subjectId is
            // null.
            if(id1.equals(subjectId)){
                holder.title.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
                holder.icon.setVisibility(View.VISIBLE);
            }else{
                holder.icon.setVisibility(View.GONE);
                holder.title.setTextColor(getActivity().getResources().getColor(R.color.gray4));
            }
        }
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.pop_item;
    }

    /**
     * Binds the two views of pop_item that OnPaddingItemData fills.
     */
    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.title = (TextView) root.findViewById(R.id.pop_item_txt);
        holder.icon = (ImageView) root.findViewById(R.id.pop_item_right);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

}
