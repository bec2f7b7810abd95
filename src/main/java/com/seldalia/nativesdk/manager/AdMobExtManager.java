/*
 * Keeps small pools of preloaded interstitial, rewarded and banner ads and hands them out on
 * request. Each ad type runs its own self-rescheduling load loop on the main-thread handler.
 * initXxxAd posts the first pass; each pass starts one load and reposts itself after a random
 * delay, until the pool reaches its limit and the loop marks itself stopped. onResume and the show
 * or close calls restart a stopped or stalled loop through runnableKeepLife. Loaded ads queue in
 * first-in-first-out lists, waiting count listeners fire once on the next load, and load, open and
 * finish outcomes go out as events through the PPAdLogEvent given to init.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.admobext.PPBannerAd;
import com.seldalia.nativesdk.admobext.PPInterstitialAd;
import com.seldalia.nativesdk.admobext.PPRewardedAd;
import com.seldalia.nativesdk.admobext.exts.PPAdContext;
import com.seldalia.nativesdk.admobext.exts.PPAdError;
import com.seldalia.nativesdk.admobext.exts.PPAdLogEvent;
import com.seldalia.nativesdk.classes.Constants;
import com.seldalia.nativesdk.interfaces.OnAdCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdNumCompleteListener;
import com.seldalia.nativesdk.lib.Mediation;
import com.seldalia.nativesdk.lib.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. The three ad types share the handler, log listener and event name, but
 * each has its own context, pool, listener queue, last error and loop stamp.
 */
public class AdMobExtManager {
    /**
     * Runs every load pass and every keep-life restart; onDestroy clears all its pending posts at
     * once.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AdMobExtManager mAdMobExtManager;

    private PPAdLogEvent mLogEventListener;
    private String sdkEventName = "pp_sdk_ad";

    /**
     * Idle threshold for isLoopStop: a running loop whose stamp is older than this many
     * Util.timestamp units counts as stalled.
     */
    private static final int STOP_SECOND = 120; // 120s
    /**
     * Life value a loop sets when it halts itself because the pool is full or the context is null;
     * it differs from 0, which means the loop never ran.
     */
    private static final int STOP_FLAG = -1;

    private PPAdContext mItContext;
    private PPAdContext mRwContext;
    private PPAdContext mBnContext;

    /**
     * Pool caps. They are static, so values read by init outlive onDestroy and carry into the next
     * instance.
     */
    private static int mInterstitialAdLimit = 5;
    private static int mRewardedAdLimit = 3;
    private static int mBannerAdLimit = 2;

    public static AdMobExtManager getInstance() {
        if (mAdMobExtManager == null) {
            synchronized (AdMobExtManager.class) {
                if (mAdMobExtManager == null) {
                    mAdMobExtManager = new AdMobExtManager();
                }
            }
        }
        return mAdMobExtManager;
    }

    /**
     * Until this runs, mLogEventListener is null and every event helper drops its event. Each
     * limit resource goes through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException. Zero or a negative value keeps the current limit.
     */
    public void init(Context context, PPAdLogEvent event) {
        mLogEventListener = event;
        mInterstitialAdLimit = configLimit(context, R.string.am_interstitial_ad_limit, mInterstitialAdLimit);
        mRewardedAdLimit = configLimit(context, R.string.am_rewarded_ad_limit, mRewardedAdLimit);
        mBannerAdLimit = configLimit(context, R.string.am_banner_ad_limit, mBannerAdLimit);
        sdkEventName = context.getString(R.string.sdk_event_name_ad);
    }


    public void onPause() {

    }

    /**
     * Restarts only the loops whose init succeeded, and only if runnableKeepLife finds them
     * stopped or stalled.
     */
    public void onResume() {
        if (mInterstitialAdIsInit) {
            runnableKeepLife(mInterstitialAdLife, this::autoLoadInterstitialAd);
        }
        if (mRewardedAdIsInit) {
            runnableKeepLife(mRewardedAdLife, this::autoLoadRewardedAd);
        }
        if (mBannerAdIsInit) {
            runnableKeepLife(mBannerAdLife, this::autoLoadBannerAd);
        }
    }

    public void onBackPressed() {

    }

