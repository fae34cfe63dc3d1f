/*
 * Shows a paged list of articles with a category filter header. On first load it reads the saved
 * filters from the session entry "infoData", requests page 1 and keeps the response in mDatas. If
 * loadingContent() allows, the list is then filled, and onPaddingListData adds the header and an
 * adapter that gets its rows through this class's AdapterListener methods. A pull-down refresh
 * resets to page 1 and replaces mDatas, while reaching the last item fetches the next page and
 * merges it into mDatas. Categories are fetched on first use, cached in itemData and shown in a
 * reused popup, and picking one sets articleType and refreshes.
 */
package com.meltavel.jiaoshi.fragment.notice;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.DateUtil;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.pop.NoticeTopPop;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//资讯列表
public class NoticeFragment extends TabListFragment implements JsonListAdapter.AdapterListener {
    /**
     * Created in onPaddingListData; refresh and more only notify it, so both depend on it already
     * existing.
     */
    JsonListAdapter adapter;
    /**
     * Current list response; getCount and OnPaddingItemData read its "data" array.
     */
    JsonBaseBean mDatas;
    /**
     * Category response, fetched the first time the popup is requested and then reused.
     */
    JsonBaseBean itemData;

    public NoticeFragment() {
        super(false);
    }

    /**
     * The first load fetches page 1 using filters just read from the session; a nonzero ret only
     * shows the message.
     */
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        getInfoData();

        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                if (datas.getRet() == 0) {
                    mDatas = datas;

                    if (loadingContent()) {
                        paddingListData();
                    }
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
     * Page numbers start at 1. more() raises page before sending and lowers it again on any
     * failure, so page 3 goes to 4 and a failed load returns it to 3 for the next try.
     */
    int page = 1;//页码
    /**
     * Stays empty until a category is picked in the popup.
     */
    String articleType = "";//资讯分类
    String provinceId = "";//省份
    String cityId = "";//城市
    String educationId = "";//学历
    String subjectId = "";//学科

    /**
     * Filters change only when the session holds a non-empty "infoData", so otherwise the previous
     * values stay. The entry's "data" object must exist, or optJSONObject gives null.
     */
    private void getInfoData() {
        String jsonStr = SessionUtils.extractData(getActivity(), "infoData");
        if (!StringUtil.isEmpty(jsonStr)) {
            JsonBaseBean base = JsonBaseBean.getJsonbase(jsonStr);
            JSONObject jsonObject = base.getJsonData().optJSONObject("data");
            provinceId = jsonObject.optString("provinceId");
            cityId = jsonObject.optString("cityId");
            subjectId = jsonObject.optString("subjectId");
            educationId = jsonObject.optString("educationId");
        }
    }

    /**
     * Sends no parameters and shows a blocking progress message, unlike the list requests.
     */
    private void getItemData(HttpUtil.GetTaskCallBack callBack) {
        RequestObject requestObject = new RequestObject(getActivity(), "http://www.service.example:8080/api/ArticleType/articleType", null);
        HttpUtil.getInstance(getActivity()).doGet(requestObject, "正在获取数据...", true, callBack);
    }

    //获取咨询
    private void requestList(HttpUtil.GetTaskCallBack callBack) {
        // Each page holds 7 items; pageNum is the current page field, and of the filters only
        // provinceId and articleType are sent.
        Map<String, String> param = new HashMap<>();
        param.put("pageSize", "7");
        param.put("pageNum", "" + page);
        //省份
        param.put("provinceId", provinceId);
        //资讯类型id
        param.put("articleType", articleType);
        Log.e("测试", "NoticeFragment-Consultation/consultation");

        RequestObject requestObject = new RequestObject(getActivity(), "http://www.service.example:8080/api/Consultation/consultation", param);
        HttpUtil.getInstance(getActivity()).doGet(requestObject, "", false, callBack);

    }

    //加载更多
    private void more() {
        page++;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                // refreshOver runs before ret is checked, so the loading indicator stops on both
                // success and failure.
                refreshOver();
                if (datas.getRet() == 0) {
                    JSONArray array = datas.getJsonData().optJSONArray("data");
                    // The new page's "data" array is merged with the current one through
                    // addListJSONArray, then the adapter redraws from mDatas.
                    JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"), array);
                    adapter.notifyDataSetChanged();
                } else {
                    // A nonzero ret undoes the page increment without a toast, so the next scroll
                    // asks for the same page again.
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

    //刷新
    private void refresh() {
        // Re-reads the session filters so values saved elsewhere take effect, and keeps the
        // selected articleType.
        page = 1;
        getInfoData();
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                refreshOver();
                if (datas.getRet() == 0) {
                    // mDatas is replaced only on ret 0; a nonzero ret leaves the old list in place
                    // without a message.
                    mDatas = datas;
                    // choiceSwitch receives the new item count; getCount and OnPaddingItemData
                    // read the field, so they see the new response.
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

    TextView item1;

    /**
     * Built once with the itemData and pos current at that time, then reused for every later
     * opening.
     */
    NoticeTopPop pop;

    /**
     * Index of the selected category, updated from the popup's selection.
     */
    int pos = 0;

    /**
     * When categories are not loaded yet, fetches them, stores itemData and calls itself again, so
     * the popup opens after a single tap; a nonzero ret only shows the message.
     */
    private void showTypePop() {
        if (itemData == null) {
            getItemData(new HttpUtil.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(String callBackStr) {
                    JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                    if (datas.getRet() == 0) {
                        itemData = datas;
                        showTypePop();
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
                    }
                }
            });
            return;
        }
        if (pop == null) {
            pop = new NoticeTopPop(getActivity(), itemData, pos, "");
            pop.setListener(new NoticeTopPop.PopSelectListener() {
                @Override
                public void onItemClick(int pos, String typeId, String typeName) {
                    // The listener's pos parameter shadows the field, so the field is written
                    // through NoticeFragment.this.
                    NoticeFragment.this.pos = pos;
                    item1.setText(typeName);
                    articleType = typeId;
                    refresh();
                }
            });
        }
        // Drops the popup below the list header that holds the category label.
        pop.showAsDropDown(topLayout);
    }

    View topLayout;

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

    /**
     * Starts with the 全部分类 label, which the popup selection later replaces with the chosen
     * category name.
     */
    private void initTopView(View root) {
        item1 = (TextView) root.findViewById(R.id.notice_top_item1);

        item1.setText("全部分类");

        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypePop();
            }
        });

    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // Inflated against listView with attach false, so the list's layout parameters apply; the
        // view is then added through addHeadView.
        topLayout = LayoutInflater.from(getActivity()).inflate(R.layout.notice_top, listView, false);
        initTopView(topLayout);
        addHeadView(topLayout);
        // Built with the first-load response; the rows come from this fragment through the
        // listener passed as this.
        adapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setBackgroundResource(R.color.bg);
        listView.setDividerHeight(10);
        listView.setAdapter(adapter);
    }


    @Override
    public int getCount() {
        // Counts from the field, so refresh's replacement and more's merge show after
        // notifyDataSetChanged.
        return mDatas.getJsonData().optJSONArray("data").length();
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_notice;
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        //布局
        holder.icon = (ImageView) root.findViewById(R.id.notice_icon);
        holder.title = (TextView) root.findViewById(R.id.notice_title);
        holder.time = (TextView) root.findViewById(R.id.notice_time);
        holder.content = (TextView) root.findViewById(R.id.notice_see);
    }

    /**
     * Fills a row from mDatas' array at pos rather than from jsonBean, shows create_time through
     * DateUtil, and opens DetailActivity with the row's "Id" field under the "id" extra.
     */
    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View root, boolean isInitView) {

        // Declared final so the click listener can capture it; the listener is set again on every
        // bind, so a reused row view opens its current item.
        final JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(pos);

        String imgUrl = object.optString("thumbnail");
        String title = object.optString("title");
        ImageLoader.createImageLoader(getActivity()).displayImage(imgUrl, holder.icon, R.mipmap.loading);
        holder.title.setText(title);
        holder.time.setText("时间：" + DateUtil.getDateStr(object.optLong("create_time")));
        holder.content.setText("浏览：" + object.optString("look_num") + "次");

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", 2);
                intent.putExtra("title", "详情");
                intent.putExtra("id", object.optString("Id"));
                startActivity(intent);
            }
        });
    }
}
