/*
 * Shows the signed-in member's profile (avatar, name, phone, gender, region and exam details) and
 * lets the user change the avatar, edit single fields or log out. getMember fetches the profile at
 * three points: when the base class asks for initial data, when any edit screen returns with
 * request code 1, and after a successful avatar upload. Each fetch caches the raw response under
 * "infoData" and redraws the views through paddingData once loadingContent() allows it. An avatar
 * change goes from the action sheet to the inherited picture pickers, then to doAfterGetBitPath,
 * which copies and compresses the image before editPic uploads it.
 */
package com.meltavel.jiaoshi.fragment.member.list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mainlibrary.fragment.UpLoadingBitmapFragment;
import com.example.mainlibrary.utils.common.CompressIamge;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import obvito.lian.com.dialoglibrary.ActionSheetDialog;

import org.json.JSONObject;

public class InfoFragment extends UpLoadingBitmapFragment {

    /**
     * Progress dialog for the profile fetch. It is created only in onLoadingCreateView, which is
     * why getMember checks it for null before showing it.
     */
    private ProgressDialog dialog;

    public InfoFragment() {
        super(true);
    }

    /**
     * The inflated layout is kept so that paddingData can look up its views when the asynchronous
     * response arrives later.
     */
    View root;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_info, container, false);
        dialog = new ProgressDialog(getActivity());
        // Tapping the avatar row opens a sheet offering camera (相机) and album (相册). These call the
        // inherited pickers, and the chosen image path comes back through doAfterGetBitPath.
        root.findViewById(R.id.info_layout_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ActionSheetDialog(getActivity())
                        .builder()
                        .addSheetItem("相机", null,
                                new ActionSheetDialog.OnSheetItemClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        intentPicturesTake();
                                    }
                                })
                        .addSheetItem("相册", null,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        intentPictureSelect();
                                    }
                                })
                        .show();
            }
        });
        root.findViewById(R.id.info_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session is cleared and the login flag set to false before the activity
                // finishes, so a caller that checks RESULT_OK sees the signed-out state.
                SessionUtils.clearSession(getActivity());
                UserInfoUtil.saveLoginStatus(getActivity(), false);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        return root;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        getMember();
    }

    private void paddingData(JsonBaseBean bean) {
        // The profile fields sit under the "data" key of the response JSON.
        final JSONObject jsonObject = bean.getJsonData().optJSONObject("data");
        ImageView imageView = (ImageView) root.findViewById(R.id.info_icon);
        // The default portrait is used as the placeholder. The listener sets the bitmap itself and
        // returns true.
        ImageLoader.createImageLoader(getActivity()).displayImage(
                jsonObject.optString("facePath"), imageView, R.mipmap.portrait_default_small, new ImageLoader.onloadListener() {
                    @Override
                    public boolean onloaded(ImageView imageView, Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                        return true;
                    }
                });
        final String name = jsonObject.optString("name");
        final String phone = jsonObject.optString("mobilePhone");
        ((TextView) root.findViewById(R.id.info_name)).setText(name);
        ((TextView) root.findViewById(R.id.info_phone)).setText(phone);

        // Gender 1 shows 男 (male) and 2 shows 女 (female). Any other value, including a missing key
        // for which optInt returns 0, shows 保密 (undisclosed).
        final int sex = jsonObject.optInt("gender");

        if (sex == 1) {
            ((TextView) root.findViewById(R.id.info_sex)).setText("男");
        } else if (sex == 2) {
            ((TextView) root.findViewById(R.id.info_sex)).setText("女");
        } else {
            ((TextView) root.findViewById(R.id.info_sex)).setText("保密");
        }
        ((TextView) root.findViewById(R.id.info_city)).setText(jsonObject.optString("province") + jsonObject.optString("city") + " " + jsonObject.optString("education") + jsonObject.optString("subject"));
        // Each edit row opens DetailActivity with its own fragment_index, carrying the current
        // value captured from this response. Every row uses request code 1, so onActivityResult
        // refetches the profile whichever row returns. The listeners are attached again on each
        // redraw, which replaces the old ones and keeps the captured values current.
        root.findViewById(R.id.info_layout_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", 29);
                intent.putExtra("title", "修改昵称");
                intent.putExtra("value", name);
                startActivityForResult(intent, 1);
            }
        });
        root.findViewById(R.id.info_layout_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", 42);
                intent.putExtra("title", "手机号码");
                intent.putExtra("phone", phone);
                startActivityForResult(intent, 1);
            }
        });
        root.findViewById(R.id.info_layout_sex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", 35);
                intent.putExtra("title", "修改性别");
                intent.putExtra("sex", sex);
                startActivityForResult(intent, 1);
            }
        });
        root.findViewById(R.id.info_layout_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "设置报考信息");
                intent.putExtra("fragment_index", 45);
                // Unlike the other rows, this one passes no current value, only the isFromRegister
                // flag set to true.
                intent.putExtra("isFromRegister", true);
                startActivityForResult(intent, 1);
            }
        });
    }

    private void getMember() {

        // The dialog is shown only if the view, and therefore the dialog, already exists.
        Log.e("测试", "getMember: 进度条：" + dialog);
        if (dialog != null) {
            dialog.setMessage("正在获取个人信息，请稍后...");
            dialog.show();
        }
        RequestObject requestObject = new RequestObject(getActivity(), "http://www.app-host.example:8080/api/Users/personal", null);
        // A POST with no parameters, an empty message and a false flag. The outcome arrives
        // through the two callbacks below.
        HttpUtil.getInstance(getActivity()).doPost(requestObject, "", false, new HttpUtil.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(String callBackStr) {
                // Both callbacks dismiss the dialog, so it closes whether the request succeeds or
                // fails.
                dialog.dismiss();
                Log.e("测试", "Users/personal获取个人资料: " + callBackStr);
                JsonBaseBean bean = JsonBaseBean.getJsonbase(callBackStr);
                if (bean.getRet() == 0) {
                    // The raw JSON is stored before drawing. ReportDetailFragment reads this
                    // "infoData" entry to fill its header.
                    SessionUtils.storeData(getActivity(), "infoData", bean.getJsonData().toString());
                    if (loadingContent()) {
                        paddingData(bean);
                    }
                } else {
                    MyToast.showToast(getActivity(), bean.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                dialog.dismiss();
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode is checked, not resultCode, so returning from an edit screen without
        // saving still refetches the profile.
        if (requestCode == 1) {
            getMember();
        }
    }

    @Override
    public void doAfterGetBitPath(String pathstr) {
        // The copy is compressed rather than the path handed in, and the copy's path is what gets
        // uploaded.
        String copyPath = CompressIamge.copy(pathstr);
        CompressIamge.compressImageFromFile(copyPath);
        editPic(copyPath);
    }

    private void editPic(String url) {
        Map<String, File> files = new HashMap<String, File>();
        // The image is sent as a multipart part named "file".
        files.put("file", new File(url));
        RequestObject requestObject = new RequestObject(getActivity(), "http://www.app-host.example:8080/api/Users/editPhoto", null);
        // The upload shows the "正在修改" (modifying) message. The server's message is toasted on both
        // ret outcomes, and only ret 0 triggers a profile refetch so the new avatar appears.
        HttpUtil.getInstance(getActivity()).doPostFile(files, requestObject, "正在修改", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                Log.e("测试", "Users/editPhoto修改头像: " + callBackStr);
                JsonBaseBean bean = JsonBaseBean.getJsonbase(callBackStr);
                ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
                if (bean.getRet() == 0) {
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
