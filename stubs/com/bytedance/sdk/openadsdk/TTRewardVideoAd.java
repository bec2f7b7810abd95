/** Stand-in for the Pangle SDK (not the real SDK): a loaded rewarded video. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Shown, the video plays to the end: onAdShow, onVideoComplete, onRewardVerify with the slot's
 * reward amount, onAdClose, each posted on the main looper. A video plays once; showing it again
 * reports onVideoError.
 */
public class TTRewardVideoAd {
    private final AdSlot mAdSlot;
    private RewardAdInteractionListener mListener;
    private boolean mShown;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    TTRewardVideoAd(AdSlot adSlot) {
        mAdSlot = adSlot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        Log.i(TTAdSdk.TAG, "showRewardVideoAd codeId=" + mAdSlot.getCodeId() + " in " + activity.getClass().getSimpleName());
        RewardAdInteractionListener l = mListener;
        if (l == null) return;
        Handler main = new Handler(Looper.getMainLooper());
        if (mShown) {
            main.post(l::onVideoError);
            return;
        }
        mShown = true;
        main.post(l::onAdShow);
        main.post(l::onVideoComplete);
        main.post(() -> l.onRewardVerify(true, mAdSlot.getRewardAmount(), ""));
        main.post(l::onAdClose);
    }
}
