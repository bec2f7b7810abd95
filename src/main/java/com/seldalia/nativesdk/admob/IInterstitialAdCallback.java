/*
 * Forwards an interstitial ad's load, failure, open, close and click events to an AdMobManager,
 * tagging each with the callback name given at construction. On a successful load it stores the ad
 * in the manager's interstitial map under that name before reporting the load. Open events also
 * carry the static type name and the mediation adapter's class name.
 */
package com.seldalia.nativesdk.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.seldalia.nativesdk.manager.AdMobManager;

public class IInterstitialAdCallback extends AdListener {

    private final AdMobManager mAdMobManager;
    private final InterstitialAd mInterstitialAd;
    private final String mCbName;

    public static String name = "interstitial";

    public IInterstitialAdCallback(AdMobManager manager, String cbName, InterstitialAd interstitialAd) {
        mAdMobManager = manager;
        mCbName = cbName;
        mInterstitialAd = interstitialAd;
    }

    public String mediationName() {
        if (mInterstitialAd != null && mInterstitialAd.getResponseInfo() != null) {
            return mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
        }
        // No ad or no response info, as before any load completes, gives "unknown" rather than
        // null, so onOpened always receives a string.
        return "unknown";
    }

    @Override
    public void onAdLoaded() {
        mAdMobManager.putInterstitialAdMap(mCbName, mInterstitialAd);
        mAdMobManager.onLoaded(mCbName);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        mAdMobManager.onError(mCbName, loadAdError.getCode());
    }

    @Override
    public void onAdOpened() {
        mAdMobManager.onOpened(mCbName, name, mediationName());
    }

    @Override
    public void onAdClosed() {
        // The manager is told closed first, then displayed, for every close.
        mAdMobManager.onClosed(mCbName);
        mAdMobManager.onDisplayed(mCbName);
    }

    @Override
    public void onAdClicked() {
        mAdMobManager.onClicked(mCbName);
    }

}
