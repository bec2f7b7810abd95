/** Stand-in for Google Mobile Ads (not the real SDK): a loaded interstitial ad. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdServing;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Shown, it opens and closes (see AdServing.show).
 */
public class InterstitialAd {
    private final String mAdUnitId;
    private final ResponseInfo mResponseInfo = new ResponseInfo(AdServing.ADMOB_ADAPTER);
    private FullScreenContentCallback mCallback;
    private boolean mShown;

    private InterstitialAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        LoadAdError error = AdServing.check("interstitial", adUnitId, adRequest);
        AdServing.post(() -> {
            if (error != null) {
                loadCallback.onAdFailedToLoad(error);
            } else {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    /**
     * No screen opens: the shown and dismissed events are just posted, whereas the SDK displays
     * the ad until the user closes it.
     */
    public void show(Activity activity) {
        AdServing.show("interstitial", mAdUnitId, mShown, activity, mCallback, null);
        mShown = true;
    }
}
