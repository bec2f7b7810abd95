/*
 * Forwards a rewarded ad's show-time events to an AdMobManager under the callback name. The
 * isFinished flag links open, reward and close: opening clears it, earning a reward sets it and
 * reports the ad as displayed, and closing reports ERROR_AD_NOT_FINISH instead of closed when no
 * reward came in between.
 */
package com.seldalia.nativesdk.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.manager.AdMobManager;

public class IRewardedVideoAdCallback extends RewardedAdCallback {

    private final AdMobManager mAdMobManager;
    private final RewardedAd mRewardedAd;
    private final String mCbName;
    /**
     * Starts true, so a close that arrives without an open is reported as a normal close.
     */
    private boolean isFinished = true;

    public static String name = "rewarded_video";

    public IRewardedVideoAdCallback(AdMobManager manager, String cbName, RewardedAd rewardedAd) {
        mAdMobManager = manager;
        mCbName = cbName;
        mRewardedAd = rewardedAd;
    }

    public String mediationName() {
        if (mRewardedAd != null && mRewardedAd.getResponseInfo() != null) {
            return mRewardedAd.getResponseInfo().getMediationAdapterClassName();
        }
        return "unknown";
    }

    @Override
    public void onRewardedAdOpened() {
        super.onRewardedAdOpened();
        isFinished = false;
        mAdMobManager.onOpened(mCbName, name, mediationName());
        Util.log("RewardedAd show mediation: " + mediationName());
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        isFinished = true;
        mAdMobManager.onDisplayed(mCbName);
    }

    @Override
    public void onRewardedAdClosed() {
        super.onRewardedAdClosed();
        // Open, close gives isFinished false and onError with ERROR_AD_NOT_FINISH; open, reward,
        // close gives onDisplayed, then onClosed.
        if (!isFinished) {
            mAdMobManager.onError(mCbName, AdMobManager.ERROR_AD_NOT_FINISH);
        } else {
            mAdMobManager.onClosed(mCbName);
        }
        // Reset after every close so the next show starts from the same state.
        isFinished = true;
    }

    @Override
    public void onRewardedAdFailedToShow(AdError adError) {
        mAdMobManager.onError(mCbName, adError.getCode());
    }
}
