/** Stand-in for the Pangle SDK (not the real SDK): loads ads. */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A load fails with 4000 before TTAdSdk.init had an app id and with 4001 for an empty code id
 * (this stand-in's codes); otherwise the rewarded video loads and is cached. Results are posted on
 * the main looper.
 */
public class TTAdNative {
    public static final int ERROR_NOT_INIT = 4000;
    public static final int ERROR_NO_CODE_ID = 4001;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        Log.i(TTAdSdk.TAG, "loadRewardVideoAd codeId=" + adSlot.getCodeId() + " userId=" + adSlot.getUserID());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!TTAdSdk.isInit()) {
                listener.onError(ERROR_NOT_INIT, "SDK not initialized");
            } else if (adSlot.getCodeId() == null || adSlot.getCodeId().isEmpty()) {
                listener.onError(ERROR_NO_CODE_ID, "code id empty");
            } else {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
                listener.onRewardVideoCached();
            }
        });
    }
}
