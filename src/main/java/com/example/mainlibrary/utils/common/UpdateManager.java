package com.example.mainlibrary.utils.common;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * App update prompt. compareVersion tells whether the server's version is newer; checkUpdateInfo
 * shows the update message and, on confirm, hands the APK's URL to the system, which downloads
 * and installs it.
 */
public class UpdateManager {
    private Context mContext;
    private String mApkUrl;
    private String mMsg;

    public UpdateManager(Context context, String apkUrl, String msg) {
        mContext = context;
        mApkUrl = apkUrl;
        mMsg = msg;
    }

    /**
     * Compares the dotted versions part by part as numbers ("1.10" is newer than "1.9"; a missing
     * part counts as 0, a part that is not a number too).
     */
    public boolean compareVersion(String serverVersion, String localVersion) {
        String[] server = split(serverVersion);
        String[] local = split(localVersion);
        for (int i = 0; i < Math.max(server.length, local.length); i++) {
            int s = i < server.length ? number(server[i]) : 0;
            int l = i < local.length ? number(local[i]) : 0;
            if (s != l) {
                return s > l;
            }
        }
        return false;
    }

    private static String[] split(String version) {
        return version == null ? new String[0] : version.trim().split("\\.");
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void checkUpdateInfo() {
        new AlertDialog.Builder(mContext)
                .setTitle("软件版本更新")
                .setMessage(mMsg)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mApkUrl)));
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.toast2_bottom(mContext, "无法打开下载地址");
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
