/*
 * Loads and shows a Google Mobile Ads rewarded ad and turns its lifecycle into PPAdCallback
 * events. load stores the ad from RewardedAd.load. show registers a FullScreenContentCallback,
 * resets the reward flag and passes a reward listener that sets it. On dismissal the flag decides
 * between ON_CLOSED and ON_FAILED with ERROR_AD_NOT_FINISH, and dismissal or a show failure drops
 * the ad, so each loaded ad is shown at most once.
 */
package com.seldalia.nativesdk.admobext;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.seldalia.nativesdk.admobext.exts.PPAdCallback;
import com.seldalia.nativesdk.admobext.exts.PPAdError;
import com.seldalia.nativesdk.admobext.exts.PPAdEvent;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.manager.AdMobManager;

public class PPRewardedAd {
    public String identify;

    private PPAdCallback mAdCallbackLoad;
    private PPAdCallback mAdCallbackShow;


    private RewardedAd mRewardedAd = null;
    /**
     * Reset at the start of every show and set by the reward listener; read at dismissal and by
     * getIsReward.
     */
    private boolean mIsRewarded = false;

    public PPRewardedAd() {
        this.identify = Util.randomName("rw_");
    }

    public void load(Context context, String adUnitId, PPAdCallback callback) {
        // Replaced on every load, so overlapping loads report to the newest callback.
        this.mAdCallbackLoad = callback;
        RewardedAd.load(context, adUnitId, AdMobManager.getAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                Util.log("RewardedAd load mediation: " + mediationName());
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
        if (mRewardedAd == null) {
            callback.onCallback(PPAdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_LOAD));
            return;
        }
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // The ad is still stored at this point, so its mediation adapter name can be
                // logged.
                Util.log("RewardedAd show mediation: " + mediationName());
                mAdCallbackShow.onCallback(PPAdEvent.ON_OPENED, PPAdError.noError());
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                mAdCallbackShow.onCallback(PPAdEvent.ON_FAILED, PPAdError.init(adError));
                mRewardedAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // A reward received before dismissal yields ON_CLOSED; a user who closes the ad
                // without one gets ON_FAILED with ERROR_AD_NOT_FINISH.
                if (mIsRewarded) {
                    mAdCallbackShow.onCallback(PPAdEvent.ON_CLOSED, PPAdError.noError());
                } else {
                    mAdCallbackShow.onCallback(PPAdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_FINISH));
                }
                // Cleared in both cases so the same ad is never shown twice; a new load is
                // required.
                mRewardedAd = null;
            }
        });
        // The reward is sent to the show callback as its own ON_REWARD event, separate from open
        // and close. Each show starts unrewarded, so a skipped ad never counts an earlier reward.
        mIsRewarded = false;
        mRewardedAd.show(activity, item -> {
            Util.log("onReward: " + item.getAmount() + " Type: " + item.getType());
            mIsRewarded = true;
            mAdCallbackShow.onCallback(PPAdEvent.ON_REWARD, PPAdError.noError());
        });
    }

    public boolean getIsReward() {
        // Reflects only the most recent show, because show resets the flag.
        return mIsRewarded;
    }

    public String mediationName() {
        if (mRewardedAd != null) {
            // Null once a show has ended, since dismissal and show failure clear mRewardedAd.
            return mRewardedAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        // Only adds a log line when the garbage collector finalizes the object.
        super.finalize();
        Util.log("PPRewardedAd finalize");
    }
}
