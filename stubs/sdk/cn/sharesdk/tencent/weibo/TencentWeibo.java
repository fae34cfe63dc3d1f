// Stand-in for ShareSDK's cn.sharesdk.tencent.weibo.TencentWeibo platform; only its NAME is used (to hide it).
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
    public static final String NAME = "TencentWeibo";
}
