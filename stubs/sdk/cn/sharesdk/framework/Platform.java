// Stand-in for ShareSDK's cn.sharesdk.framework.Platform, one share target (WeChat, QQ, ...). The app only
// receives it in the share callbacks and never reads it.
package cn.sharesdk.framework;

public class Platform {
    public static final int ACTION_SHARE = 9;
}
