/*
 * Keeps Google Mobile Ads interstitial, rewarded and banner ads preloaded and hands them out on
 * request, as one shared instance. For each format, an init method stores a PPAdContext and starts
 * a reload chain on the main-thread handler. Each run of the chain loads one ad into that format's
 * FIFO list and reposts itself after a random delay, until the list reaches its limit. Show and
 * close calls take ads from the head of a list and restart a chain that has stopped. Load and show
 * results are reported as JSON events through the PPAdLogEvent passed to init.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.admobv2.PPBannerAd;
import com.seldalia.nativesdk.admobv2.PPInterstitialAd;
import com.seldalia.nativesdk.admobv2.PPRewardedAd;
import com.seldalia.nativesdk.admobv2.exts.PPAdContext;
import com.seldalia.nativesdk.admobv2.exts.PPAdError;
import com.seldalia.nativesdk.admobv2.exts.PPAdLogEvent;
import com.seldalia.nativesdk.interfaces.OnAdCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdNumCompleteListener;
import com.seldalia.nativesdk.lib.Mediation;
import com.seldalia.nativesdk.lib.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobV2Manager {

    /**
     * Longest gap, in Util.timestamp units, allowed since a chain's last run before isLoopStop
     * treats the chain as stopped.
     */
    private static final int STOP_SECOND = 120;
    /**
     * Stored in a format's life field when its chain ends itself, so that isLoopStop reports it as
     * stopped.
     */
    private static final int STOP_FLAG = -1;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AdMobV2Manager sAdMobV2Manager;
    /**
     * Bound to the main looper, so every reload run and every keep-alive restart runs on the main
     * thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * These limits are static defaults. init can replace them from resources, and the new values
     * outlive onDestroy.
     */
    private static int mInterstitialAdLimit = 5;
    private static int mRewardedAdLimit = 3;
    private static int mBannerAdLimit = 2;

    /**
     * Event name passed to logEvent. init replaces it with the value of
     * R.string.sdk_event_name_ad.
     */
    private String sdkEventName = "pp_sdk_ad";

    private PPAdContext mItContext;
    private PPAdContext mRwContext;
    private PPAdContext mBnContext;

    /**
     * The unlocked null check skips the lock once the instance exists. The second check inside the
     * lock stops two threads from each building one.
     */
    public static AdMobV2Manager getInstance() {
        if (sAdMobV2Manager == null) {
            synchronized (AdMobV2Manager.class) {
                if (sAdMobV2Manager == null) {
                    sAdMobV2Manager = new AdMobV2Manager();
                }
            }
        }
        return sAdMobV2Manager;
    }

    /**
     * Null until init runs. Until then adMediationEvent and adCodeEvent drop their events.
     */
    private PPAdLogEvent mLogEventListener;

    /**
     * Safe to call more than once: each call rereads the limits and event name. The SDK itself
     * starts only on the first call in the process.
     */
    public void init(Context context, PPAdLogEvent adLogEvent) {
        mLogEventListener = adLogEvent;

        // A resource value of zero or less keeps the current limit. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        mInterstitialAdLimit = configLimit(context, R.string.am_interstitial_ad_limit, mInterstitialAdLimit);
        mRewardedAdLimit = configLimit(context, R.string.am_rewarded_ad_limit, mRewardedAdLimit);
        mBannerAdLimit = configLimit(context, R.string.am_banner_ad_limit, mBannerAdLimit);
        sdkEventName = context.getString(R.string.sdk_event_name_ad);

        // The flag is set before initialize returns. A second init call made while start-up is
        // still running therefore does not start the SDK again.
        if (!Util.IS_AD_MOB_INIT) {
            Util.IS_AD_MOB_INIT = true;
            // The completion callback only logs each adapter's description and latency. No load
            // waits for it.
            MobileAds.initialize(context, initializationStatus -> {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String name : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(name);
                    if (status != null) {
                        Util.log("Admob Adapter: " + String.format(Locale.ENGLISH,
                                "name: %s, Description: %s, Latency: %d",
                                name, status.getDescription(), status.getLatency()));
                    }
                }
            });
        }
    }

    /**
     * Restarts, after one second, each initialized format whose reload chain has ended or gone
     * quiet, as judged by isLoopStop.
     */
    public void onResume(Activity activity) {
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

    public void onPause(Activity activity) {
    }

    public void onBackPressed(Activity activity) {
    }

    /**
     * The code is stored as a string. For example, ("code", "none", 3) gives type "code",
     * mediation "none" and code "3". A JSONException is printed, and the fields put before it are
     * still returned.
     */
    private String adEventParam(String type, String mediation, int code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("mediation", mediation);
            jsonObject.put("code", String.valueOf(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Sends a "mediation" event for an ad that opened, with code 0 and the name produced by
     * Mediation.formatName.
     */
    private void adMediationEvent(String mediation, String type) {
        if (mLogEventListener != null) {
            mediation = Mediation.formatName(mediation, type);
            mLogEventListener.logEvent(sdkEventName, adEventParam("mediation", mediation, 0));
        }
    }

    /**
     * Sends a "code" event with mediation "none" and the load result's code.
     */
    private void adCodeEvent(int code, String type) {
        if (mLogEventListener != null) {
            mLogEventListener.logEvent(sdkEventName, adEventParam("code", "none", code));
        }
    }

    /**
     * A plain request with no extras. loadTestSuite hands it to the mediation test suite.
     */
    public static AdRequest adRequest() {
        return new AdRequest.Builder()
                .build();
    }

    /**
     * The result is from seconds to twice that, in milliseconds. For example, 12 gives 12 +
     * nextInt(13), which is 12 to 24 seconds, or 12000 to 24000 ms.
     */
    public static int randomMillis(int seconds) {
        return (int) ((seconds + new Random().nextInt(seconds + 1)) * 1e3);
    }

    /**
     * Reads a limit from a string resource. Zero or negative values fall back to defaultValue: "0"
     * gives 5 for the interstitial limit.
     */
    private int configLimit(Context context, int resId, int defaultValue) {
        String s = context.getString(resId);
        int value = Integer.parseInt(s);
        return value > 0 ? value : defaultValue;
    }

    // stopped when flagged, or when the last load started more than STOP_SECOND ago
    private boolean isLoopStop(long value) {
        if (value == STOP_FLAG) return true;
        long timestamp = Util.timestamp();
        // Worked cases: 0 means not yet started, so not stopped. now-30 is still running. now-200
        // is more than 120, so stopped.
        return !(value <= 0 || timestamp - value <= STOP_SECOND);
    }

    /**
     * Posts the reload with a one-second delay, and only when the chain is judged stopped. A live
     * chain is left to its own schedule.
     */
    private void runnableKeepLife(long value, Runnable runnable) {
        if (isLoopStop(value)) {
            sHandler.postDelayed(runnable, 1000);
        }
    }

    /**
     * FIFO queue of loaded interstitials. Loads append at the tail, and each show takes the head.
     */
    private final List<PPInterstitialAd> mPPInterstitialAdList= new ArrayList<>();
    /**
     * Callers waiting for the first loaded interstitial. Each is called once and then dropped.
     */
    private final List<OnAdNumCompleteListener> mInterstitialAdListeners = new ArrayList<>();
    /**
     * 0 before the first run, then the timestamp of the chain's last run, or STOP_FLAG after the
     * chain ended itself.
     */
    private long mInterstitialAdLife = 0;
    /**
     * Error from the latest failed load, cleared by the next success. Shows with an empty queue
     * report it.
     */
    private PPAdError mLastInterstitialAdError = null;
    private boolean mInterstitialAdIsInit = false;

    /**
     * The init flag is set only after the checks pass, so a call rejected for a null context or an
     * empty adId can be retried.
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

        // Posting rather than calling directly runs the first load on the main looper, after this
        // call returns.
        sHandler.post(this::autoLoadInterstitialAd);

        mInterstitialAdIsInit = true;
    }

    /**
     * One step of the reload chain: start one load, then repost itself. The checks below end the
     * chain without reposting. Only runnableKeepLife or a show call starts it again.
     */
    private void autoLoadInterstitialAd() {
        if (mItContext == null) {
            Util.log("InterstitialAdContext is null");
            mInterstitialAdLife = STOP_FLAG;
            return;
        }
        if (mPPInterstitialAdList.size() >= mInterstitialAdLimit) {
            Util.log("InterstitialAdList size is reach limit: " + mInterstitialAdLimit);
            mInterstitialAdLife = STOP_FLAG;
            return;
        }

        // Stamped before the load starts, so isLoopStop measures time since the chain last ran,
        // not since an ad arrived.
        mInterstitialAdLife = Util.timestamp();

        PPInterstitialAd ad = new PPInterstitialAd();
        // On success the ad joins the queue and any waiting callers get the new size. On failure
        // only the last error is kept.
        ad.load(mItContext.getContext(), mItContext.getAdId(), (callback, error) -> {
            Util.log("InterstitialAd load: " + callback + " error:" + error.getMessage());
            switch (callback) {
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

            // A code event is sent for every load callback, whatever its outcome.
            adCodeEvent(error.getCode(), "it");
        });

        // The next run is scheduled whether or not this load succeeds, 12 to 24 seconds from now.
        int delay = randomMillis(12);
        Util.log("autoLoadInterstitialAd delay: " + delay);
        sHandler.postDelayed(this::autoLoadInterstitialAd, delay);
    }

    /**
     * Each waiting listener gets the current queue size. The list is then cleared so that no
     * listener fires twice.
     */
    private void notifyInterstitialAdNumListener() {
        if (mInterstitialAdListeners.size() == 0) return;

        for (OnAdNumCompleteListener listener : mInterstitialAdListeners) {
            listener.onComplete(mPPInterstitialAdList.size());
        }
        mInterstitialAdListeners.clear();
    }

    public int getInterstitialAd() {
        return mPPInterstitialAdList.size();
    }

    /**
     * Answers at once when an ad is queued. Otherwise it waits for the next successful load; a
     * failing load does not call it.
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
     * Restarts a stopped chain first, so the queue refills even when this call finds it empty.
     */
    public void showInterstitialAdAsync(OnAdCompleteListener listener) {
        if (mInterstitialAdIsInit) {
            runnableKeepLife(mInterstitialAdLife, this::autoLoadInterstitialAd);
        }

        // With nothing queued, the error is the last load error, or ERROR_AD_LOADING if the last
        // load did not fail.
        if (mPPInterstitialAdList.size() == 0) {
            listener.onComplete(false, mLastInterstitialAdError == null
                            ? PPAdError.error(PPAdError.ERROR_AD_LOADING) : mLastInterstitialAdError);
            return;
        }

        // Removing the head before showing means each ad is shown at most once and frees a slot
        // under the limit.
        PPInterstitialAd ad = mPPInterstitialAdList.remove(0);
        ad.show((callback, error) -> {
            switch (callback) {
                case ON_OPENED:
                    adMediationEvent(ad.mediationName(), "it");
                    break;
                case ON_FAILED:
                    listener.onComplete(false, error);
                    break;
                // Success depends on the ad's getIsReward flag at close. Otherwise the result is
                // ERROR_AD_NOT_FINISH.
                case ON_CLOSED:
                    if (ad.getIsReward()) {
                        listener.onComplete(true, error);
                    } else {
                        listener.onComplete(false, PPAdError.error(PPAdError.ERROR_AD_NOT_FINISH));
                    }
                    break;
                default:
                    break;
            }
        });

    }

    /**
     * Rewarded state, kept the same way as the interstitial fields above.
     */
    private final List<PPRewardedAd> mPPRewardedAdList = new ArrayList<>();
    private final List<OnAdNumCompleteListener> mRewardedAdListeners = new ArrayList<>();
    private long mRewardedAdLife = 0;
    private PPAdError mLastRewardedAdError = null;
    private boolean mRewardedAdIsInit = false;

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

        sHandler.post(this::autoLoadRewardedAd);

        mRewardedAdIsInit = true;
    }

    /**
     * Same chain as autoLoadInterstitialAd, with its own limit and context.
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
        ad.load(mRwContext.getContext(), mRwContext.getAdId(), (callback, error) -> {
            Util.log("RewardedAd load: " + callback + " error:" + error.getMessage());
            switch (callback) {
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

        // Next run 15 to 30 seconds from now.
        int delay = randomMillis(15);
        Util.log("autoLoadRewardedAd delay: " + delay);
        sHandler.postDelayed(this::autoLoadRewardedAd, delay);
    }

    private void notifyRewardedAdNumListener() {
        if (mRewardedAdListeners.size() == 0) return;

        for (OnAdNumCompleteListener listener : mRewardedAdListeners) {
            listener.onComplete(mPPRewardedAdList.size());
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
     * Works like showInterstitialAdAsync, except that the activity is passed through to the ad's
     * show.
     */
    public void showRewardedAdAsync(Activity activity, OnAdCompleteListener listener) {
        if (mRewardedAdIsInit) {
            runnableKeepLife(mRewardedAdLife, this::autoLoadRewardedAd);
        }

        if (mPPRewardedAdList.size() == 0) {
            // With nothing queued, the error is the last load error, or ERROR_AD_LOADING if the
            // last load did not fail.
            listener.onComplete(false, mLastRewardedAdError == null
                    ? PPAdError.error(PPAdError.ERROR_AD_LOADING) : mLastRewardedAdError);
            return;
        }

        // Taken from the head, so each rewarded ad is shown at most once and frees a slot under
        // the limit.
        PPRewardedAd ad = mPPRewardedAdList.remove(0);
        ad.show(activity, (callback, error) -> {
            switch (callback) {
                case ON_OPENED:
                    adMediationEvent(ad.mediationName(), "rw");
                    break;
                case ON_FAILED:
                    listener.onComplete(false, error);
                    break;
                case ON_CLOSED:
                    if (ad.getIsReward()) {
                        listener.onComplete(true, error);
                    } else {
                        listener.onComplete(false, PPAdError.error(PPAdError.ERROR_AD_NOT_FINISH));
                    }
                    break;
                default:
                    break;
            }
        });

    }

    /**
     * Banner queue. Unlike the other formats, the head banner stays queued while shown or hidden,
     * and only closeBannerAdAsync removes it.
     */
    private final List<PPBannerAd> mPPBannerAdList= new ArrayList<>();
    private final List<OnAdNumCompleteListener> mBannerAdListeners = new ArrayList<>();
    private long mBannerAdLife = 0;
    private PPAdError mLastBannerAdError = null;
    private boolean mBannerAdIsInit = false;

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

        sHandler.post(this::autoLoadBannerAd);

        mBannerAdIsInit = true;
    }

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
        ad.load(mBnContext.getContext(), mBnContext.getAdId(), (callback, error) -> {
            Util.log("BannerAd load: " + callback + " error:" + error.getMessage());
            switch (callback) {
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

        // Next run 20 to 40 seconds from now.
        int delay = randomMillis(20);
        Util.log("autoLoadBannerAd delay: " + delay);
        sHandler.postDelayed(this::autoLoadBannerAd, delay);
    }

    private void notifyBannerAdNumListener() {
        if (mBannerAdListeners.size() == 0) return;

        for (OnAdNumCompleteListener listener : mBannerAdListeners) {
            listener.onComplete(mPPBannerAdList.size());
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
     * Shows the head banner without removing it, so repeated calls act on the same banner. This
     * call does not restart a stopped chain.
     */
    public void showBannerAdAsync(Activity activity, String id, OnAdCompleteListener listener) {
        if (mPPBannerAdList.size() == 0) {
            listener.onComplete(false, mLastBannerAdError == null
                    ? PPAdError.error(PPAdError.ERROR_AD_LOADING) : mLastBannerAdError);
            return;
        }

        PPBannerAd ad = mPPBannerAdList.get(0);
        ad.show(activity, id, (callback, error) -> {
            switch (callback) {
                case ON_OPENED:
                    // For banners, success is reported as soon as the ad opens, because there is
                    // no close step to wait for.
                    listener.onComplete(true, error);
                    adMediationEvent(ad.mediationName(), "BN");
                    break;
                case ON_FAILED:
                    listener.onComplete(false, error);
                    break;
                default:
                    break;
            }
        });

    }

    /**
     * Hides the head banner, which stays queued. With nothing queued the error defaults to
     * ERROR_AD_NOT_SHOW.
     */
    public void hideBannerAdAsync(OnAdCompleteListener listener) {
        if (mPPBannerAdList.size() == 0) {
            listener.onComplete(false, mLastBannerAdError == null
                    ? PPAdError.error(PPAdError.ERROR_AD_NOT_SHOW) : mLastBannerAdError);
            return;
        }

        mPPBannerAdList.get(0).hide((callback, error) -> {
            switch (callback) {
                case ON_HIDDEN:
                    listener.onComplete(true, error);
                    break;
                case ON_FAILED:
                    listener.onComplete(false, error);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Restarts a stopped banner chain, then removes and closes the head banner, which frees a slot
     * for a new load.
     */
    public void closeBannerAdAsync(OnAdCompleteListener listener) {
        if (mBannerAdIsInit) {
            runnableKeepLife(mBannerAdLife, this::autoLoadBannerAd);
        }

        if (mPPBannerAdList.size() == 0) {
            listener.onComplete(false, mLastBannerAdError == null
                    ? PPAdError.error(PPAdError.ERROR_AD_LOADING) : mLastBannerAdError);
            return;
        }

        PPBannerAd ad = mPPBannerAdList.remove(0);
        ad.close((callback, error) -> {
            switch (callback) {
                case ON_CLOSED:
                    listener.onComplete(true, error);
                    break;
                case ON_FAILED:
                    listener.onComplete(false, error);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Replaces the SDK's global request configuration with one holding just this test device id.
     */
    private static void addTestDeviceId(String id) {
        List<String> list = new ArrayList<>();
        list.add(id);
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(list)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);
    }

    /**
     * An empty id falls back to R.string.gms_ads_test_device_id. If that is empty too, no test
     * device is set before the suite launches.
     */
    public static void loadTestSuite(Context context, String testDeviceId) {
        if (TextUtils.isEmpty(testDeviceId)) {
            testDeviceId = context.getString(R.string.gms_ads_test_device_id);
        }
        if (!TextUtils.isEmpty(testDeviceId)) {
            addTestDeviceId(testDeviceId);
        }
        MediationTestSuite.setAdRequest(adRequest());
        MediationTestSuite.launch(context);
    }

    public static void onDestroy() {
        // Removes every pending reload chain. The handler stays, so an instance that getInstance
        // makes later can post to it.
        sHandler.removeCallbacksAndMessages(null);
        // The next getInstance call builds a fresh instance with no init flags and empty queues.
        // The static limits and Util.IS_AD_MOB_INIT remain, so the SDK is not started again.
        sAdMobV2Manager = null;
    }
}