    /**
     * Packs type, mediation and code into a JSON string, with code stored as text; for example
     * ("it", "none", 3) gives code "3". A JSONException is only printed, and the partly filled
     * object is still returned.
     */
    private String adEventParam(String adName, String mediationName, int code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", adName);
            jsonObject.put("mediation", mediationName);
            jsonObject.put("code", String.valueOf(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sent when an ad opens: type is fixed to "mediation", code to 0, and the mediation name is
     * first reformatted per ad kind by Mediation.formatName.
     */
    private void adMediationEvent(String mediationName, String adName) {
        if (mLogEventListener != null) {
            mediationName = Mediation.formatName(mediationName, adName);
            mLogEventListener.logEvent(sdkEventName, adEventParam("mediation", mediationName, 0));
        }
    }

    /**
     * Sent after every load callback, success included, with mediation fixed to "none".
     */
    private void adCodeEvent(int code, String adName) {
        if (mLogEventListener != null) {
            mLogEventListener.logEvent(sdkEventName, adEventParam(adName, "none", code));
        }
    }

    /**
     * Logs the named finish event with null parameters one second later on Util's main handler.
     */
    private void finishEvent(String eventName) {
        if (mLogEventListener != null) {
            Util.getMainHandler().postDelayed(() -> {
                mLogEventListener.logEvent(eventName, null);
            }, 1000);
        }
    }

    /**
     * nextInt(value + 1) yields 0..value, so the result lies between value and 2*value seconds in
     * milliseconds; randomMillis(12) gives 12000 to 24000.
     */
    public static int randomMillis(int value) {
        Random random = new Random();
        return (random.nextInt(value + 1) + value) * 1000;
    }

    /**
     * Reads a numeric string resource; only positive values replace the default.
     */
    private int configLimit(Context context, int stringId, int defaultValue) {
        int value = Integer.parseInt(context.getString(stringId));
        return value > 0 ? value : defaultValue;
    }

    /**
     * True for STOP_FLAG, or for a positive stamp older than STOP_SECOND. A stamp of 0 returns
     * false, so a loop that never ran is not restarted here.
     */
    private boolean isLoopStop(long life) {
        if (life == STOP_FLAG) return true;
        long stamp = Util.timestamp();
        return life > 0 && stamp - life > STOP_SECOND;
    }

    /**
     * Restarts a halted or stalled loop one second later. A loop still inside its window is left
     * alone, so it does not get a second copy.
     */
    private void runnableKeepLife(long life, Runnable runnable) {
        if (isLoopStop(life)) {
            mainHandler.postDelayed(runnable, 1000);
        }
    }

    // interstitial ad
    private boolean mInterstitialAdIsInit = false;
    /**
     * Cleared by each successful load, so it only holds a failure newer than the last success.
     */
    private PPAdError mLastInterstitialAdError = null;
    // interstitial ad container
    private final List<PPInterstitialAd> mPPInterstitialAdList = new ArrayList<>();
    /**
     * One-shot waiters for a non-empty pool; each is called once and then dropped.
     */
    private final List<OnAdNumCompleteListener> mInterstitialAdListeners = new ArrayList<>();
    /**
     * 0 before the first pass, STOP_FLAG after the loop halts, otherwise the Util.timestamp of the
     * latest load attempt.
     */
    private long mInterstitialAdLife = 0;

    /**
     * A repeat call is ignored. A null context or empty id leaves the flag false, so a later call
     * can still start the loop.
     */
    public void initInterstitialAd(Context context, String adId) {
        if (mInterstitialAdIsInit) {
            return;
        }
        if (context == null) {
            Util.log("context is null");
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            Util.log("adId is empty");
            return;
        }
        mItContext = new PPAdContext(context, adId);
        mainHandler.post(this::autoLoadInterstitialAd);
        mInterstitialAdIsInit = true;
    }

    /**
     * One pass of the interstitial loop. The repost at the end keeps it alive; both early returns
     * skip the repost and set STOP_FLAG, so only runnableKeepLife can revive it.
     */
    private void autoLoadInterstitialAd() {
        if (mItContext == null) {
            Util.log("InterstitialAdContext is null");
            mInterstitialAdLife = STOP_FLAG;
            return;
        }
        // The check counts only finished loads, so loads still in flight can add past the cap
        // before the next pass sees it.
        if (mPPInterstitialAdList.size() >= mInterstitialAdLimit) {
            Util.log("InterstitialAdList size is reach limit: " + mInterstitialAdLimit);
            mInterstitialAdLife = STOP_FLAG;
            return;
        }
        // Refreshes the stamp on each pass; isLoopStop uses it to tell a live loop from a stalled
        // one.
        mInterstitialAdLife = Util.timestamp();

        PPInterstitialAd ad = new PPInterstitialAd();
        ad.load(mItContext.getContext(), mItContext.getAdId(), (event, error) -> {
            // The callback reads error on every event, so it relies on PPInterstitialAd passing a
            // non-null error even on success.
            Util.log("InterstitialAd load: " + event + " error:" + error.getMessage());
            switch (event) {
                case ON_LOADED:
                    mLastInterstitialAdError = null;
                    mPPInterstitialAdList.add(ad);
                    notifyInterstitialAdNumListener();
                    break;
                case ON_FAILED:
                    mLastInterstitialAdError = error;
                    break;
                default:
                    break;
            }
            adCodeEvent(error.getCode(), "it");
        });

        // The next pass runs 12 to 24 seconds later, whether or not this load has finished.
        int delay = randomMillis(12);
        Util.log("autoLoadInterstitialAd delay: " + delay);
        mainHandler.postDelayed(this::autoLoadInterstitialAd, delay);
    }

    /**
     * Reports the pool size to every waiter, then clears the list so each waiter fires only once.
     */
    private void notifyInterstitialAdNumListener() {
        if (mInterstitialAdListeners.size() == 0) {
            return;
        }
        for (OnAdNumCompleteListener l : mInterstitialAdListeners) {
            l.onComplete(mPPInterstitialAdList.size());
        }
        mInterstitialAdListeners.clear();
    }

    public int getInterstitialAd() {
        return mPPInterstitialAdList.size();
    }

    /**
     * Answers at once if an ad is ready; otherwise the listener waits for the next successful
     * load, with no timeout.
     */
    public void getInterstitialAdAsync(OnAdNumCompleteListener listener) {
        int size = mPPInterstitialAdList.size();
        if (size > 0) {
            listener.onComplete(size);
        } else {
            mInterstitialAdListeners.add(listener);
        }
    }

    /**
     * Nudges the loop first, since taking an ad frees a slot in a pool that may have stopped at
     * its limit.
     */
    public void showInterstitialAdAsync(Activity activity, OnAdCompleteListener listener) {
        if (mInterstitialAdIsInit) {
            runnableKeepLife(mInterstitialAdLife, this::autoLoadInterstitialAd);
        }
        if (mPPInterstitialAdList.size() == 0) {
            // With no ad ready, the caller gets the last load failure, or ERROR_AD_LOADING if none
            // is recorded.
            PPAdError error = mLastInterstitialAdError == null ? PPAdError.error(PPAdError.ERROR_AD_LOADING) : mLastInterstitialAdError;
            listener.onComplete(false, error);
            return;
        }

        // The oldest ad is removed before showing, so it is used up even if show then fails.
        PPInterstitialAd ad = mPPInterstitialAdList.remove(0);
        ad.show(activity, (event, error) -> {
            switch (event) {
                case ON_FAILED:
                    listener.onComplete(false, error);
                    break;
                case ON_OPENED:
                    adMediationEvent(ad.mediationName(), "it");
                    break;
                case ON_CLOSED:
                    // A close counts as success only when the ad reports getIsReward(); otherwise
                    // the caller gets ERROR_AD_NOT_FINISH.
                    if (ad.getIsReward()) {
                        listener.onComplete(true, error);
                        finishEvent(Constants.AD_FINISH_EVENT_IT);
                    } else {
                        listener.onComplete(false, PPAdError.error(PPAdError.ERROR_AD_NOT_FINISH));
                    }
                    break;
                default:
                    break;
            }
        });
    }

    // rewarded ad
    private boolean mRewardedAdIsInit = false;
    /**
     * Same role as the interstitial last error, for the rewarded pool.
     */
    private PPAdError mLastRewardedAdError = null;
    // rewarded ad container
    private final List<PPRewardedAd> mPPRewardedAdList = new ArrayList<>();
    private final List<OnAdNumCompleteListener> mRewardedAdListeners = new ArrayList<>();
    /**
     * Same states as mInterstitialAdLife: 0, STOP_FLAG or the latest attempt stamp.
     */
    private long mRewardedAdLife = 0;

    public void initRewardedAd(Context context, String adId) {
        if (mRewardedAdIsInit) {
            return;
        }
        if (context == null) {
            Util.log("context is null");
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            Util.log("adId is empty");
            return;
        }
        mRwContext = new PPAdContext(context, adId);
        mainHandler.post(this::autoLoadRewardedAd);
        mRewardedAdIsInit = true;
    }

    /**
     * Same loop as autoLoadInterstitialAd, capped by mRewardedAdLimit and logged with type "rw".
     */
    private void autoLoadRewardedAd() {
        if (mRwContext == null) {
            Util.log("RewardedAdContext is null");
            mRewardedAdLife = STOP_FLAG;
            return;
        }
        if (mPPRewardedAdList.size() >= mRewardedAdLimit) {
            Util.log("RewardedAdList size is reach limit: " + mRewardedAdLimit);
            mRewardedAdLife = STOP_FLAG;
            return;
        }
        mRewardedAdLife = Util.timestamp();

        PPRewardedAd ad = new PPRewardedAd();
        ad.load(mRwContext.getContext(), mRwContext.getAdId(), (event, error) -> {
            Util.log("RewardedAd load: " + event + " error:" + error.getMessage());
            switch (event) {
                case ON_LOADED:
                    mLastRewardedAdError = null;
                    mPPRewardedAdList.add(ad);
                    notifyRewardedAdNumListener();
                    break;
                case ON_FAILED:
                    mLastRewardedAdError = error;
                    break;
                default:
                    break;
            }
            adCodeEvent(error.getCode(), "rw");
        });

        // Rewarded passes are spaced 15 to 30 seconds apart.
        int delay = randomMillis(15);
        Util.log("autoLoadRewardedAd delay: " + delay);
        mainHandler.postDelayed(this::autoLoadRewardedAd, delay);
    }

    private void notifyRewardedAdNumListener() {
        if (mRewardedAdListeners.size() == 0) {
            return;
        }
        for (OnAdNumCompleteListener l : mRewardedAdListeners) {
            l.onComplete(mPPRewardedAdList.size());
        }
        mRewardedAdListeners.clear();
    }

    public int getRewardedAd() {
        return mPPRewardedAdList.size();
    }

    public void getRewardedAdAsync(OnAdNumCompleteListener listener) {
        int size = mPPRewardedAdList.size();
        if (size > 0) {
            listener.onComplete(size);
        } else {
            mRewardedAdListeners.add(listener);
        }
    }

    /**
     * Follows showInterstitialAdAsync: nudge the loop, fail fast when empty, use up the oldest ad,
     * and count it as success only when getIsReward() holds at close.
     */
    public void showRewardedAdAsync(Activity activity, OnAdCompleteListener listener) {
        if (mRewardedAdIsInit) {
            runnableKeepLife(mRewardedAdLife, this::autoLoadRewardedAd);
        }
        if (mPPRewardedAdList.size() == 0) {
            PPAdError error = mLastRewardedAdError == null ? PPAdError.error(PPAdError.ERROR_AD_LOADING) : mLastRewardedAdError;
            listener.onComplete(false, error);
            return;
        }

        PPRewardedAd ad = mPPRewardedAdList.remove(0);
        ad.show(activity, (event, error) -> {
            switch (event) {
                case ON_FAILED:
                    listener.onComplete(false, error);
                    break;
                case ON_OPENED:
                    adMediationEvent(ad.mediationName(), "rw");
                    break;
                case ON_CLOSED:
                    if (ad.getIsReward()) {
                        listener.onComplete(true, error);
                        finishEvent(Constants.AD_FINISH_EVENT_RW);
                    } else {
                        listener.onComplete(false, PPAdError.error(PPAdError.ERROR_AD_NOT_FINISH));
                    }
                    break;
                default:
                    break;
            }
        });
    }

    // banner ad
    private boolean mBannerAdIsInit = false;
    private PPAdError mLastBannerAdError = null;
    // banner ad container
    private final List<PPBannerAd> mPPBannerAdList = new ArrayList<>();
    private final List<OnAdNumCompleteListener> mBannerAdListeners = new ArrayList<>();
    /**
     * Same states as the other life fields, for the banner loop.
     */
    private long mBannerAdLife = 0;

    public void initBannerAd(Context context, String adId) {
        if (mBannerAdIsInit) {
            return;
        }
        if (context == null) {
            Util.log("context is null");
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            Util.log("adId is empty");
            return;
        }
        mBnContext = new PPAdContext(context, adId);
        mainHandler.post(this::autoLoadBannerAd);
        mBannerAdIsInit = true;
    }

    /**
     * Same loop shape as the other two, capped by mBannerAdLimit and logged with type "BN".
     */
    private void autoLoadBannerAd() {
        if (mBnContext == null) {
            Util.log("BannerAdContext is null");
            mBannerAdLife = STOP_FLAG;
            return;
        }
        if (mPPBannerAdList.size() >= mBannerAdLimit) {
            Util.log("BannerAdList size is reach limit: " + mBannerAdLimit);
            mBannerAdLife = STOP_FLAG;
            return;
        }
        mBannerAdLife = Util.timestamp();
        PPBannerAd ad = new PPBannerAd();
        ad.load(mBnContext.getContext(), mBnContext.getAdId(), (event, error) -> {
            Util.log("BannerAd load: " + event + " error:" + error.getMessage());
            switch (event) {
                case ON_LOADED:
                    mLastBannerAdError = null;
                    mPPBannerAdList.add(ad);
                    notifyBannerAdNumListener();
                    break;
                case ON_FAILED:
                    mLastBannerAdError = error;
                    break;
                default:
                    break;
            }
            adCodeEvent(error.getCode(), "BN");
        });

        // Banner passes are spaced 20 to 40 seconds apart.
        int delay = randomMillis(20);
        Util.log("autoLoadBannerAd delay: " + delay);
        mainHandler.postDelayed(this::autoLoadBannerAd, delay);
    }

    private void notifyBannerAdNumListener() {
        if (mBannerAdListeners.size() == 0) {
            return;
        }
        for (OnAdNumCompleteListener l : mBannerAdListeners) {
            l.onComplete(mPPBannerAdList.size());
        }
        mBannerAdListeners.clear();
    }

    public int getBannerAd() {
        return mPPBannerAdList.size();
    }

    public void getBannerAdAsync(OnAdNumCompleteListener listener) {
        int size = mPPBannerAdList.size();
        if (size > 0) {
            listener.onComplete(size);
        } else {
            mBannerAdListeners.add(listener);
        }
    }

    /**
     * Shows the head banner without removing it, so hide and close later act on the same instance.
     * No loop nudge is needed here because the pool does not shrink.
     */
    public void showBannerAdAsync(Activity activity, String gravity, OnAdCompleteListener listener) {
        if (mPPBannerAdList.size() == 0) {
            PPAdError error = mLastBannerAdError == null ? PPAdError.error(PPAdError.ERROR_AD_LOADING) : mLastBannerAdError;
            listener.onComplete(false, error);
            return;
        }

        PPBannerAd ad = mPPBannerAdList.get(0);
        ad.show(activity, gravity, (event, error) -> {
            switch (event) {
                case ON_FAILED:
                    listener.onComplete(false, error);
                    break;
                case ON_OPENED:
                    // A banner counts as success once it opens; finishEvent is also sent at that
                    // point, not at close.
                    listener.onComplete(true, error);
                    adMediationEvent(ad.mediationName(), "BN");
                    finishEvent(Constants.AD_FINISH_EVENT_BN);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Hides the head banner but keeps it pooled for another show. With an empty pool the fallback
     * error is ERROR_AD_NOT_SHOW.
     */
    public void hideBannerAdAsync(OnAdCompleteListener listener) {
        if (mPPBannerAdList.size() == 0) {
            PPAdError error = mLastBannerAdError == null ? PPAdError.error(PPAdError.ERROR_AD_NOT_SHOW) : mLastBannerAdError;
            listener.onComplete(false, error);
            return;
        }

        PPBannerAd ad = mPPBannerAdList.get(0);
        ad.hide((event, error) -> {
            switch (event) {
                case ON_FAILED:
                    listener.onComplete(false, error);
                    break;
                case ON_HIDDEN:
                    listener.onComplete(true, error);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Nudges the loop, then removes the head banner for good, freeing a slot for the loop to
     * refill.
     */
    public void closeBannerAdAsync(OnAdCompleteListener listener) {
        if (mBannerAdIsInit) {
            runnableKeepLife(mBannerAdLife, this::autoLoadBannerAd);
        }
        if (mPPBannerAdList.size() == 0) {
            PPAdError error = mLastBannerAdError == null ? PPAdError.error(PPAdError.ERROR_AD_LOADING) : mLastBannerAdError;
            listener.onComplete(false, error);
            return;
        }

        PPBannerAd ad = mPPBannerAdList.remove(0);
        ad.close((event, error) -> {
            switch (event) {
                case ON_FAILED:
                    listener.onComplete(false, error);
                    break;
                case ON_CLOSED:
                    listener.onComplete(true, error);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Sets a request configuration whose test-device list holds only this id.
     */
    private static void addTestDeviceId(String id) {
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add(id);
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    /**
     * An empty argument falls back to the resource id; if that is empty too, no test device is
     * set. The suite then launches with AdMobManager's ad request.
     */
    public static void loadTestSuite(Context context, String gmsAdTestDeviceId) {
        if (TextUtils.isEmpty(gmsAdTestDeviceId)) {
            gmsAdTestDeviceId = context.getString(R.string.gms_ads_test_device_id);
        }
        if (!TextUtils.isEmpty(gmsAdTestDeviceId)) {
            addTestDeviceId(gmsAdTestDeviceId);
        }
        MediationTestSuite.setAdRequest(AdMobManager.getAdRequest());
        MediationTestSuite.launch(context);
    }

    /**
     * Cancels every pending pass and restart on the shared handler and drops the singleton. The
     * next getInstance builds a fresh instance whose loops need their init calls again.
     */
    public static void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        mAdMobExtManager = null;
    }
}
