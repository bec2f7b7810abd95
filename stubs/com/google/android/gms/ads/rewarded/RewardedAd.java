/** Stand-in for Google Mobile Ads (not the real SDK): a loaded rewarded ad. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdServing;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Shown, it opens, earns its reward (1 "reward", the stand-in's ad unit setting) and closes.
 */
public class RewardedAd {
    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_TYPE = "reward";

    private final String mAdUnitId;
    /**
     * Every ad gets this same response info naming the AdMob adapter, while in the SDK it
     * describes the adapter that served that response.
     */
    private final ResponseInfo mResponseInfo = new ResponseInfo(AdServing.ADMOB_ADAPTER);
    private FullScreenContentCallback mCallback;
    private boolean mShown;

    private RewardedAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback loadCallback) {
        LoadAdError error = AdServing.check("rewarded", adUnitId, adRequest);
        AdServing.post(() -> {
            if (error != null) {
                loadCallback.onAdFailedToLoad(error);
            } else {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        AdServing.show("rewarded", mAdUnitId, mShown, activity, mCallback, () -> {
            Log.i(AdServing.TAG, "earned " + REWARD_AMOUNT + " " + REWARD_TYPE + " " + mAdUnitId);
            listener.onUserEarnedReward(new RewardItem() {
                @Override
                public String getType() {
                    return REWARD_TYPE;
                }

                @Override
                public int getAmount() {
                    return REWARD_AMOUNT;
                }
            });
        });
        mShown = true;
    }
}
