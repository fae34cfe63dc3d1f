// Stand-in for ShareSDK's cn.sharesdk.wechat.favorite.WechatFavorite platform; only its NAME is used (to hide it).
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
    public static final String NAME = "WechatFavorite";
}
