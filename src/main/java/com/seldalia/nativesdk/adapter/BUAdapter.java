/*
 * Bridges a TTAdSdk rewarded video into the Google Mobile Ads mediation Adapter contract. Both
 * initialize and loadRewardedAd read a server parameter of the form appId::codeId and start the
 * SDK through initSdk, guarded by the static sSdkInitialized flag. loadRewardedAd then requests a
 * video, and the result arrives at mRewardedAdListener. A successful load hands this adapter to
 * the mediation callback and keeps the returned MediationRewardedAdCallback.
 * mRewardAdInteractionListener forwards show, click, close, video and reward events to that
 * callback, and showAd plays the cached video only after a successful load.
 */
package com.seldalia.nativesdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.manager.SeldaLiaManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BUAdapter extends Adapter implements MediationRewardedAd {
    /**
     * Server parameter key whose value carries both ids joined by SPLIT_KEY, app id first and code
     * id second.
     */
    private static final String AD_UNIT_KEY = "parameter";
    private static final String SPLIT_KEY = "::";

    /**
     * Shared by every instance. After the first successful initSdk, later calls return at once, so
     * the appId used first stays in effect even if another configuration carries a different one.
     */
    private static boolean sSdkInitialized = false;

    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * True only between onRewardVideoAdLoad and the next onError; showAd checks it together with
     * mttRewardVideoAd.
     */
    private final AtomicBoolean isLoadSuccess = new AtomicBoolean(false);
    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mAdLoadCallback;
    /**
     * Returned by the mediation host from onSuccess and null until a load succeeds; every
     * interaction event that needs it is dropped while it is null.
     */
    private MediationRewardedAdCallback mRewardedAdCallback;
    /**
     * Assigned by initialize or loadRewardedAd; initSdk reads it for the app name and
     * onRewardVerify uses it for the toast.
     */
    private Context context;

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> list) {
        Util.log("BUAdapter  initialize");
        // A non-Activity context fails initialization and leaves the SDK unstarted until a later
        // loadRewardedAd reaches initSdk.
        if (!(context instanceof Activity)) {
            Util.log("BUAdapter not instanceof Activity");
            initializationCompleteCallback.onInitializationFailed("SDK requires an Activity context to initialize");
            return;
        }

        String appId = null;//account appId
        // Only REWARDED configurations are read. When several carry a usable parameter, the last
        // one's appId wins, and a parameter without "::" leaves appId unchanged.
        for (MediationConfiguration config : list) {
            if (config.getFormat() == AdFormat.REWARDED) {
                Bundle serverParameters = config.getServerParameters();
                String serverParameter = serverParameters.getString(AD_UNIT_KEY);
                if (null != serverParameter) {
                    String[] split = serverParameter.split(SPLIT_KEY);
                    if (split.length > 1) {
                        appId = split[0];
                    }
                }

                Util.log(appId);
            }
        }
        // Covers both a missing parameter and an empty first part: "::456" splits into "" and
        // "456", so appId is empty.
        if (TextUtils.isEmpty(appId)) {
            initializationCompleteCallback.onInitializationFailed("SDK requires an app id to initialize");
            return;
        }

        // initSdk reads the app name through the context field
        this.context = context;
        initSdk(appId);

        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public VersionInfo getVersionInfo() {
        return getSDKVersionInfo();
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        String sdkVersion = TTAdSdk.getAdManager().getSDKVersion();
        String[] split = sdkVersion.split("\\.");
        int major = Integer.parseInt(split[0]);
        int minor = Integer.parseInt(split[1]);
        int micro = Integer.parseInt(split[2]) * 100 + Integer.parseInt(split[3]);
        return new VersionInfo(major, minor, micro);
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        // Stored so that the SDK listener, which runs later, can report the outcome of this
        // request; a newer load replaces it.
        mAdLoadCallback = mediationAdLoadCallback;
        // Must be set before initSdk, which reads the app name from this context.
        context = mediationRewardedAdConfiguration.getContext();

        if (null == context) {
            // The error domain is a method name taken from the current thread's stack trace, the
            // same pattern used for every AdError in this adapter.
            mediationAdLoadCallback.onFailure(new AdError(-1, "Context is null", Thread.currentThread().getStackTrace()[2].getMethodName()));
            Util.log("Context is null");
            return;
        }

        String appId = null;//account appId
        String adUnitId = null;//code id
        Bundle bundle = mediationRewardedAdConfiguration.getServerParameters();
        String serverParameter = bundle.getString(AD_UNIT_KEY);
        // A value such as "123::456" splits into appId "123" and code id "456". A value without
        // "::" leaves both null, and the load fails below.
        if (serverParameter != null) {
            String[] serverParameterArray = serverParameter.split(SPLIT_KEY);
            if (serverParameterArray.length > 1) {
                appId = serverParameterArray[0];
                adUnitId = serverParameterArray[1];
            }
        }

        // Only the code id is checked here; the appId goes to initSdk, which ignores it once the
        // SDK has started.
        if (TextUtils.isEmpty(adUnitId)) {
            AdError error = new AdError(-1, "Ad Unit is null", Thread.currentThread().getStackTrace()[2].getMethodName());
            mediationAdLoadCallback.onFailure(error);
            Util.log(error.getMessage());
            return;
        }

        // Runs before createAdNative, so the first load can start the SDK even when initialize was
        // rejected or never ran.
        initSdk(appId);

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);

        // Requests a 1080 by 1920 pixel creative with one reward unit, tagged with the shared
        // device id as the user id.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .setSupportDeepLink(true)// 支持深链
                .setImageAcceptedSize(1080, 1920)//传入广告期望的宽高，单位为px。
                .setRewardAmount(1)  //指定广告激励数量
                .setUserID(SeldaLiaManager.DEVICE_ID)//用户id,必传参数
                .setOrientation(1)//必填参数，期望视频的播放方向
                .build();

        // The result comes back asynchronously through mRewardedAdListener, not through this
        // method.
        adNative.loadRewardVideoAd(adSlot, mRewardedAdListener);
    }

    private void initSdk(String appId) {
        // Checked first so that a second adapter instance or a repeated load never initializes the
        // SDK again.
        if (sSdkInitialized) {
            return;
        }

        // Returns without setting the flag, so a later call with a non-empty appId can still
        // initialize.
        if (TextUtils.isEmpty(appId)) {
            Util.log("BUAdapter appId empty");
            return;
        }

        TTAdConfig config = new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(context.getString(R.string.app_name))
                .titleBarTheme(1)//落地页主题
                .allowShowPageWhenScreenLock(true) //是否允许在锁屏的时候显示激励视频落地页
                .debug(false)  //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .supportMultiProcess(false)  //是否支持多进程，true支持
                .coppa(0)
                .setGDPR(0)   //设置GDPR
                .build();

        TTAdSdk.init(context, config);

        // Set only after init returns, so if init throws, the flag stays false and a later call
        // tries again.
        sSdkInitialized = true;
    }

    /**
     * Receives the outcome of loadRewardVideoAd and translates it into the stored mediation load
     * callback.
     */
    private final TTAdNative.RewardVideoAdListener mRewardedAdListener = new TTAdNative.RewardVideoAdListener() {
        //广告错误回调
        @Override
        public void onError(int code, String message) {
            // Clearing the flag makes showAd ignore any video kept from an earlier load.
            isLoadSuccess.set(false);
            Util.log("loadRewardVideoAd, errorCode =" + code + ",msg=" + message);
            if (null != mAdLoadCallback) {
                mAdLoadCallback.onFailure(new AdError(code, message, Thread.currentThread().getStackTrace()[2].getMethodName()));
            }
        }

        //广告素材加载到即将播放回调
        @Override
        public void onRewardVideoCached() {
        }

        //广告激励视频广告加载完毕
        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            // The interaction listener is attached before onSuccess, so events from a show the
            // host starts afterwards are already routed.
            isLoadSuccess.set(true);
            mttRewardVideoAd = ttRewardVideoAd;
            mttRewardVideoAd.setRewardAdInteractionListener(mRewardAdInteractionListener);
            if (null != mAdLoadCallback) {
                // onSuccess hands back the callback that all later show events are reported to.
                mRewardedAdCallback = mAdLoadCallback.onSuccess(BUAdapter.this);
            }
        }
    };

    /**
     * Maps SDK playback events onto the mediation rewarded callback. Apart from the toast in
     * onRewardVerify, nothing happens until mRewardedAdCallback exists.
     */
    private final TTRewardVideoAd.RewardAdInteractionListener mRewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            // A single SDK show event becomes both opened and video-start for the mediation host.
            if (null != mRewardedAdCallback) {
                mRewardedAdCallback.onAdOpened();
                mRewardedAdCallback.onVideoStart();
            }
        }

        @Override
        public void onAdVideoBarClick() {
            if (null != mRewardedAdCallback) {
                mRewardedAdCallback.reportAdClicked();
            }
        }

        @Override
        public void onAdClose() {
            if (null != mRewardedAdCallback) {
                mRewardedAdCallback.onAdClosed();
            }
        }

        @Override
        public void onVideoComplete() {
            if (null != mRewardedAdCallback) {
                mRewardedAdCallback.onVideoComplete();
            }
        }

        @Override
        public void onVideoError() {
            if (null != mRewardedAdCallback) {
                // The SDK passes no error details here, so the failure carries code 0 and an empty
                // message.
                mRewardedAdCallback.onAdFailedToShow(new AdError(0, "", Thread.currentThread().getStackTrace()[2].getMethodName()));
            }
        }

        @Override
        public void onRewardVerify(boolean result, int amount, String rewardName) {
            // The toast appears whether or not the SDK verified the reward; only a verified result
            // reaches the host.
            if (null != context) {
                Toast.makeText(context, context.getString(R.string.tt_toast_ad_on_rewarded), Toast.LENGTH_SHORT).show();
            }

            if (result) {
                // Passes the SDK's reward name and amount through unchanged as the RewardItem's
                // type and amount.
                RewardItem rewardItem = new RewardItem() {
                    @Override
                    public String getType() {
                        return rewardName;
                    }

                    @Override
                    public int getAmount() {
                        return amount;
                    }
                };

                if (null != mRewardedAdCallback) {
                    mRewardedAdCallback.onUserEarnedReward(rewardItem);
                }
            }
        }

        @Override
        public void onSkippedVideo() {
        }
    };

    /**
     * Shows only after a successful load, in the Activity the mediation host passes.
     */
    @Override
    public void showAd(Context context){
        // Does nothing, and reports nothing, without a successful load. The context is cast to
        // Activity, so any other type throws ClassCastException.
        if (mttRewardVideoAd != null && isLoadSuccess.get()) {
            mttRewardVideoAd.showRewardVideoAd((Activity) context);
        }
    }
}
