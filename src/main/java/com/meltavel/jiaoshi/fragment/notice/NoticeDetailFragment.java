/*
 * Shows one article's detail and lets the user praise, collect, comment on, reward and share it.
 * onCreateViewRequestData reads the article id from the host activity's intent and calls
 * requestData. When the response has ret 0, requestData keeps it in mData and, if loadingContent()
 * allows, paddingData renders the HTML body and the current praise and collect state. The praise
 * and collect buttons post to the server and, on success, flip the local 0/1 flags parise and
 * collect and swap the icon and label to match. The comment and reward buttons open DetailActivity
 * with the same id, and reward also needs mData to be loaded.
 */
package com.meltavel.jiaoshi.fragment.notice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.ShareTool;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NoticeDetailFragment extends LoadingFragment {

    /**
     * Article id, set in onCreateViewRequestData before any request; it is sent by every request
     * here and passed to each opened screen.
     */
    String id;
    /**
     * Last detail response with ret 0, or null until one arrives; the reward button reads its
     * "data" object.
     */
    JsonBaseBean mData;

    //点赞
    int parise;

    /**
     * Inflates the layout, sets up the WebView and wires every button; it sends no requests, so
     * the state views keep their layout defaults until paddingData runs.
     */
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notice_detail, container, false);
        webView = (WebView) root.findViewById(R.id.notice_detail_web);
        WebSettings settings = webView.getSettings();
        // Scripts inside the article HTML loaded by paddingData run only because JavaScript is
        // enabled here.
        settings.setJavaScriptEnabled(true);// 设置支持JavaScript脚本
        // 设置缓存
        settings.setAppCacheEnabled(true);

        // Opens the comment screen (fragment_index 6), passing only the article id.
        root.findViewById(R.id.notice_detail_layout4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", 6);
                intent.putExtra("title", "评论列表");
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
        // Passes the article's "data" object as a JSON string, so this works only after
        // requestData has stored mData.
        root.findViewById(R.id.notice_detail_reward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", 19);
                intent.putExtra("title", "打赏");
                intent.putExtra("id", id);
                intent.putExtra("data", mData.getJsonData().optJSONObject("data").toString());
                startActivity(intent);
            }
        });
        root.findViewById(R.id.notice_detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share outcome shows its own toast; on error the platform code i and the
                // throwable are also logged.
                ShareTool.showShare(getActivity(), new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        ToastUtil.toast2_bottom(getActivity(), "成功分享~");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        ToastUtil.toast2_bottom(getActivity(), "失败分享~");
                        Log.e("失败分享", i + "----" + throwable.toString());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtil.toast2_bottom(getActivity(), "取消分享~");
                    }
                });
            }
        });
        // The praise and collect views are kept in fields because paddingData and the request
        // callbacks update them after this method returns.
        zTxt = (TextView) root.findViewById(R.id.notice_detail_z_txt);
        zImage = (ImageView) root.findViewById(R.id.notice_detail_z_image);
        root.findViewById(R.id.notice_z_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parise();
            }
        });
        scTxt = (TextView) root.findViewById(R.id.notice_detail_sc_txt);
        scImage = (ImageView) root.findViewById(R.id.notice_detail_sc_image);
        root.findViewById(R.id.notice_sc_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collect();
            }
        });
        return root;
    }

    /**
     * Posts a praise for this article under the "consultatinId" key, as spelled, with the
     * session's user_id. It does not read the result to learn the new state; on ret 0 it flips
     * parise. Example: parise 0 gives 1 with favour2 and 已赞, and a second successful tap gives 0
     * with favour1 and 点赞.
     */
    private void parise() {
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        //资讯id
        params.put("consultatinId", id);
        //点赞人
        params.put("praisePeople", SessionUtils.extractData(getActivity(), "user_id"));
        RequestObject requestObject = new RequestObject(getActivity(), "http://www.service.example:8080/api/Consultation/consultationPraiseAdd", params);
        HttpUtil.getInstance(getActivity()).doPost(requestObject, "正在提交数据...", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                // The server message is shown whatever ret is, so a refusal is reported without
                // changing the state.
                ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
                if (datas.getRet() == 0) {
                    if (parise == 0) {
                        parise = 1;
                        zImage.setBackgroundResource(R.mipmap.favour2);
                        zTxt.setTextColor(getResources().getColor(R.color.theme_color));
                        zTxt.setText("已赞");
                    } else {
                        parise = 0;
                        zImage.setBackgroundResource(R.mipmap.favour1);
                        zTxt.setTextColor(getResources().getColor(R.color.gray4));
                        zTxt.setText("点赞");
                    }
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                // On network failure only a generic toast appears, and the flag and views stay as
                // they were.
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    //咨询收藏
    int collect;
    /**
     * Works like parise() but posts under "consultationId" and "collectionPeople", and on ret 0
     * flips collect between the collect and collect2 icons.
     */
    private void collect() {
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        //资讯id
        params.put("consultationId", id);
        //收藏人
        params.put("collectionPeople", SessionUtils.extractData(getActivity(), "user_id"));
        RequestObject requestObject = new RequestObject(getActivity(), "http://www.service.example:8080/api/Consultation/consultationCollectionAdd", params);
        HttpUtil.getInstance(getActivity()).doPost(requestObject, "正在提交数据...", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
                if (datas.getRet() == 0) {
                    if (collect == 0) {
                        Log.e("=====", "已收藏");
                        collect = 1;
                        scImage.setBackgroundResource(R.mipmap.collect2);
                        scTxt.setTextColor(getResources().getColor(R.color.theme_color));
                        scTxt.setText("已收藏");
                    } else {
                        Log.e("=====", "收藏");
                        collect = 0;
                        scImage.setBackgroundResource(R.mipmap.collect);
                        scTxt.setTextColor(getResources().getColor(R.color.gray4));
                        scTxt.setText("收藏");
                    }
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * optJSONObject returns null when the response has no "data" object, so this needs a detail
     * response that includes one.
     */
    private void paddingData(JsonBaseBean baseBean) {
        JSONObject itemData = baseBean.getJsonData().optJSONObject("data");//内容
                // Loads the content string as HTML with UTF-8 and no base URL, so relative links
                // in the article have no base to resolve against.
                webView.loadDataWithBaseURL(null, itemData.optString("content"), "text/html", "utf-8", null);
        //是否点赞
        parise = itemData.optInt("isPraise");
        //是否收藏
        collect = itemData.optInt("isCollection");

        // optInt yields 0 for a missing field, so a missing isPraise or isCollection shows the
        // inactive state, and any nonzero value shows the active one.
        if (parise == 0) {
            zImage.setBackgroundResource(R.mipmap.favour1);
            zTxt.setTextColor(getResources().getColor(R.color.gray4));
            zTxt.setText("点赞");
        } else {
            zImage.setBackgroundResource(R.mipmap.favour2);
            zTxt.setTextColor(getResources().getColor(R.color.theme_color));
            zTxt.setText("已赞");
        }
        if (collect == 0) {
            scImage.setBackgroundResource(R.mipmap.collect);
            scTxt.setTextColor(getResources().getColor(R.color.gray4));
            scTxt.setText("收藏");
        } else {
            scImage.setBackgroundResource(R.mipmap.collect2);
            scTxt.setTextColor(getResources().getColor(R.color.theme_color));
            scTxt.setText("已收藏");
        }
    }

    ImageView zImage, scImage;
    TextView zTxt, scTxt;
    WebView webView;

    public NoticeDetailFragment() {
        super(false);
    }

    /**
     * id must be read before requestData, which puts it into the request.
     */
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        id = getActivity().getIntent().getStringExtra("id");
        requestData();
    }

    /**
     * Sends a plain map holding only id, without the getParamsMap base used by the posts, and
     * shows no progress text.
     */
    private void requestData() {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        RequestObject requestObject = new RequestObject(getActivity(), "http://www.service.example:8080/api/Consultation/consultationDetails", param);
        HttpUtil.getInstance(getActivity()).doGet(requestObject, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                if (datas.getRet() == 0) {
                    // mData is kept even when loadingContent() blocks rendering, so the reward
                    // button can still use it.
                    mData = datas;
                    if (loadingContent()) {
                        paddingData(datas);
                    }
                } else {
                    // A nonzero ret only shows the server message; nothing is rendered and mData
                    // keeps its earlier value.
                    ToastUtil.toast2_bottom(getActivity(), datas.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

}
