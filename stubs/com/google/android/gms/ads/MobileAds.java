/** Stand-in for Google Mobile Ads (not the real SDK): initialization and the request configuration. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    /**
     * Reports one adapter, the AdMob network that serves this stand-in's ads, ready after the
     * time it took to post the answer.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i(AdServing.TAG, "initialize " + context.getPackageName());
        long start = SystemClock.elapsedRealtime();
        AdServing.post(() -> {
            Map<String, AdapterStatus> map = new HashMap<>();
            map.put(AdServing.ADMOB_ADAPTER,
                    new AdapterStatus("Ready", (int) (SystemClock.elapsedRealtime() - start)));
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus(map));
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        Log.i(AdServing.TAG, "setRequestConfiguration testDeviceIds=" + configuration.getTestDeviceIds());
    }
}
