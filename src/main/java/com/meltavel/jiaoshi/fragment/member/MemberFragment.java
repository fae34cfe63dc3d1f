/*
 * Shows the member's personal centre: a header with avatar, phone number and teacher-coin balance,
 * plus rows that each open DetailActivity with a title and a fragment_index that picks the screen
 * to show. Profile data comes from getMember, which onCreateViewRequestData starts and which runs
 * again after most returns from launched screens and after a share earns a coin. A successful
 * reply fills the header through paddingData, and a ret of 2 resets it to a logged-out state.
 * Login status is held both in the local isLogin field and in MyGlobal.isLogin. getMember sets
 * both of them, while the cancelled-login branch of onActivityResult clears only the local one.
 */
package com.meltavel.jiaoshi.fragment.member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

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
import com.meltavel.jiaoshi.ShareTool;
import com.meltavel.jiaoshi.activity.BaseActivity;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.LoginUilt;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.myUtil.SharedPreferencesUtil;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;

import java.util.HashMap;
import java.util.Map;

import obvito.lian.com.dialoglibrary.EditTextDialog;
import obvito.lian.com.dialoglibrary.MyAlertDialog;

import org.json.JSONObject;

/**
 * 会员的个人中心界面
 *
 */

public class MemberFragment extends LoadingFragment {
    /**
     * Local login flag, set by getMember and cleared when a login screen is cancelled; the
     * feedback row checks this flag rather than MyGlobal.isLogin.
     */
    boolean isLogin = false;
    ImageView icon;
    TextView name;
    /**
     * Becomes true in onDestroy, so a profile reply that arrives after the fragment is destroyed
     * skips LoginUilt.saveLoginInfo.
     */
    private boolean isExit = false;
    /**
     * Remaining teacher-coin balance from the last profile reply; it stays 0 until paddingData has
     * run, and the bill row forwards it.
     */
    int mon;
    /**
     * Inflated layout kept so that paddingData can look up the balance view later.
     */
    View root;
    public MemberFragment() {
        super(true);
    }

