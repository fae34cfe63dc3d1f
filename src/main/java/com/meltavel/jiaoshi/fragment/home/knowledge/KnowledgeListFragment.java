/*
 * Shows a paged list of knowledge items fetched over HTTP, under a header row of four sort tabs,
 * inside a tab list screen. The first load, pull-to-refresh and every tab click fetch page 1 and
 * replace mDatas. Reaching the last visible item fetches the next page and merges it into the held
 * array. requestList reads the shared fields page, sortMode and desc, so each path sets them
 * before it calls it. The list adapter calls back here for the view holder, row layout, row count
 * and row binding, and all of these read mDatas' "data" array.
 */
package com.meltavel.jiaoshi.fragment.home.knowledge;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KnowledgeListFragment extends TabListFragment implements JsonListAdapter.AdapterListener {

    public KnowledgeListFragment() {
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The first load keeps the whole response only when ret is 0, and the list is built only
        // if loadingContent() allows it. Any other ret shows the server's msg. A transport failure
        // shows the shared no-network hint.
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean jsonBean = JsonBaseBean.getJsonbase(callBackStr);
                if (jsonBean.getRet() == 0) {
                    mDatas = jsonBean;
                    if (loadingContent()) paddingListData();
                }else{
                    ToastUtil.toast2_bottom(getActivity(),jsonBean.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * Builds the page request from the current page, sortMode and desc, so callers must set those
     * fields before calling. Province, city, education and subject go out as empty strings.
     */
    private void requestList(HttpUtil.GetTaskCallBack back){
        // Every request asks for five rows per page. The filter ids are sent present but empty, so
        // the server gets no filter on them.
        Map<String,String> map = new HashMap<String,String>();
        map.put("pageSize","5");
        map.put("pageNum",page+"");
        map.put("provinceId","");
        map.put("cityId","");
        map.put("educationId","");
        map.put("subjectId","");
        map.put("sortMode",sortMode+"");
        // desc 0 maps to "asc", and any other value maps to "desc". Example: desc left at its
        // initial 1 sends orderDirection=desc.
        if (desc == 0){
            map.put("orderDirection","asc");
        }else{
            map.put("orderDirection","desc");
        }
        RequestObject req = new RequestObject(getActivity(),"http://api.quizapp.example:8080/api/Questions/questionsType",map);
        HttpUtil.getInstance(getActivity()).doGet(req,"",false,back);
    }


    /**
     * Holds the latest page-1 response, with later pages merged into it. Its jsonData "data" array
     * is the only row source for getCount and OnPaddingItemData.
     */
    JsonBaseBean mDatas;
    /**
     * Assigned in onPaddingListData. more and refresh notify it after a successful reply, so they
     * rely on the list having been built first.
     */
    JsonListAdapter adapter;

    private void more(){
        // page is raised before the request, because requestList reads it. Both the non-zero ret
        // branch and the failure branch step it back, so a failed load can be retried for the same
        // page.
        page ++;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean bean = JsonBaseBean.getJsonbase(callBackStr);
                // refreshOver runs before ret is checked, so the loading state ends on every
                // reply, good or bad.
                refreshOver();
                if (bean.getRet() == 0){
                    // The new page's array and the held array go to addListJSONArray, then the
                    // adapter is notified. The adapter reads rows from mDatas, so the new rows
                    // show only if they end up in the held array.
                    JSONArray array = bean.getJsonData().optJSONArray("data");
                    JSONArray old = mDatas.getJsonData().optJSONArray("data");
                    JsonBaseBean.addListJSONArray(old,array);
                    adapter.notifyDataSetChanged();
                }else{
                    page --;
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                refreshOver();
                page --;
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    private void refresh(){
        // Resetting to page 1 makes a later more() request page 2, whatever was loaded before.
        page = 1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean bean = JsonBaseBean.getJsonbase(callBackStr);
                refreshOver();
                if (bean.getRet() == 0){
                    // mDatas is swapped for the new response, and choiceSwitch gets its row count.
                    // A non-zero ret leaves the old data in place and shows nothing.
                    mDatas = bean;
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
        // Pull-down and the sort tabs share refresh(), so either one discards the pages that were
        // appended.
        refresh();
    }

    @Override
    protected void onListLastItemVisible(ListView listView) {
        super.onListLastItemVisible(listView);
        // Runs whenever the last row becomes visible. Nothing here stops a second call while a
        // page is still loading.
        more();
    }

    TextView itemTxt1,itemTxt2,itemTxt3,itemTxt4;
    ImageView topArrow2,topArrow3,topArrow4;
    ImageView downArrow2,downArrow3,downArrow4;

    /** 当前页码 */
    int page = 1;

    /**
     * Holds the active tab index, 1 to 4, which is sent as the server's sortMode.
     */
    int sortMode = 1;// 排序方式
    /**
     * One shared direction for all tabs. Tab 1 always sets it to 0.
     */
    int desc = 1;// 1：降序排序     0：升序

    private void initTopView(View top){
        // Tab 1 has no arrow views. Tabs 2 to 4 each have an up and a down arrow.
        itemTxt1 = (TextView) top.findViewById(R.id.notice_top_item1);
        itemTxt2 = (TextView) top.findViewById(R.id.notice_top_item2);
        itemTxt3 = (TextView) top.findViewById(R.id.notice_top_item3);
        itemTxt4 = (TextView) top.findViewById(R.id.notice_top_item4);
        topArrow2 = (ImageView) top.findViewById(R.id.notice_top_item2_top);
        topArrow3 = (ImageView) top.findViewById(R.id.notice_top_item3_top);
        topArrow4 = (ImageView) top.findViewById(R.id.notice_top_item4_top);
        downArrow2 = (ImageView) top.findViewById(R.id.notice_top_item2_down);
        downArrow3 = (ImageView) top.findViewById(R.id.notice_top_item3_down);
        downArrow4 = (ImageView) top.findViewById(R.id.notice_top_item4_down);
        itemTxt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 1 has no direction toggle. Each click forces ascending and reloads page 1.
                setStatu(1,0);
            }
        });
        itemTxt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already active flips the direction. Switching from
                // another tab starts ascending. This works because setStatu updates sortMode only after
                // it reads isSame.
                if (sortMode == 2) setStatu(2,1);
                else setStatu(2,0);
            }
        });
        itemTxt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortMode == 3) setStatu(3,1);
                else setStatu(3,0);
            }
        });
        itemTxt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortMode == 4) setStatu(4,1);
                else setStatu(4,0);
            }
        });
    }

    /**
     * index picks the tab (1 to 4). isSame is 1 when the tab was already active. It updates desc,
     * the highlight and the arrow icons, then sets sortMode and reloads from page 1.
     */
    private void setStatu(int index, int isSame) {
        // Tab 1 resets the arrows on every other tab to their plain icons. It sets sortMode itself
        // and returns early, because the shared code below never runs for it.
        if (index == 1){
            desc = 0;
            sortMode = index;
            itemTxt1.setTextColor(getResources().getColor(R.color.theme_color));
            itemTxt2.setTextColor(getResources().getColor(R.color.gray4));
            itemTxt3.setTextColor(getResources().getColor(R.color.gray4));
            itemTxt4.setTextColor(getResources().getColor(R.color.gray4));
            topArrow2.setImageResource(R.mipmap.filter_arrow_up2);
            topArrow3.setImageResource(R.mipmap.filter_arrow_up2);
            topArrow4.setImageResource(R.mipmap.filter_arrow_up2);
            downArrow2.setImageResource(R.mipmap.filter_arrow_down2);
            downArrow3.setImageResource(R.mipmap.filter_arrow_down2);
            downArrow4.setImageResource(R.mipmap.filter_arrow_down2);
            refresh();
            return;
        }else{
            itemTxt1.setTextColor(getResources().getColor(R.color.gray4));
        }

        // Tabs 2 to 4 follow the same pattern. The chosen tab is highlighted, and the others are
        // greyed out with plain arrows. Example: tab 3 is active with desc 0 and is clicked again,
        // so setStatu(3,1) sets desc to 1, uses the filter_arrow_down icon and the plain up arrow,
        // and requests sortMode 3, descending, page 1.
        if (index == 2){
            itemTxt2.setTextColor(getResources().getColor(R.color.theme_color));
            // A click on a tab that was already active toggles desc between 0 and 1. The
            // highlighted icon marks the new direction: filter_arrow_down for descending,
            // filter_arrow_up for ascending.
            if (isSame == 1){
                if (desc == 0){
                    desc = 1;
                    downArrow2.setImageResource(R.mipmap.filter_arrow_down);
                    topArrow2.setImageResource(R.mipmap.filter_arrow_up2);
                }else{
                    desc = 0;
                    downArrow2.setImageResource(R.mipmap.filter_arrow_down2);
                    topArrow2.setImageResource(R.mipmap.filter_arrow_up);
                }
            }else{
                desc = 0;
                downArrow2.setImageResource(R.mipmap.filter_arrow_down2);
                topArrow2.setImageResource(R.mipmap.filter_arrow_up);
            }
        }else{
            itemTxt2.setTextColor(getResources().getColor(R.color.gray4));
            downArrow2.setImageResource(R.mipmap.filter_arrow_down2);
            topArrow2.setImageResource(R.mipmap.filter_arrow_up2);
        }

        if (index == 3){
            itemTxt3.setTextColor(getResources().getColor(R.color.theme_color));
            if (isSame == 1){
                if (desc == 0){
                    desc = 1;
                    downArrow3.setImageResource(R.mipmap.filter_arrow_down);
                    topArrow3.setImageResource(R.mipmap.filter_arrow_up2);
                }else{
                    desc = 0;
                    downArrow3.setImageResource(R.mipmap.filter_arrow_down2);
                    topArrow3.setImageResource(R.mipmap.filter_arrow_up);
                }
            }else{
                desc = 0;
                downArrow3.setImageResource(R.mipmap.filter_arrow_down2);
                topArrow3.setImageResource(R.mipmap.filter_arrow_up);
            }
        }else{
            itemTxt3.setTextColor(getResources().getColor(R.color.gray4));
            downArrow3.setImageResource(R.mipmap.filter_arrow_down2);
            topArrow3.setImageResource(R.mipmap.filter_arrow_up2);
        }

        if (index == 4){
            itemTxt4.setTextColor(getResources().getColor(R.color.theme_color));
            if (isSame == 1){
                if (desc == 0){
                    desc = 1;
                    downArrow4.setImageResource(R.mipmap.filter_arrow_down);
                    topArrow4.setImageResource(R.mipmap.filter_arrow_up2);
                }else{
                    desc = 0;
                    downArrow4.setImageResource(R.mipmap.filter_arrow_down2);
                    topArrow4.setImageResource(R.mipmap.filter_arrow_up);
                }
            }else{
                desc = 0;
                downArrow4.setImageResource(R.mipmap.filter_arrow_down2);
                topArrow4.setImageResource(R.mipmap.filter_arrow_up);
            }
        }else{
            itemTxt4.setTextColor(getResources().getColor(R.color.gray4));
            downArrow4.setImageResource(R.mipmap.filter_arrow_down2);
            topArrow4.setImageResource(R.mipmap.filter_arrow_up2);
        }

        // sortMode is written last so the click handlers above compare against the tab that was active
        // before this click.
        sortMode = index;
        // Each sort change reloads from page 1 with the new sortMode and desc.
        refresh();
    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // The header is inflated and wired before addHeadView, and the adapter is created from the
        // current mDatas. This runs only after the first successful response has been stored.
        View top = LayoutInflater.from(getActivity()).inflate(R.layout.knowledge_top,null);
        initTopView(top);
        addHeadView(top);
        adapter = new JsonListAdapter(getActivity(),mDatas,this);
        listView.setBackgroundResource(R.color.bg);
        listView.setAdapter(adapter);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, final JsonBaseBean jsonBean, int pos, View convertView, boolean isInit) {
        // Rows come from mDatas, not from jsonBean.
        final JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(pos);

        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("thumbnail"),holder.icon,R.mipmap.loading);
        holder.title.setText(object.optString("name"));
        holder.num.setText("题数："+object.optString("questionsSum"));
        holder.content.setText("学习人数："+object.optString("studyNum"));
        holder.tag.setText("出题率："+object.optString("weight")+"%");

        // The row's JSONObject is captured as final, so a tap opens the item that was bound at
        // this moment. Views are recycled, so the listener is set again on every bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index",21);
                intent.putExtra("title","要点详情");
                // The detail screen receives the full row serialized as a JSON string, along with
                // a fixed fragment index and title.
                intent.putExtra("data",object.toString());
                startActivity(intent);
            }
        });
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View convertView) {
        // Maps the row layout's views onto the holder. "content" holds the study count, "num" the
        // question count and "tag" the weight percentage, as OnPaddingItemData fills them.
        holder.icon = (ImageView) convertView.findViewById(R.id.know_icon);
        holder.title = (TextView) convertView.findViewById(R.id.know_title);
        holder.content = (TextView) convertView.findViewById(R.id.know_people);
        holder.num = (TextView) convertView.findViewById(R.id.know_num);
        holder.tag = (TextView) convertView.findViewById(R.id.know_manic);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        // The adapter asks for a fresh holder, which OnInitViewHolder then fills.
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        // The row layout id that the adapter uses for each item view.
        return R.layout.item_konwledge;
    }

    @Override
    public int getCount() {
        // The row count is the length of mDatas' "data" array. mDatas must already be set whenever
        // the adapter asks for it.
        return mDatas.getJsonData().optJSONArray("data").length();
    }
}
