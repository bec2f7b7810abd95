/*
 * Loads and shows a single Google Mobile Ads interstitial and reports the outcome to PPAdCallback
 * listeners. load keeps the ad delivered by InterstitialAd.load, and show registers a
 * FullScreenContentCallback before showing it. Dismissal or a show failure clears the stored ad,
 * so another load is needed before the next show. Load results go to the callback of the most
 * recent load, and show events go to the callback of the most recent show.
 */
package com.seldalia.nativesdk.admobext;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.seldalia.nativesdk.admobext.exts.PPAdCallback;
import com.seldalia.nativesdk.admobext.exts.PPAdError;
import com.seldalia.nativesdk.admobext.exts.PPAdEvent;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.manager.AdMobManager;

public class PPInterstitialAd {
    public String identify;

    private PPAdCallback mAdCallbackLoad;
    private PPAdCallback mAdCallbackShow;

    private InterstitialAd mInterstitialAd = null;
    /**
     * Becomes true the first time any show opens and is never reset, so it stays true for the rest
     * of this object's life.
     */
    private boolean isReward = false;

    public PPInterstitialAd() {
        this.identify = Util.randomName("it_");
    }

    public void load(Context context, String adUnitId, @NonNull PPAdCallback callback) {
        this.mAdCallbackLoad = callback;
        InterstitialAd.load(context, adUnitId, AdMobManager.getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // Stored before the callback fires, so mediationName can read its response info.
                mInterstitialAd = interstitialAd;
                Util.log("PPInterstitialAd load mediation: " + mediationName());
                mAdCallbackLoad.onCallback(PPAdEvent.ON_LOADED, PPAdError.noError());
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mAdCallbackLoad.onCallback(PPAdEvent.ON_FAILED, PPAdError.init(loadAdError));
            }
        });
    }

    public void show(Activity activity, @NonNull PPAdCallback callback) {
        this.mAdCallbackShow = callback;
        // Also catches an ad that was already shown and dismissed, since those paths reset the
        // field to null.
        if (mInterstitialAd == null) {
            callback.onCallback(PPAdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_LOAD));
            return;
        }
        // The callback reads mAdCallbackShow when each event fires, so events go to whichever
        // callback the latest show stored.
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                mAdCallbackShow.onCallback(PPAdEvent.ON_CLOSED, PPAdError.noError());
                mInterstitialAd = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                mAdCallbackShow.onCallback(PPAdEvent.ON_FAILED, PPAdError.init(adError));
                mInterstitialAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                isReward = true;
                mAdCallbackShow.onCallback(PPAdEvent.ON_OPENED, PPAdError.noError());
            }
        });
        mInterstitialAd.show(activity);
    }

    public boolean getIsReward() {
        return isReward;
    }

    public String mediationName() {
        if (mInterstitialAd != null) {
            // Null while no ad is stored, which includes the time after a show has ended.
            return mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Util.log("PPInterstitialAd finalize");
    }
}
