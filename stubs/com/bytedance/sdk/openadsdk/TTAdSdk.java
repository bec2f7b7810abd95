/** Stand-in for the Pangle SDK (not the real SDK): initialization and the ad manager. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    static final String TAG = "TTAdSdk";
    private static final TTAdManager sAdManager = new TTAdManager();
    private static TTAdConfig sConfig;

    public static void init(Context context, TTAdConfig config) {
        Log.i(TAG, "init appId=" + config.getAppId() + " appName=" + config.getAppName());
        sConfig = config;
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }

    static boolean isInit() {
        return sConfig != null && sConfig.getAppId() != null && !sConfig.getAppId().isEmpty();
    }
}