    /**
     * Inflates the layout, puts a settings button (fragment_index 13) in the host activity's top
     * bar, and wires every row; the host must be a BaseActivity or the cast fails.
     */
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_member, container, false);
        ((BaseActivity) getActivity()).getTopBar().getOperationRightView1(R.mipmap.setting,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("title", "设置");
                        intent.putExtra("fragment_index", 13);
                        startActivity(intent);
                    }
                });
        // The name and icon views are kept as fields because getMember, paddingData and
        // onActivityResult all rewrite them outside this method.
        name = (TextView) root.findViewById(R.id.member_name);
        icon = (ImageView) root.findViewById(R.id.member_icon);
        ((TextView) root.findViewById(R.id.member_fs)).setText(MyGlobal.fSocre);
        ((TextView) root.findViewById(R.id.member_ts)).setText(MyGlobal.tSocre);
        root.findViewById(R.id.member_edit_icon).setOnClickListener(new
                                                                            OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                    new EditTextDialog(getActivity()).builder().setTitle("目标分数").setEditType(2)
                                                                                            .setPositiveButton("确定", new EditTextDialog.EditDialogListener() {
                                                                                                @Override
                                                                                                public void listener(String text) {
                                                                                                }
                                                                                            })
                                                                                            .setNegativeButton("取消", new OnClickListener() {
                                                                                                @Override
                                                                                                public void onClick(View v) {

                                                                                                }
                                                                                            }).show();
                                                                                }
                                                                            }
        );
        // Opens the profile editor with request code 1 when logged in, or the login screen with
        // request code 2 when not; onActivityResult tells the two apart by these codes.
        root.findViewById(R.id.member_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyGlobal.isLogin) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", "个人资料");
                    intent.putExtra("fragment_index", 7);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", "登录");
                    intent.putExtra("fragment_index", 0);
                    startActivityForResult(intent, 2);
                }
            }
        });
        root.findViewById(R.id.member_bill).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "我的教师币");
                intent.putExtra("fragment_index", 12);
                // The balance goes out as a String, so a mon of 25 arrives as the extra "25".
                intent.putExtra("mon",mon+"");
                startActivity(intent);
            }
        });
        root.findViewById(R.id.member_msg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "我的消息");
                intent.putExtra("fragment_index", 9);
                startActivity(intent);
            }


        });
        root.findViewById(R.id.member_error).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "我的错题");
                intent.putExtra("fragment_index", 10);
                startActivity(intent);
            }
        });
        // Unlike the other rows, this one makes a request first and only opens a screen if the
        // server reports saved questions.
        root.findViewById(R.id.member_collect).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               getCollectQuestion();
            }
        });

        root.findViewById(R.id.member_report).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "收藏的学习报告");
                intent.putExtra("fragment_index", 18);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.member_collect_notice).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "收藏的资讯");
                intent.putExtra("fragment_index", 16);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.member_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "我的日常");
                intent.putExtra("fragment_index", 41);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.member_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a completed share, getMoney requests a one-coin credit; error and cancel
                // only show a toast, and the error also logs the code and throwable.
                ShareTool.showShare(getActivity(), new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                getMoney();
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
        root.findViewById(R.id.member_feedback).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gated on the local isLogin field, so before the first successful getMember reply
                // this row only shows the login hint.
                if(isLogin){
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("title", "意见反馈");
                    intent.putExtra("fragment_index", 14);
                    startActivity(intent);
                }else{
                    ToastUtil.toast2_bottom(getActivity(), "登录后才能反馈哦~~");
                }

            }
        });


        return root;
    }

    /**
     * Starts the profile request once LoadingFragment asks for data; the super call runs first so
     * the base class's own request logic is kept.
     */
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        getMember();
    }

    /**
     * Copies the "data" object of a successful profile reply into session storage and the header.
     * The org.json opt calls return "" for a missing string key and 0 for a missing int key, so
     * absent fields blank the views instead of throwing.
     */
    private void paddingData(JsonBaseBean bean) {
        JSONObject data = bean.getJsonData().optJSONObject("data");
        // Saves the province, city, education and subject pairs (id and name each) through
        // SessionUtils, so selection data persisted elsewhere follows the server copy.
        SessionUtils.storeSelectData(getActivity(), data.optString("provinceId"), data.optString("province"),
                data.optString("cityId"), data.optString("city"), data.optString("educationId"), data.optString("education"),
                data.optString("subjectId"), data.optString("subject"));
        name.setText(data.optString("mobilePhone"));
        // Falls back to the default portrait resource; the listener puts the bitmap on the view
        // itself and returns true.
        ImageLoader.createImageLoader(getActivity()).displayImage(data.optString("facePath"), icon, R.mipmap.portrait_default_small, new ImageLoader.onloadListener() {
            @Override
            public boolean onloaded(ImageView imageView, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                return true;
            }
        });
        // Example: a "remaining" of 5 sets mon to 5 and shows "5" in member_money.
        mon=data.optInt("remaining");
        TextView tv = (TextView) root.findViewById(R.id.member_money);
        tv.setText(mon+"");
    }

    /**
     * Fetches the ids of collected questions. On ret 0 with a non-empty questionsIds it opens
     * fragment_index 25 with the ids in "str" and type 1. On ret 0 with empty ids it says nothing
     * is collected, on any other ret it shows the server message, and a transport failure shows
     * the shared network hint.
     */
    private void getCollectQuestion() {
        RequestObject request = new RequestObject(getActivity(), "http://api.teacherexam.example:8080/api/Users/myCollection", null);
        HttpUtil.getInstance(getActivity()).doGet(request, "", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试", "MemberFragment-Users/myCollection收藏的题目: " + callBackStr);
                JsonBaseBean bean = JsonBaseBean.getJsonbase(callBackStr);
                if (bean.getRet() == 0) {
                    JSONObject data = bean.getJsonData().optJSONObject("data");
                    String questionsIds = data.optString("questionsIds");
                    if (!StringUtil.isEmpty(questionsIds)) {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index", 25);
                        intent.putExtra("title", "收藏的题目");
                        intent.putExtra("str", questionsIds);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    } else {
                        ToastUtil.toast2_bottom(getContext(), "你还未收藏任何题目");
                    }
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



    /**
     * Decides what to do when a screen started from here returns. Only request code 2, the login
     * screen, gets special handling, and any other pairing of codes falls through to a profile
     * refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("测试", "MemberFragment-onActivityResult: " + requestCode + "," + resultCode);
        // A cancelled login puts back the placeholder avatar and the "please log in" label and
        // clears only the local flag.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 2) {
            isLogin = false;
            icon.setImageResource(R.mipmap.portrait_default_small);
            name.setText("请登录");
        } else if (resultCode == 3 && requestCode == 2) {
            // A result code of 3 from the login screen shows a notice that cannot be cancelled and
            // names the user's province. Closing it stores false under "isFristIn" in the
            // "loginInfo" preferences. This branch does not refresh the profile.
            new MyAlertDialog(getActivity()).builder().setTitle("温馨提示").setCancelable(false)
                    .setMsg("本题库严格按照" + UserInfoUtil.getProvinceName(getActivity()) + "省2016年教师编制考试大纲要求编撰，感谢您的支持，祝您考试顺利！")
                    .setNegativeButton("关闭", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferencesUtil.saveBooleanPreference(getActivity(), "loginInfo", "isFristIn", false);
                        }
                    }).show();
        } else {
            // This covers a return from the profile editor (request 1) and any login result other
            // than cancel or 3, so the header is reloaded from the server.
            getMember();
        }
    }

    /**
     * Loads the user's profile. On ret 0 it stores the full JSON under "infoData", saves login
     * info unless the fragment is destroyed, sets both login flags, and fills the header only when
     * loadingContent() returns true. A ret of 2 is treated as logged out: both flags are cleared,
     * the header is reset, and "infoData" and the selection data are wiped. Other ret values show
     * the server message.
     */
    private void getMember() {
        RequestObject request = new RequestObject(getActivity(), "http://api.teacherexam.example:8080/api/Users/personal", null);
        HttpUtil.getInstance(getActivity()).doGet(request, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试", "MemberFragment-Users/personal获取个人资料: " + callBackStr + "，" + getActivity());
                JsonBaseBean bean = JsonBaseBean.getJsonbase(callBackStr);
                if (bean.getRet() == 0) {
                    // The whole reply is stored before any checks, so other screens that read
                    // "infoData" see the newest profile even if the views are not refreshed.
                    SessionUtils.storeData(getActivity(), "infoData", bean.getJsonData().toString());
                    if (!isExit) {
                        LoginUilt.saveLoginInfo(getActivity(), bean);
                    }
                    isLogin = true;
                    MyGlobal.isLogin = true;
                    if (loadingContent()) {
                        paddingData(bean);
                    }
                } else if (bean.getRet() == 2) {
                    MyGlobal.isLogin = false;
                    isLogin = false;
                    icon.setImageResource(R.mipmap.portrait_default_small);
                    name.setText("请登录");
                    SessionUtils.clearData(getActivity(), "infoData");
                    SessionUtils.cleanSelectData(getActivity());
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

    /**
     * Sets isExit after the base teardown so that later replies to getMember skip saving login
     * info.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isExit = true;
    }

    /**
     * Posts a credit of one coin for the current user, built on the shared base parameter map,
     * with source "2". On ret 0 it toasts "+1" and calls getMember, so a balance of 5 is reloaded
     * and shown as 6. Other ret values show nothing, and a transport failure shows the network
     * hint.
     */
    private void getMoney() {
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("money","1");
        // The user id is read from the session each time rather than from a field, so it matches
        // whatever the last login stored.
        params.put("userId",SessionUtils.extractUserId(getActivity()));
        params.put("source","2");
        RequestObject request = new RequestObject(getActivity(), "http://api.teacherexam.example:8080/api/UserFinance/userFinanceAdd", params);
        HttpUtil.getInstance(getActivity()).doPost(request, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试", "MemberFragment-UserFinance/userFinanceAdd教师币: " + callBackStr);
                JsonBaseBean bean = JsonBaseBean.getJsonbase(callBackStr);
                if(bean.getRet() == 0){
                        ToastUtil.toast2_bottom(getActivity(),"+1教师币");
                        getMember();
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }
}
