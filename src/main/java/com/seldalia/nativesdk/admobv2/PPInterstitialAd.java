/*
 * Wraps one interstitial ad. load creates a new InterstitialAd for the given ad unit, starts
 * loading and registers this object as its listener. Load results go to the callback saved by
 * load, and open, close and click events go to the callback saved by show. The isReward flag
 * becomes true once the ad opens.
 */
package com.seldalia.nativesdk.admobv2;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.seldalia.nativesdk.admobv2.exts.PPAdCallback;
import com.seldalia.nativesdk.admobv2.exts.PPAdError;
import com.seldalia.nativesdk.admobv2.exts.PPAdEvent;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.manager.AdMobV2Manager;

public class PPInterstitialAd extends AdListener {

    /**
     * Set on the first open and never cleared, so it stays true for later loads on the same
     * object.
     */
    private boolean isReward = false;
    public String identify = Util.cbName("rw_");

    private InterstitialAd mInterstitialAd;
    private PPAdCallback mAdCallbackLoad, mAdCallbackShow;

    public void load(Context activity, String adArgs, PPAdCallback adCallbackLoad) {
        mAdCallbackLoad = adCallbackLoad;
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(adArgs);
        mInterstitialAd.loadAd(AdMobV2Manager.adRequest());
        mInterstitialAd.setAdListener(this);
    }

    public void show(PPAdCallback adCallbackShow) {
        mAdCallbackShow = adCallbackShow;
        // isLoaded is false while the load is still running or after it failed, and
        // ERROR_AD_NOT_LOAD then goes to the show callback.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mAdCallbackShow.onCallback(PPAdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_LOAD));
        }
    }

    public boolean getIsReward() {
        return isReward;
    }

    public String mediationName() {
        if (mInterstitialAd != null && mInterstitialAd.getResponseInfo() != null) {
            return mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }


    // AdMob listener
    @Override
    public void onAdLoaded() {
        // mAdCallbackLoad was saved by load before the request started.
        mAdCallbackLoad.onCallback(PPAdEvent.ON_LOADED, PPAdError.noError());
        Util.log("PPInterstitialAd load mediation: " + mediationName());
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        mAdCallbackLoad.onCallback(PPAdEvent.ON_FAILED, PPAdError.init(adError));
    }

    @Override
    public void onAdOpened() {
        // mAdCallbackShow is saved at the start of show, before the ad is shown, so these
        // show-time events have a target.
        isReward = true;
        mAdCallbackShow.onCallback(PPAdEvent.ON_OPENED, PPAdError.noError());
    }

    @Override
    public void onAdClosed() {
        mAdCallbackShow.onCallback(PPAdEvent.ON_CLOSED, PPAdError.noError());
    }

    @Override
    public void onAdClicked() {
        mAdCallbackShow.onCallback(PPAdEvent.ON_CLICKED, PPAdError.noError());
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Only logs when the object is collected.
        Util.log("PPInterstitialAd finalize");
    }
}
