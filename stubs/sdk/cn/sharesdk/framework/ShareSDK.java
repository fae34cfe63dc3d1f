// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), the third-party social-share SDK. No registry serves it;
// only the member the code calls is here. There is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /**
     * Empty in this stub; in ShareSDK, initSDK sets up the SDK for the app.
     */
    public static void initSDK(Context context) {
    }
}
