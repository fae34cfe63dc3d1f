/*
 * Opens the one-tap share panel with a fixed title, text, link and image, hides three platforms,
 * and reports the outcome to the caller's listener.
 */
package com.meltavel.jiaoshi;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;

/**
 * 分享工具类
 */
public class ShareTool {

	public static void showShare(Context mContext,PlatformActionListener oneKeyShareCallback) {
		// The SDK is initialised on every call before the panel is built, so callers need no
		// separate setup step.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// 隐藏的平台
		oks.addHiddenPlatform(TencentWeibo.NAME);
		oks.addHiddenPlatform(QZone.NAME);
		oks.addHiddenPlatform(WechatFavorite.NAME);
		// title标题
		oks.setTitle("易考师");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.prep-app.example/");
		// text是分享文本
		oks.setText("教师编制考试就是那么简单，快快下载吧~");
		// imageUrl网络图片地址
		oks.setImageUrl("http://www.prep-app.example/icon.png");
		// url网络地址
		oks.setUrl("http://www.prep-app.example/");
		// 回调
		oks.setCallback(oneKeyShareCallback);
		// Called last, so every field and the callback are set before the panel appears.
		oks.show(mContext);
	}
}
