/*
 * A settings screen that opens the password and about pages, shows and clears the app's cache,
 * checks for a newer app build and downloads the question bank into the local SQLite database. The
 * question-bank update is a chain: updateSql asks the server for the bank version, getSqlDatas
 * fetches the compressed bank, and saveData unpacks and inserts it on a worker thread, then posts
 * message 1 to myHandler. That message closes the progress dialog with a completion toast. All
 * these steps share the single progressDialog built in onLoadingCreateView, which changes its text
 * as each step begins.
 */
package com.meltavel.jiaoshi.fragment.member.list;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.cache.JsonFileCache;
import com.example.mainlibrary.utils.common.FileUtil;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.UpdateManager;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.imageloader.utils.CommonUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.LogUtil;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;
import com.meltavel.jiaoshi.sqlLite.SqlHelper;
import com.meltavel.jiaoshi.tool.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends LoadingFragment {
    public SettingFragment() {
        super(true);
    }
    /**
     * Created in onLoadingCreateView. The show and dismiss helpers check for null, so calls made
     * before the view exists do nothing to a dialog.
     */
    ProgressDialog progressDialog;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment. Only what == 1, sent at the end of saveData, is acted on: it
     * closes the dialog and shows the completion toast.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    SettingFragment.this.dismissProgressDialog(true);
                    break;
            }
        }
    };

    /**
     * Posts to the UI thread so saveData can call it from its worker thread. If the dialog is
     * already open, only its text changes, so the update steps reuse one dialog instead of opening
     * a new one each time.
     */
    private void showProgressDialog(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(msg);
                } else if (progressDialog != null) {
                    progressDialog.setMessage(msg);
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * finish is true only on the success path through myHandler. Every failure path passes false,
     * so it closes the dialog without the completion toast.
     */
    private void dismissProgressDialog(final boolean finish) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if(finish){
                    MyToast.showToast(getActivity(), "更新完毕了哟");
                }
            }
        });
    }
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting, container, false);
        progressDialog = new ProgressDialog(getActivity());
        // A touch outside the dialog does not close it, so it stays up while the update chain
        // runs.
        progressDialog.setCanceledOnTouchOutside(false);

        root.findViewById(R.id.member_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "修改密码");
                // The "title" and "fragment_index" extras go to DetailActivity. This entry passes
                // index 3, and the about entry passes 15.
                intent.putExtra("fragment_index", 3);
                startActivity(intent);
            }
        });

        //设置缓存大小
        try {
            // The label is set once, when the view is created. Any exception is only printed, and
            // the label keeps whatever text the layout gives it.
            long size = FileUtil.getFolderSize(new File(CommonUtil.getRootFilePath() + MyGlobal.APP_FLODER));
            String str = FileUtil.changeUnit(size);
            TextView cache = (TextView) root.findViewById(R.id.setting_ache);
            cache.setText(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        root.findViewById(R.id.setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "关于我们");
                intent.putExtra("fragment_index", 15);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.setting_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });
        root.findViewById(R.id.setting_update_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVersion();
            }
        });
        root.findViewById(R.id.setting_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSql();
            }
        });
        ((TextView) root.findViewById(R.id.setting_version)).setText(MyGlobal.version);
        return root;
    }

    private void requestVersion() {
        // No parameters are sent with the version request.
        RequestObject object = new RequestObject(getActivity(), "http://api.quizapp.example:8080/api/Users/version", null);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在检查服务器版本，请稍后...", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callStr) {
                JsonBaseBean baseBean = JsonBaseBean.getJsonbase(callStr);
                // A ret of 0 means success. Any other value shows the server's message.
                if (baseBean.getRet() == 0) {
                    //请求成功
                    JSONObject updataBean = baseBean.getJsonData().optJSONObject("data");
                    // The UpdateManager gets the download url and a text made of the server
                    // version on one line and its comment on the next.
                    UpdateManager uManager = new UpdateManager(getActivity(), updataBean.optString("url")
                            , "版本号：" + updataBean.optString("version") + "\n" + updataBean.optString("comment"));
                    try {
                        PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                        // The server version is passed first and the installed versionName second.
                        // When compareVersion returns true, the update flow starts; otherwise a
                        // toast says the app is current.
                        if (uManager.compareVersion(updataBean.optString("version"), info.versionName)) {
                            uManager.checkUpdateInfo();
                        } else {
                            MyToast.showToast(getActivity(), "已经是最新版本！");
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // The app looks up its own package here, so a failure is only printed and
                        // the user sees nothing.
                        e.printStackTrace();
                    }

                } else {
                    MyToast.showToast(getActivity(), baseBean.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                // This flow never opened progressDialog through showProgressDialog, so this only
                // closes it if another step left it open. The user then sees the common
                // network-failure hint.
                dismissProgressDialog(false);
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * 清除
     */
    private void clearCache() {
        MyToast.showToast(getActivity(), "正在清除缓存...");
        try {
            // The steps run in order inside one try. An IOException from one step skips the steps
            // after it and is only printed.
            FileUtil.deleteFolderFile(CommonUtil.getRootFilePath() + MyGlobal.APP_FLODER, false);
            JsonFileCache.clearAll(getActivity());
            ImageLoader.createImageLoader(getActivity()).reset(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateSql() {
        // First of three steps. The dialog opens here and stays open until a failure or the
        // message from saveData closes it.
        showProgressDialog("正在获取题库版本，请稍后...");
        LogUtil.t("正在获取题库版本，请稍后...");
        RequestObject object = new RequestObject(getActivity(), "http://api.quizapp.example:8080/api/Questions/questionsDatabase", null);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                LogUtil.t("Questions/questionsDatabase获取题库版本updateSql返回：" +callBackStr);
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                if (datas.getRet() == 0) {
                    // The server's bank version is carried through getSqlDatas into saveData. It
                    // is stored in the session only after the inserts commit.
                    String version = datas.getJsonData().optJSONObject("data").optString("version");
                    getSqlDatas(version);
                } else {
                    dismissProgressDialog(false);
                    MyToast.showToast(getActivity(), datas.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                dismissProgressDialog(false);
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    private void getSqlDatas(final String version) {
        showProgressDialog("正在获取题库，请稍后...");
        LogUtil.t("正在获取题库，请稍后...");
        Map<String, String> params = RequestObject.getParamsMapNoSession(getActivity());
        // The "data" field of this response is later passed to ZipUtil.uncompress in saveData.
        params.put("isEncode", "1");
        RequestObject object = new RequestObject(getActivity(), "http://api.quizapp.example:8080/api/Questions/questions", params);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                LogUtil.t("Questions/questions获取题库getSqlDatas返回：" +callBackStr);
                JsonBaseBean datas = JsonBaseBean.getJsonbase(callBackStr);
                if (datas.getRet() == 0) {
                    final String listStr = datas.getJsonData().optString("data");
                    // Unpacking and inserting the whole bank runs off the UI thread. The result
                    // comes back through myHandler rather than through this callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveData(listStr, version);
                        }
                    }).start();
                } else {
                    dismissProgressDialog(false);
                    MyToast.showToast(getActivity(), datas.getMsg());
                }
            }

            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                dismissProgressDialog(false);
                MyToast.showToast(getActivity(), CommonData.NONETHINT);
            }
        });
    }

    /**
     * Runs on the worker thread started in getSqlDatas. Dialog updates reach the UI through
     * showProgressDialog, and the final result reaches it through myHandler.
     */
    private void saveData(final String listStr, final String version) {
        showProgressDialog("正在解压数据，请稍后...");
        LogUtil.t("正在解压数据，请稍后...");
        JSONObject jo;
        JSONArray array;
        try {
            // The payload is a compressed JSON string. Once uncompressed, it is read as an object
            // whose "list" array holds one object per question.
            jo = new JSONObject(ZipUtil.uncompress(listStr));
            array = jo.optJSONArray("list");
        } catch (JSONException e) {
            LogUtil.t("很抱歉，Json解析异常！");
            MyToast.showToast(getActivity(), "很抱歉，Json解析异常！");
            dismissProgressDialog(false);
            e.printStackTrace();
            return;
        } catch (IOException e) {
            LogUtil.t("很抱歉，Io解析异常！");
            MyToast.showToast(getActivity(), "很抱歉，Io解析异常！");
            dismissProgressDialog(false);
            e.printStackTrace();
            return;
        }
        SqlHelper helper = SqlHelper.getInstance(getActivity());
        SQLiteDatabase database = helper.getWritableDatabase();
        // onUpgrade is called directly with versions 1 and 2 before the transaction starts, so
        // whatever SqlHelper does there is not part of the insert transaction.
        helper.onUpgrade(database, 1, 2);
        // All inserts commit together. If any execSQL throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back every row of this run.
        database.beginTransaction();
        showProgressDialog("正在更新本地数据，请稍后...");
        LogUtil.t("正在更新本地数据，请稍后...");
        try {
            for (int i = 0; i < array.length(); i++) {
                Log.e("测试", "正在更新: " + i);
                JSONObject question = array.optJSONObject(i);
                // The statement is bound with the 19 values below in this exact order, so that
                // order must match the placeholders in SqlDatabse.insertQuestionsSql.
                String sql = SqlDatabse.insertQuestionsSql();
                // optString returns an empty string for a missing key, so absent fields are stored
                // as "" rather than null. The eighteenth value is a random decimal from 0 up to
                // under 100000, turned into a string such as "42137.55…".
                String[] value = new String[]{question.optString("Id"), question.optString("title")
                        , question.optString("type"), question.optString("questionsTypeId")
                        , question.optString("answer"), question.optString("fraction"), question.optString("content")
                        , question.optString("makeTime"), question.optString("yesNum"), question.optString("errorNum")
                        , question.optString("makeNum"), question.optString("weight"), question.optString("chapterId")
                        , question.optString("sectionId"), question.optString("spotId"), question.optString("analysis")
                        , question.optString("answers"), String.valueOf(Math.random() * 100000), question.optString("year")};
                database.execSQL(sql, value);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // Reached only after the transaction ends without an exception, so the stored version
        // changes only when the inserts succeed.
        SessionUtils.storeData(getActivity(), MyGlobal.sqlVersion, version);
        Log.e("测试", "更新完成");
        // The message is posted from the worker thread. myHandler handles what == 1 by closing the
        // dialog with the completion toast.
        Message message=new Message();
        message.what=1;
        myHandler.sendMessage(message);
    }
}
