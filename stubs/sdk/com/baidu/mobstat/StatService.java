// Stand-in for Baidu Mobile Statistics (Baidu Mobstat SDK, com.baidu.mobstat.StatService), the usage-statistics
// service the app reports page visits to. No registry serves it; only the members the code calls are here, as
// no-ops: nothing is reported anywhere.
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

public class StatService {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Fragment fragment) {
    }

    public static void onPause(Fragment fragment) {
    }
}
