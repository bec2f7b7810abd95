/** Stand-in for the Pangle SDK (not the real SDK): the SDK version and the ad loaders. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    /** This stand-in's own version, four parts like the SDK's. */
    private static final String SDK_VERSION = "1.2.3.4";

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
