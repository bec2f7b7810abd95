/** Stand-in for Google Mobile Ads (not the real SDK): the ad server side that the stand-in ad classes share. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Decides loads and plays full-screen ads. Unit ids shaped like "ca-app-pub-..." are served by the
 * AdMob network; any other id is an invalid request. Every result is posted on the main looper.
 */
public final class AdServing {
    public static final String TAG = "MobileAds";
    /** The adapter that serves the stand-in's ads: the AdMob network itself. */
    public static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";
    private static final String UNIT_PREFIX = "ca-app-pub-";

    private AdServing() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Logs the request; null when the unit id is an AdMob unit id, else the invalid-request error.
     */
    public static LoadAdError check(String format, String adUnitId, AdRequest request) {
        Log.i(TAG, "load " + format + " " + adUnitId + (request == null ? " (no request)" : ""));
        if (request != null && adUnitId != null && adUnitId.startsWith(UNIT_PREFIX)) {
            return null;
        }
        return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                "Invalid request: ad unit id " + adUnitId, MobileAds.ERROR_DOMAIN);
    }

    /**
     * Plays a full-screen ad: it opens, earns its reward when earn is given, and closes. An ad plays
     * once; a second show fails with 1 (reused), a show on a finished activity with 3.
     */
    public static void show(String format, String adUnitId, boolean shown, Activity activity,
                            FullScreenContentCallback callback, Runnable earn) {
        Log.i(TAG, "show " + format + " " + adUnitId);
        FullScreenContentCallback cb = callback != null ? callback : new FullScreenContentCallback() {
        };
        if (shown || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            AdError error = shown ? new AdError(1, "The ad has already been shown.", MobileAds.ERROR_DOMAIN)
                    : new AdError(3, "The app is not in the foreground.", MobileAds.ERROR_DOMAIN);
            post(() -> cb.onAdFailedToShowFullScreenContent(error));
            return;
        }
        post(cb::onAdShowedFullScreenContent);
        if (earn != null) {
            post(earn);
        }
        post(() -> {
            Log.i(TAG, "dismissed " + format + " " + adUnitId);
            cb.onAdDismissedFullScreenContent();
        });
    }
}
