/*
 * Wraps one rewarded ad and acts as its load callback, passing load results to the callback saved
 * by load. show builds a fresh RewardedAdCallback and presents the ad, which sends opened, closed,
 * failed-to-show and reward events to the callback saved by show. mIsRewarded records whether a
 * reward was earned during the current show, so show should follow an ON_LOADED result.
 */
package com.seldalia.nativesdk.admobv2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.seldalia.nativesdk.admobv2.exts.PPAdCallback;
import com.seldalia.nativesdk.admobv2.exts.PPAdError;
import com.seldalia.nativesdk.admobv2.exts.PPAdEvent;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.manager.AdMobV2Manager;

public class PPRewardedAd extends RewardedAdLoadCallback {

    private boolean mIsRewarded = false;

    public String identify = Util.cbName("rw_");

    private RewardedAd mRewardedAd;
    private RewardedAdCallback mRewardedAdCallback;
    private PPAdCallback mAdCallbackLoad, mAdCallbackShow;

    public void load(Context activity, String adArgs, PPAdCallback adCallback) {
        mAdCallbackLoad = adCallback;
        // Each load replaces the earlier ad; the new one's isLoaded stays false until
        // onRewardedAdLoaded.
        mRewardedAd = new RewardedAd(activity, adArgs);
        mRewardedAd.loadAd(AdMobV2Manager.adRequest(), this);
    }

    public void show(Activity activity, PPAdCallback adCallback) {
        if (mRewardedAd != null && mRewardedAd.isLoaded()) {
            mAdCallbackShow = adCallback;
            // Each show starts unrewarded, so a skipped ad never counts an earlier reward.
            mIsRewarded = false;
            // The new callback reads mAdCallbackShow when each event fires, so that field is set
            // first.
            initShowCallback();
            mRewardedAd.show(activity, mRewardedAdCallback);
        } else {
            (adCallback != null ? adCallback : mAdCallbackShow).onCallback(PPAdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_LOAD));
        }
    }

    private void initShowCallback() {
        mRewardedAdCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                mAdCallbackShow.onCallback(PPAdEvent.ON_OPENED, PPAdError.noError());
            }

            @Override
            public void onRewardedAdClosed() {
                mAdCallbackShow.onCallback(PPAdEvent.ON_CLOSED, PPAdError.noError());
            }

            @Override
            public void onRewardedAdFailedToShow(AdError adError) {
                mAdCallbackShow.onCallback(PPAdEvent.ON_FAILED, PPAdError.init(adError));
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // ON_REWARD is sent before the flag is set, so getIsReward called from that event
                // still returns false.
                mAdCallbackShow.onCallback(PPAdEvent.ON_REWARD, PPAdError.noError());
                // show() clears this flag, so it holds only for the current show.
                mIsRewarded = true;
            }
        };
    }

    public boolean getIsReward() {
        // After ON_CLOSED this is true only if onUserEarnedReward fired during that show.
        return mIsRewarded;
    }

    public String mediationName() {
        if (mRewardedAd != null && mRewardedAd.getResponseInfo() != null) {
            return mRewardedAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    //// AdMob listener
    @Override
    public void onRewardedAdLoaded() {
        // mAdCallbackLoad is saved by load before loadAd, which passes this object as the load
        // callback.
        mAdCallbackLoad.onCallback(PPAdEvent.ON_LOADED, PPAdError.noError());
        Util.log("RewardedAd load mediation: " + mediationName());
    }

    @Override
    public void onRewardedAdFailedToLoad(LoadAdError adError) {
        mAdCallbackLoad.onCallback(PPAdEvent.ON_FAILED, PPAdError.init(adError));
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Only logs when the object is collected.
        Util.log("PPRewardedAd finalize");
    }
}
