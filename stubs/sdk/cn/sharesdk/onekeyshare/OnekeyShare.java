// Stand-in for ShareSDK's one-tap share panel (cn.sharesdk.onekeyshare.OnekeyShare). Nothing is posted anywhere:
// show() opens a plain dialog listing the platforms that are not hidden, titled with the share title. Picking one
// completes the share (onComplete), the cancel button or the back key cancels it (onCancel).
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "WechatFavorite", "QQ", "QZone",
            "SinaWeibo", "TencentWeibo"};
    private final List<String> shown = new ArrayList<>(Arrays.asList(PLATFORMS));
    private String title;
    private PlatformActionListener callback;

    public void addHiddenPlatform(String name) {
        shown.remove(name);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This stub drops the title link, text, image and page link given to these setters, unlike
     * ShareSDK's OnekeyShare, which puts them into the shared content.
     */
    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(shown.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null)
                            callback.onComplete(new Platform(), Platform.ACTION_SHARE, new HashMap<String, Object>());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                })
                .show();
    }

    private void cancel() {
        if (callback != null) callback.onCancel(new Platform(), Platform.ACTION_SHARE);
    }
}
