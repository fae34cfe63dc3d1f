/*
 * Home tab showing the learner's local practice totals, their chosen stage, subject and target
 * score from the server profile, and a list of knowledge-point categories. On first creation it
 * fetches the profile and then the category list; later resumes re-read local totals and refresh
 * the profile. Profile responses are kept in infoData and drawn by paddingData, while the category
 * response is kept in mData and read by the adapter callbacks this fragment implements. The static
 * MyGlobal.isLogin flag decides whether the profile is drawn and whether login-only tiles open.
 */
package com.meltavel.jiaoshi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.activity.MainActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends LoadingFragment implements JsonListAdapter.AdapterListener {

    /**
     * Category-list response; assigned before initList creates the adapter, so the adapter
     * callbacks can read its "data" array.
     */
    JsonBaseBean mData;
    /**
     * Latest successful profile response; paddingData reads its "data" object.
     */
    JsonBaseBean infoData;

    public HomeFragment() {
        super(true);
    }

    /**
     * Inflated view kept so callbacks and onResume can find child views after creation.
     */
    View root;
    /**
     * The first resume does nothing: view creation has just set the counts and requested the
     * profile, so this avoids doing that work twice.
     */
    boolean isFirst = true;

    @Override
    public void onResume() {
        super.onResume();
//        查询本地统计
//        查询服务器最新
//           更新本地
        if (isFirst) {
            isFirst = false;
            return;
        }
        // On each later resume the local database is queried again, so the totals include practice
        // done on other screens.
        SqlDatabse tops = new SqlDatabse(getActivity());
        ((TextView) root.findViewById(R.id.main_test_left)).setText("答题数量：" + tops.getAlltopSum());
        ((TextView) root.findViewById(R.id.main_test_right)).setText
                ("练习天数：" + tops.getDaySum());
        // Only a ret of 0 is handled here; unlike the first load it neither sets the login flag
        // nor clears stored selections on other codes.
        getMember(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean json = JsonBaseBean.getJsonbase(callBackStr);
                if (json.getRet() == 0) {
                    infoData = json;
                    paddingData();
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        root = inflater.inflate(R.layout.fragment_home, container, false);
        root.findViewById(R.id.layout_knowledge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tile opens DetailActivity, and the numeric fragment_index extra, with a
                // title, is what tells these launches apart.
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", 20);
                intent.putExtra("title", "知识要点");
                startActivity(intent);
            }
        });
        root.findViewById(R.id.home_layout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exam news is login-only; guests get a toast and stay on this screen.
                if (MyGlobal.isLogin) {

                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", 30);
                    intent.putExtra("title", "考试资讯");
                    startActivity(intent);
                } else {
                    ToastUtil.toast2_bottom(getActivity(), "请先登录！");
                }
            }
        });
        root.findViewById(R.id.home_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", 26);
                intent.putExtra("title", "");
                startActivity(intent);
            }
        });
        root.findViewById(R.id.id_stickynavlayout_indicator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyGlobal.isLogin) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", 34);
                    intent.putExtra("title", "知识库筛选");
                    startActivity(intent);
                } else {
                    // Guests are sent to the login screen for a result with request code 2, which
                    // onActivityResult answers by fetching the profile again.
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", "登录");
                    intent.putExtra("fragment_index", 0);
                    startActivityForResult(intent, 2);
                }
            }
        });
        root.findViewById(R.id.home_bottom_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).gotoMenu(2);
            }
        });
        // Initial fill of the practice totals; onResume repeats this only after the first resume.
        SqlDatabse tops = new SqlDatabse(getActivity());
        ((TextView) root.findViewById(R.id.main_test_left)).setText("答题数量：" + tops.getAlltopSum());
        ((TextView) root.findViewById(R.id.main_test_right)).setText("练习天数：" + tops.getDaySum());
        return root;
    }

    /**
     * Draws the profile header, but only while logged in; the infoData response must then contain
     * a "data" object. Empty stage or subject values are shown as "all stages" or "all subjects".
     */
    private void paddingData() {
        TextView ed = (TextView) root.findViewById(R.id.home_ed);
        TextView su = (TextView) root.findViewById(R.id.home_subject);
        if (MyGlobal.isLogin) {
            JSONObject json = infoData.getJsonData().optJSONObject("data");
            String cityName = json.optString("city");
            String subject = json.optString("subject");
            String educationStr = json.optString("education");
            // Saves the province, city, stage and subject ids and names to the session, so other
            // screens can reuse the profile's selection.
            SessionUtils.storeSelectData(getActivity(), json.optString("provinceId"),
                    json.optString("province"), json.optString("cityId"),
                    json.optString("city"), json.optString("educationId"),
                    json.optString("education"), json.optString("subjectId"),
                    json.optString("subject"));
            if (StringUtil.isEmpty(educationStr)) {
                ed.setText("报考学段：全部学段");
            } else {
                ed.setText("报考学段：" + educationStr);
            }
            if (StringUtil.isEmpty(subject)) {
                su.setText("报考科目：全部科目");
            } else {
                su.setText("报考科目：" + subject);
            }
            ((TextView) root.findViewById(R.id.home_txt2)).setText(json.optString("target") + "分");
        }
    }

    /**
     * A new adapter is set on every successful list load, with this fragment as the listener
     * supplying layout, count and row binding.
     */
    private void initList() {
        ListView mList = (ListView) root.findViewById(R.id.home_list);
        mList.setAdapter(new JsonListAdapter(getActivity(), mData, this));
    }

    /*在此加入，进入页面先链接数据*/
    @Override
    protected void onCreateViewRequestData() {
        // ret 0 marks the user logged in and draws the header only when loadingContent() returns
        // true; ret 2 clears stored selections. The category list is requested after any server
        // reply, so guests still see it, but not after a network failure.
        super.onCreateViewRequestData();
        getMember(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean json = JsonBaseBean.getJsonbase(callBackStr);
                if (json.getRet() == 0) {
                    MyGlobal.isLogin = true;
                    infoData = json;
                    if (loadingContent()) {
                        paddingData();
                    }
                } else if (json.getRet() == 2) {
                    SessionUtils.cleanSelectData(getActivity());
                }
                requestList();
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
        // Only successful results are acted on; request code 1 is accepted but does nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    break;
                case 2:
                    // Returning from login (code 2) reloads the profile, sets the login flag on
                    // success and redraws the header.
                    getMember(new HttpUtil.GetTaskCallBack() {
                        @Override
                        public void onTaskPostExecute(String callBackStr) {
                            JsonBaseBean json = JsonBaseBean.getJsonbase(callBackStr);
                            if (json.getRet() == 0) {
                                MyGlobal.isLogin = true;
                                infoData = json;
                                paddingData();
                            } else if (json.getRet() == 2) {
                                SessionUtils.cleanSelectData(getActivity());
                            }
                        }

                        @Override
                        public void onTaskPostExecuteFailure(String callBackStr) {
                            MyToast.showToast(getActivity(), CommonData.NONETHINT);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * GET of the personal-profile endpoint with no parameters; every caller supplies its own
     * callback to interpret ret.
     */
    private void getMember(final HttpUtil.GetTaskCallBack callBack) {
        RequestObject roj = new RequestObject(getActivity(), "http://www.api-host.example:8080/api/Users/personal", null);
        HttpUtil.getInstance(getActivity()).doGet(roj, "", false, callBack);
    }

    private void requestList() {
        // Empty filter ids plus sortMode "1" are sent, so the list is not narrowed by the user's
        // saved selection.
        Map<String, String> params = new HashMap();
        params.put("provinceId", "");
        params.put("cityId", "");
        params.put("educationId", "");
        params.put("subjectId", "");
        params.put("sortMode", "1");
        RequestObject roj = new RequestObject(getActivity(), "http://www.api-host.example:8080/api/Questions/questionsType", params);
        HttpUtil.getInstance(getActivity()).doGet(roj, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean json = JsonBaseBean.getJsonbase(callBackStr);
                if (json.getRet() == 0) {
                    mData = json;
                    initList();
                } else {
                    ToastUtil.toast2_bottom(getActivity(), json.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_konwledge;
    }

    @Override
    public int getCount() {
        // Row count is the length of the "data" array in mData; this is only called once initList
        // has set an adapter after mData was assigned.
        return mData.getJsonData().optJSONArray("data").length();
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder vh, JsonBaseBean jsonbase, int position, View convertView,
                                  boolean viewPut) {
        // The row is read from mData by position rather than from the jsonbase argument.
        JSONArray array = mData.getJsonData().optJSONArray("data");
        final JSONObject object = array.optJSONObject(position);
        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("thumbnail"), vh.icon, R.mipmap.loading);
        vh.title.setText(object.optString("name"));
        vh.num.setText("题数：" + object.optString("questionsSum"));
        vh.content.setText("学习人数：" + object.optString("studyNum"));
        // weight is shown as a percentage, so a value of 12 is displayed as "出题率：12%".
        vh.tag.setText("出题率：" + object.optString("weight") + "%");
        // The click listener captures this row's JSON object and passes it whole, as a string
        // under "data", to the detail screen opened with index 21.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", 21);
                intent.putExtra("title", "要点详情");
                intent.putExtra("data", object.toString());
                startActivity(intent);
            }
        });
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder vh, View convertView) {
        // Binds the item_konwledge view ids to holder fields; the people-count view goes into
        // content, and OnPaddingItemData fills it with the study count.
        vh.icon = (ImageView) convertView.findViewById(R.id.know_icon);
        vh.title = (TextView) convertView.findViewById(R.id.know_title);
        vh.content = (TextView) convertView.findViewById(R.id.know_people);
        vh.num = (TextView) convertView.findViewById(R.id.know_num);
        vh.tag = (TextView) convertView.findViewById(R.id.know_manic);
    }
}
