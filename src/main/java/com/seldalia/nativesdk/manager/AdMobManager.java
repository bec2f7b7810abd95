/*
 * Wraps the Google Mobile Ads SDK so that interstitial, rewarded and banner ads can be loaded,
 * shown and removed by a caller-chosen name (cbName). Each load checks its inputs and a per-type
 * cap from AdMaxNum. The loaded ad is then stored in one of three maps under that name, and a
 * later show, hide or close looks it up there. Interstitial and rewarded ads are dropped from
 * their map as soon as show is called, so each load allows one show. Banners stay stored until
 * closeBannerAd destroys them. Results go out through the onLoaded, onOpened, onClosed, onError
 * and onLogEvent hooks, which are empty here and can be overridden by a subclass.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.admob.AdMaxNum;
import com.seldalia.nativesdk.admob.IBannerAdCallback;
import com.seldalia.nativesdk.classes.Constants;
import com.seldalia.nativesdk.classes.ScreenSize;
import com.seldalia.nativesdk.lib.Screen;
import com.seldalia.nativesdk.lib.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdMobManager {

    /**
     * Type labels passed to onOpened so the receiver can tell which kind of full-screen ad opened.
     */
    public static final String interstitialTag = "interstitial";
    public static final String rewardedVideoTag = "rewarded_video";
    public static final String bannerTag = "banner";
    private final Activity mActivity;
    private final AdMaxNum mAdMaxNum;
    /**
     * Holds the ad most recently taken from the map by the matching show method; the full-screen
     * callbacks read it again when the ad opens.
     */
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardedAd;
    /**
     * Each map is keyed by cbName, and its size is what the per-type cap is checked against.
     * Putting a second ad under the same name replaces the first rather than adding one.
     */
    private final Map<String, InterstitialAd> mInterstitialAdMap = new HashMap<>();
    private final Map<String, RewardedAd> mRewardedAdMap = new HashMap<>();
    private final Map<String, AdView> mAdViewMap = new HashMap<>();

    /**
     * The test device id, when present, is applied to the whole MobileAds request configuration,
     * not just to this instance.
     */
    public AdMobManager(Activity activity, AdMaxNum adMaxNum, String adTestDeviceId) {
        mActivity = activity;
        mAdMaxNum = adMaxNum;
        mInterstitialAd = null;
        mRewardedAd = null;
        initDeviceId(adTestDeviceId);
    }

    /**
     * Runs SDK initialisation once per process. When the SDK reports back, it logs each mediation
     * adapter's description and latency, then sets Util.IS_AD_MOB_INIT so other code can check
     * that setup finished.
     */
    public static void initMobileAds(Context context) {
        MobileAds.initialize(context, initializationStatus -> {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                AdapterStatus status = statusMap.get(adapterClass);
                if (status != null) {
                    Util.log("Admob Adapter: " + String.format(Locale.ENGLISH,
                            "name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
            }
            Util.IS_AD_MOB_INIT = true;
        });
    }

    private void initDeviceId(String adTestDeviceId) {
        // An empty or null id leaves the SDK request configuration unchanged.
        if (TextUtils.isEmpty(adTestDeviceId)) return;
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add(adTestDeviceId);
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(requestConfiguration);
    }

    /**
     * Converts the screen width from pixels to dp before asking for the adaptive banner size, e.g.
     * 1080 px at density 2.75 gives 392 dp after the int cast.
     */
    public static AdSize getAdSize(Activity activity) {
        ScreenSize screenSize = Screen.getSize(activity);
        // Anchored adaptive banner sized to the screen width in dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity, (int) (screenSize.getWidth() / screenSize.getDensity()));
    }

    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Loads one interstitial asynchronously. On an empty cbName it only logs, because no hook can
     * be addressed. It reports -4 when the ad unit id is empty and -9 when the cap is reached.
     * Otherwise the result arrives later through onLoaded or onError with the SDK's error code.
     */
    public void loadInterstitialAd(final String cbName, String interstitialAdId) {
        if (TextUtils.isEmpty(cbName)) {
            Util.error("cbName empty");
            return;
        }
        if (TextUtils.isEmpty(interstitialAdId)) {
            Util.error("require adId");
            onError(cbName, -4);
            return;
        }
        // A load is refused once the map holds the max; loads still in flight are not counted.
        if (mInterstitialAdMap.size() >= mAdMaxNum.getInterstitialAdMaxNum()) {
            onError(cbName, -9);
            return;
        }
        InterstitialAd.load(mActivity, interstitialAdId, getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                putInterstitialAdMap(cbName, interstitialAd);
                onLoaded(cbName);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                onError(cbName, loadAdError.getCode());
            }
        });
    }

    /**
     * Reports -5 when nothing is stored under cbName, so a name must be loaded again after each
     * show.
     */
    public void showInterstitialAd(final String cbName) {
        if (TextUtils.isEmpty(cbName)) {
            Util.error("cbName empty");
            return;
        }
        mInterstitialAd = mInterstitialAdMap.get(cbName);
        if (mInterstitialAd == null) {
            onError(cbName, -5);
            return;
        }
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onClosed(cbName);
                onLogEvent(Constants.AD_FINISH_EVENT_IT);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                onError(cbName, adError.getCode());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                onOpened(cbName, interstitialTag, mediationName(mInterstitialAd));
            }
        });
        mInterstitialAd.show(mActivity);
        // The ad is removed from the map right after show() is called, not when it closes. This
        // frees a slot under the cap at once, and a second show under the same name fails with -5.
        removeInterstitialAdMap(cbName);
    }

    /**
     * Follows the same checks and error codes as loadInterstitialAd, but against the rewarded cap
     * and map, and logs which mediation adapter filled the ad.
     */
    public void loadRewardedVideoAd(final String cbName, String rewardedVideoAdId) {
        if (TextUtils.isEmpty(cbName)) {
            Util.error("cbName empty");
            return;
        }
        if (TextUtils.isEmpty(rewardedVideoAdId)) {
            Util.error("require adId");
            onError(cbName, -4);
            return;
        }
        if (mRewardedAdMap.size() >= mAdMaxNum.getRewardedAdMaxNum()) {
            onError(cbName, -9);
            return;
        }
        RewardedAd.load(mActivity, rewardedVideoAdId, getAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                Util.log("RewardedAd load mediation: " + mediationName(rewardedAd));
                putRewardedAdMap(cbName, rewardedAd);
                onLoaded(cbName);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                onError(cbName, loadAdError.getCode());
            }
        });
    }

    /**
     * Returns the mediation adapter class name for a full-screen ad or banner. It falls back to
     * "unknown" for null, for other types, for a banner without response info, or when the SDK
     * gives no class name.
     */
    private String mediationName(Object adObject) {
        String mediationName = "unknown";
        if (adObject != null) {
            if (adObject instanceof InterstitialAd) {
                mediationName = ((InterstitialAd) adObject).getResponseInfo().getMediationAdapterClassName();
            } else if (adObject instanceof RewardedAd) {
                mediationName = ((RewardedAd) adObject).getResponseInfo().getMediationAdapterClassName();
            } else if (adObject instanceof AdView) {
                ResponseInfo info = ((AdView) adObject).getResponseInfo();
                if (info != null) {
                    mediationName = info.getMediationAdapterClassName();
                }
            }
        }
        if (mediationName == null) {
            mediationName = "unknown";
        }
        return mediationName;
    }

    /**
     * The close is reported as onClosed only if the reward callback fired before dismissal. A
     * dismissal without a reward is reported as onError with -1.
     */
    public void showRewardedVideoAd(final String cbName) {
        if (TextUtils.isEmpty(cbName)) {
            Util.error("cbName empty");
            return;
        }
        mRewardedAd = mRewardedAdMap.get(cbName);
        if (mRewardedAd == null) {
            Util.error("mRewardedAd null");
            onError(cbName, -5);
            return;
        }
        // An AtomicBoolean is used because the reward lambda and the dismissal callback must share
        // a value that can change, and a captured local variable cannot be reassigned.
        AtomicBoolean isReward = new AtomicBoolean(false);
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Util.log("RewardedAd show mediation: " + mediationName(mRewardedAd));
                onOpened(cbName, rewardedVideoTag, mediationName(mRewardedAd));
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                onError(cbName, adError.getCode());
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (isReward.get()) {
                    onClosed(cbName);
                    onLogEvent(Constants.AD_FINISH_EVENT_RW);
                } else {
                    onError(cbName, -1);
                }
            }
        });
        mRewardedAd.show(mActivity, rewardItem -> {
            Util.log("onReward: " + rewardItem.getAmount() + " Type: " + rewardItem.getType());
            isReward.set(true);
        });
        removeRewardedAdMap(cbName);
    }

    /**
     * Builds and starts loading an AdView, but does not store it. Only putAdViewMap adds to
     * mAdViewMap, and it is public so the listener given the view can call it.
     */
    public void loadBannerAd(final String cbName, String bannerAdId) {
        if (TextUtils.isEmpty(cbName)) {
            Util.error("cbName empty");
            return;
        }
        if (TextUtils.isEmpty(bannerAdId)) {
            Util.error("require adId");
            onError(cbName, -4);
            return;
        }
        // Same limit as the other ad types, counted only over stored banners.
        if (mAdViewMap.size() >= mAdMaxNum.getAdViewMaxNum()) {
            onError(cbName, -9);
            return;
        }
        AdView adView = new AdView(mActivity);
        // When Util.isLive is false, the fixed SMART_BANNER size is used instead of the adaptive
        // width.
        if (Util.isLive(mActivity)) {
            adView.setAdSize(getAdSize(mActivity));
        } else {
            adView.setAdSize(AdSize.SMART_BANNER);
        }
        adView.setAdUnitId(bannerAdId);
        adView.setAdListener(new IBannerAdCallback(this, cbName, adView));
        adView.loadAd(getAdRequest());
    }

    /**
     * p is split by the separator held in a string resource. The first field is ignored, the
     * second picks top, center or the default bottom placement, and the third is a pixel offset.
     * For example, fields (x, top, 30) give top-centre with topMargin 30, and an offset of -15
     * gives bottomMargin 15. An offset that does not parse stays 0 and adds no margin.
     */
    public void showBannerAd(final String cbName, String p) {
        AdView adView = mAdViewMap.get(cbName);
        if (adView == null) {
            onError(cbName, -5);
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // bottom center default
        String[] position = p.split(mActivity.getString(R.string.string_split_char));

        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (position.length > 1) {
            if (position[1].equals(IBannerAdCallback.POSITION_TOP)) {
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else if (position[1].equals(IBannerAdCallback.POSITION_CENTER)) {
                params.gravity = Gravity.CENTER;
            }
        }
        if (position.length > 2) {
            int offset = 0;
            try {
                offset = Integer.parseInt(position[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (offset > 0) {
                //top
                params.topMargin = offset;
            } else if (offset < 0) {
                //bottom
                params.bottomMargin = -offset;
            }
        }
        // The view is detached from any earlier parent first, because a view with a parent cannot
        // be added again. This lets showBannerAd be called repeatedly to move the banner.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // The banner is laid over the activity's existing content rather than placed inside a
        // given layout.
        mActivity.addContentView(adView, params);
        onLoaded(cbName);
        onLogEvent(Constants.AD_FINISH_EVENT_BN);
    }

    /**
     * Detaches the banner but keeps it in the map so that showBannerAd can add it back. It reports
     * -7 if the banner was not attached.
     */
    public void hideBannerAd(final String cbName) {
        AdView adView = mAdViewMap.get(cbName);
        if (adView == null) {
            onError(cbName, -5);
            return;
        }
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            onClosed(cbName);
        } else {
            onError(cbName, -7);
        }
    }

    /**
     * Removes the banner from the map, detaches it and destroys it, so the same cbName needs a new
     * loadBannerAd before it can be shown again.
     */
    public void closeBannerAd(String cbName) {
        AdView adView = mAdViewMap.get(cbName);
        if (adView == null) {
            onError(cbName, -5);
            return;
        }
        removeAdViewMap(cbName);
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView.removeAllViews();
        adView.destroy();
        onClosed(cbName);
    }

    /**
     * The put and remove helpers do nothing for an empty name, and the put helpers also ignore a
     * null ad, so the maps never hold null values.
     */
    private void putInterstitialAdMap(String cbName, InterstitialAd interstitialAd) {
        if (TextUtils.isEmpty(cbName) || interstitialAd == null) return;
        mInterstitialAdMap.put(cbName, interstitialAd);
    }

    private void removeInterstitialAdMap(String cbName) {
        if (TextUtils.isEmpty(cbName)) return;
        mInterstitialAdMap.remove(cbName);
    }

    private void putRewardedAdMap(String cbName, RewardedAd rewardedAd) {
        if (TextUtils.isEmpty(cbName) || rewardedAd == null) return;
        mRewardedAdMap.put(cbName, rewardedAd);
    }

    private void removeRewardedAdMap(String cbName) {
        if (TextUtils.isEmpty(cbName)) return;
        mRewardedAdMap.remove(cbName);
    }

    public void putAdViewMap(String cbName, AdView adView) {
        if (TextUtils.isEmpty(cbName) || adView == null) return;
        mAdViewMap.put(cbName, adView);
    }

    private void removeAdViewMap(String cbName) {
        if (TextUtils.isEmpty(cbName)) return;
        mAdViewMap.remove(cbName);
    }

    /**
     * Lifecycle calls are passed on to the IronSource SDK with this manager's activity.
     */
    public void onResume() {
        IronSource.onResume(mActivity);
    }

    public void onPause() {
        IronSource.onPause(mActivity);
    }

    public void onBackPressed() {

    }

    /**
     * The hooks below are empty, so without an override every load, open, close and error result
     * is dropped.
     */
    public void onLoaded(String cbName) {

    }

    public void onOpened(String cbName, String type, String mediation) {

    }

    public void onClosed(String cbName) {

    }

    public void onError(String cbName, int errCode) {

    }

    public void onDestroy() {
    }

    public void onLogEvent(String eventName) {
    }
}
