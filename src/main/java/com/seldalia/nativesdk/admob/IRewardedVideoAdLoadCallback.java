/*
 * Handles the load result of a rewarded ad for an AdMobManager. On success it stores the ad in the
 * manager's rewarded map under the callback name, reports the load and logs the mediation adapter;
 * on failure it passes the load error code to the manager.
 */
package com.seldalia.nativesdk.admob;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.manager.AdMobManager;

public class IRewardedVideoAdLoadCallback extends RewardedAdLoadCallback {

    private final AdMobManager mAdMobManager;
    private final String mCbName;
    private final RewardedAd mRewardedAd;

    public IRewardedVideoAdLoadCallback(AdMobManager manager, String cbName, RewardedAd ad) {
        mAdMobManager = manager;
        mCbName = cbName;
        mRewardedAd = ad;
    }

    public String mediationName() {
        if (mRewardedAd != null && mRewardedAd.getResponseInfo() != null) {
            return mRewardedAd.getResponseInfo().getMediationAdapterClassName();
        }
        return "unknown";
    }

    @Override
    public void onRewardedAdLoaded() {
        super.onRewardedAdLoaded();
        // Stored before onLoaded so the map already holds the ad when the manager handles the load
        // event.
        mAdMobManager.putRewardedAdMap(mCbName, mRewardedAd);
        mAdMobManager.onLoaded(mCbName);
        Util.log("RewardedAd load mediation: " + mediationName());
    }

    @Override
    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
        mAdMobManager.onError(mCbName, loadAdError.getCode());
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Only logs when the object is collected; nothing depends on it.
        Util.log("IRewardVideoAdLoadCallback finalize " + mCbName);
    }
}
