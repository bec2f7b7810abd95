/*
 * Serves as the one entry point a host activity builds to reach sign-in, two ad paths, Play
 * Billing purchases, analytics, sharing, support and policy dialogs, local notifications and
 * remote config. The constructor captures the activity, fills the static package, device and
 * version fields, then starts each subsystem in a fixed order. The host must forward onResume,
 * onPause, onBackPressed, onDestroy, onActivityResult and onNewIntent so the helpers see lifecycle
 * changes and sign-in results. Most public methods hand work to a helper and answer through a
 * listener with an int code, where the local failures are negative, such as -1 when billing is not
 * ready or -2 when the ad manager is missing. Internal events all pass through realLogEvent into
 * the analytics manager, and purchase results flow through a product-details cache into analytics
 * and the optional payment-finish listener.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.admob.AdMaxNum;
import com.seldalia.nativesdk.classes.Constants;
import com.seldalia.nativesdk.classes.dataclass.CrossingData;
import com.seldalia.nativesdk.classes.dataclass.ListenerData;
import com.seldalia.nativesdk.classes.dataclass.UserData;
import com.seldalia.nativesdk.interfaces.AdCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonCallback;
import com.seldalia.nativesdk.interfaces.CommonCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonListCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonStringCompleteListener;
import com.seldalia.nativesdk.interfaces.LoginCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdNumCompleteListener;
import com.seldalia.nativesdk.lib.CrossingVideo;
import com.seldalia.nativesdk.lib.Device;
import com.seldalia.nativesdk.lib.EmailApi;
import com.seldalia.nativesdk.lib.Json;
import com.seldalia.nativesdk.lib.LangUtils;
import com.seldalia.nativesdk.lib.Mediation;
import com.seldalia.nativesdk.lib.PPAlert;
import com.seldalia.nativesdk.lib.RemoteConfig;
import com.seldalia.nativesdk.lib.ReportApi;
import com.seldalia.nativesdk.lib.Share;
import com.seldalia.nativesdk.lib.ShortUri;
import com.seldalia.nativesdk.lib.Store;
import com.seldalia.nativesdk.lib.Upgrade;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.lib.WeakUtils;
import com.seldalia.nativesdk.payment.PaymentApi;
import com.seldalia.nativesdk.payment.PaymentManager;
import com.seldalia.nativesdk.service.AlarmReceiver;
import com.seldalia.nativesdk.service.AlarmTimer;
import com.seldalia.nativesdk.service.FCMService;
import com.seldalia.nativesdk.service.RequestService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields belong to the one activity passed in, while the static fields are overwritten by
 * each new instance and are also read by static helpers such as getCpUuid, sendMailTo and
 * getLocale(Context).
 */
@SuppressWarnings({"DataFlowIssue", "BooleanMethodIsAlwaysInverted"})
public class SeldaLiaManager {

    // Per-type show caps passed to AdMobManager when it is built; setAdNumMax later writes all
    // three caps on this same object.
    private final AdMaxNum mAdMaxNum = new AdMaxNum();

    private final Activity mActivity;
    // Read by intentData on each onResume; onNewIntent replaces it so a notification tap that
    // reaches an already running activity is still seen.
    private Intent mActivityIntent;
    // Google login manager instance
    private GPLoginManager mGPLoginManager;
    // Google billing manager instance
    private BillingManager mBillingManager;
    // AdMob manager instance
    private AdMobManager mAdMobManager;
    // crossing video instance
    private CrossingVideo mCrossingVideo;
    // GA manager instance
    private AnalyticsManager mAnalyticsManager;
    // Remote config instance
    private RemoteConfig mRemoteConfig;
    // Set true in onResume and false in onPause and onDestroy; being static, it reflects whichever
    // instance last received those calls.
    public static boolean IS_RESUME = false;
    // Placeholder inside the feedback and support dialog messages that is replaced by the contact
    // address before the dialog is shown.
    public static final String MAIL_TAG = "#MAIL#";

    // cp billing use
    private final Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    public static String LOGIN_GUEST = "0";
    // Filled from Device in the constructor; getCpUuid falls back to it when no union user exists,
    // and guestLogin builds its user from it.
    public static String DEVICE_ID = "";
    public static String VERSION_CODE = "0";
    public static String PACKAGE_NAME = "";
    public static String VERSION_NAME = "";
    // Null means no share data yet; an empty string means empty data arrived or the wait in
    // getShareDataAsync ran out.
    private static String sShareData;
    // Only one pending getShareDataAsync listener is kept: putShareData fires it once and clears
    // it, and a newer request replaces an older one.
    private static CommonStringCompleteListener shareDataListener;

    // Set by onPaymentFinish and called from _onIabPurchaseFinished for both the billing-manager
    // path and the PaymentManager path; a later registration replaces the earlier one.
    private CommonCompleteListener mOnPaymentFinishListener;
    // Separator placed between the signature and the Base64 JSON in each signedRequest value built
    // below.
    private final String billSP = "--GP--";
    // Static, so the user stored by userLogin, guestLogin or emailBind is read by getCpUuid and
    // getUnionUid from any instance.
    private static UserData mUserInfo; // login user info, come from union api.
    // Set only in onActivityResult from the sign-in result, before it is converted; getUid reads
    // it.
    private static UserData mRawUserInfo; // after login user info
    // Set only when unionPolicy shows the policy dialog; acceptPolicy clears it, so acceptance is
    // sent at most once per dialog shown that way.
    private boolean acceptPolicyCall = false;
    // Uid of the last unionPolicy request, reused by acceptPolicy when it sends the acceptance.
    private String policyUid = "";
    // appInfo object from the last successful emailBind; emailPage refuses to open until it is
    // set.
    private JSONObject mailInfo = null;
    // Registered in initAlarmTimer and unregistered and cleared in onDestroy, so a second
    // onDestroy call skips it.
    private AlarmReceiver mAlarmReceiver;

    // Order matters: the static device fields are filled before any init step reads them, and
    // realLogEvent drops events while mAnalyticsManager is null, so an event raised before
    // initAnalyticsManager has run is not logged.
    public SeldaLiaManager(Activity activity) {
        LangUtils.checkLanguage(activity);

        mActivity = activity;
        mActivityIntent = activity.getIntent();

        WeakUtils.setMainActivity(mActivity);

        PACKAGE_NAME = mActivity.getApplication().getPackageName();
        DEVICE_ID = Device.getDeviceId(mActivity);
        VERSION_CODE = Device.getVersionCode(mActivity);
        VERSION_NAME = Device.getVersionName(mActivity);

        initAlarmTimer();

        versionTips();

        initAdMobSDK();

        reportApi();

        initAdMobManager();

        initAdMobV2Manager();

        initAnalyticsManager();

        initRemoteConfig();

        initFCM();

        initPayment();
    }

    // Listens for the two timer actions on the activity; the registration must be undone in
    // onDestroy, which Android otherwise reports as a leaked receiver.
    private void initAlarmTimer() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seldalia.nativesdk.TIMER_ACTION_REPEATING");
        intentFilter.addAction("com.seldalia.nativesdk.TIMER_ACTION");
        mAlarmReceiver = new AlarmReceiver();
        mActivity.registerReceiver(mAlarmReceiver, intentFilter);
    }

    // Formats the label with VERSION_NAME and VERSION_CODE, for example name 1.2.3 and code 45
    // give "<label>: 1.2.3 (45)", so both fields must already be set.
    private void versionTips() {
        String tips = String.format("%s: %s (%s)", mActivity.getString(R.string.pp_current_version), VERSION_NAME, VERSION_CODE);
        Util.toast(mActivity, tips);
    }

    private void reportApi() {
        ReportApi.reportInThread(mActivity, "");
    }

    private void initAdMobSDK() {
        AdMobManager.initMobileAds(mActivity);
    }

    // Leaves mAdMobManager null when the app id resource is empty; every ad method then answers -2
    // through adMobManagerNotInit.
    private void initAdMobManager() {
        String adMobAppId = mActivity.getString(R.string.gms_ads_application_id);
        if (TextUtils.isEmpty(adMobAppId)) {
            Util.log("AdMobAppId empty, AdMobManager not init");
            return;
        }
        String testDeviceId = mActivity.getString(R.string.gms_ads_test_device_id);

        // Anonymous subclass routes each AdMobManager outcome to the listener stored under the ad
        // id and to an ad sdk_event.
        mAdMobManager = new AdMobManager(mActivity, mAdMaxNum, testDeviceId) {
            @Override
            public void onError(String id, int errorCode) {
                // adCallback treats 0 as success, so an error reported with code 0 becomes -10 and
                // the listener can still tell a failure from a load.
                if (errorCode == 0) {
                    errorCode = -10;
                }
                int finalErrorCode = errorCode;
                // The error reaches the listener 3000 ms later on the main thread, while the
                // analytics event below is logged at once.
                Util.getMainHandler().postDelayed(() -> SeldaLiaManager.this.adCallback(finalErrorCode, id), 3000);

                SeldaLiaManager.this.adSdkEvent("code", "none", errorCode);
            }

            @Override
            public void onLoaded(String id) {
                SeldaLiaManager.this.adCallback(0, id);

                SeldaLiaManager.this.adSdkEvent("code", "none", 0);
            }

            @Override
            public void onOpened(String id, String adType, String mediationTag) {
                // adType picks the suffix passed to Mediation.formatName; any other type leaves
                // the name empty and no mediation event is logged.
                String mediationName = "";
                switch (adType) {
                    case "interstitial":
                        mediationName = Mediation.formatName(mediationTag, "it");
                        break;
                    case "rewarded_video":
                        mediationName = Mediation.formatName(mediationTag, "rw");
                        break;
                    case "banner":
                        mediationName = Mediation.formatName(mediationTag, "BN");
                        break;
                }
                if (!TextUtils.isEmpty(mediationName)) {
                    SeldaLiaManager.this.adSdkEvent("mediation", mediationName, 0);
                }
            }

            @Override
            public void onClosed(String id) {
                // A close reports 0 under the same id, the same code a successful load reports.
                SeldaLiaManager.this.adCallback(0, id);
            }

            @Override
            public void onLogEvent(String eventName) {
                // The event is logged 1000 ms later as an inner event, with no label or value.
                Util.getMainHandler().postDelayed(() -> SeldaLiaManager.this.realLogEvent(
                        eventName, null, null, AnalyticsManager.LOG_INNER), 1000);
            }
        };
    }

    // The second ad path through the AdMobExtManager singleton; its log hook passes the mediation
    // id as the event value.
    private void initAdMobV2Manager() {
        Util.log("Admob V2 init.");
        AdMobExtManager.getInstance().init(mActivity, (name, adMediationId) -> realLogEvent(
                name, null, adMediationId, AnalyticsManager.LOG_INNER));
    }

    // The token is logged only when the analytics manager exists, which initAnalyticsManager has
    // built earlier in the constructor; the topic is the lower-case country code from
    // getCountryCode.
    private void initFCM() {
        Util.log("FCM init.");
        FCMService.fcmToken(token -> {
            if (mAnalyticsManager != null) {
                mAnalyticsManager.logFCMToken(token);
            }
        });
        FCMService.subscribeTopic(getCountryCode());
    }

    // Payment V2 starts only when its enable resource is on; the pay methods below still call
    // PaymentManager.getInstance() either way.
    private void initPayment() {
        if (!Util.isEnable(mActivity, R.string.pp_payment_v2_enable)) {
            return;
        }
        Util.log("Payment V2 init.");
        PaymentManager.getInstance().init(mActivity);
    }

    // num must be a decimal integer or parseInt throws; 0 or below leaves the caps unchanged, and
    // a positive value such as "3" sets all three ad types to 3.
    public void setAdNumMax(String num) {
        int adNum = Integer.parseInt(num);
        if (adNum > 0) {
            mAdMaxNum.setInterstitialAdMaxNum(adNum);
            mAdMaxNum.setRewardedAdMaxNum(adNum);
            mAdMaxNum.setAdViewMaxNum(adNum);
        }
    }

    // The first backend always starts; each later one starts only when its resource values are
    // non-empty, and sdk_init is logged last so it goes to every backend started here.
    private void initAnalyticsManager() {
        mAnalyticsManager = new AnalyticsManager(mActivity);
        mAnalyticsManager.initFireBaseAnalytics(DEVICE_ID);

        String facebookAppId = mActivity.getString(R.string.facebook_app_id);
        if (!TextUtils.isEmpty(facebookAppId)) {
            mAnalyticsManager.initFacebookAnalytics();
        }

        String singularApiKey = mActivity.getString(R.string.singular_api_key);
        String singularSecret = mActivity.getString(R.string.singular_secret);
        if (!TextUtils.isEmpty(singularApiKey) && !TextUtils.isEmpty(singularSecret)) {
            mAnalyticsManager.initSingular(singularApiKey, singularSecret, DEVICE_ID);
        }

        String playFabTitleId = mActivity.getString(R.string.play_fab_title_id);
        if (!TextUtils.isEmpty(playFabTitleId)) {
            mAnalyticsManager.initPlayFab(playFabTitleId, DEVICE_ID);
        }

        commonSdkEvent("sdk_init");
    }

    // Starts a fetch with no callback during construction; remoteConfig later calls getConfig on
    // this same object.
    private void initRemoteConfig() {
        mRemoteConfig = new RemoteConfig(mActivity);
        mRemoteConfig.getConfig(null);
    }

    // Looks up the listener stored under id through ListenerData.popAdListener and passes it the
    // event code; when no listener is found the result is dropped.
    private void adCallback(int event, String id) {
        AdCompleteListener listener = ListenerData.popAdListener(id);
        if (listener != null) {
            listener.onComplete(event, id);
        }
    }

    // sdk_event name common event
    private void commonSdkEvent(String type) {
        // Logged as an inner event under the common event name, with the type passed as the value
        // through Json.oneString.
        realLogEvent(mActivity.getString(R.string.sdk_event_name_common),
                null, Json.oneString("type", type), AnalyticsManager.LOG_INNER);
    }

    // sdk_event name error code event
    private void codeSdkEvent(int event) {
        // The int code is sent as a string value under the code event name, so 3 becomes "3".
        realLogEvent(mActivity.getString(R.string.sdk_event_name_code),
                null, Json.oneString("code", String.valueOf(event)), AnalyticsManager.LOG_INNER);
    }

    // sdk_event name ad show callback event
    private void adSdkEvent(String type, String mediation, int code) {
        // Builds type, mediation and code, with code as a string; a put failure is only printed,
        // and the event is still logged with the keys already set.
        JSONObject value = new JSONObject();
        try {
            value.put("type", type);
            value.put("mediation", mediation);
            value.put("code", String.valueOf(code));
        } catch (Exception e) {
            e.printStackTrace();
        }
        realLogEvent(mActivity.getString(R.string.sdk_event_name_ad),
                null, value.toString(), AnalyticsManager.LOG_INNER);
    }

    // sdk_event name popup callback event
    private void popupSdkEvent(String type, String state) {
        // For example ("tos", "show") gives {"type":"tos","state":"show"} under the popup event
        // name.
        JSONObject value = new JSONObject();
        try {
            value.put("type", type);
            value.put("state", state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        realLogEvent(mActivity.getString(R.string.sdk_event_name_popup),
                null, value.toString(), AnalyticsManager.LOG_INNER);
    }

    // sdk_event name notification event
    private void notificationSdkEvent(String id, String type) {
        // A null or empty id is logged as "na".
        if (TextUtils.isEmpty(id)) {
            id = "na";
        }
        JSONObject value = new JSONObject();
        try {
            value.put("notification", id);
            value.put("status", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String eventName = mActivity.getString(R.string.sdk_event_name_notify);
        // Posted 5 ms later on the main handler, so the log runs on the main thread whatever
        // thread called.
        Util.getMainHandler().postDelayed(() -> realLogEvent(
                eventName, null, value.toString(), AnalyticsManager.LOG_INNER), 5);
    }

    // Static, so any caller gets the union user id when a login has stored one, otherwise the
    // device id.
    public static String getCpUuid() {
        // is unionInfo null use device id as cp uid
        return mUserInfo != null ? mUserInfo.getId() : DEVICE_ID;
    }

    // The upgrade error hook is registered before the check starts, so check failures become code
    // events.
    @SuppressWarnings("unused")
    public void checkVersion(CommonCompleteListener listener) {
        commonSdkEvent("check_version_start");

        Upgrade.registerUpgradeEvent(error -> codeSdkEvent(error));
        // The first runnable completes listener with 0 on the UI thread; the second logs
        // check_version_update and opens this app's store page without calling listener, so
        // anything waiting on listener, such as the login in startLogin, does not run on that
        // path.
        Upgrade.checkVersionInThread(mActivity, PACKAGE_NAME, () -> mActivity.runOnUiThread(() -> {
            if (listener != null) {
                listener.onComplete(0, null);
            }
        }), () -> {
            commonSdkEvent("check_version_update");
            mActivity.runOnUiThread(() -> openMarket(PACKAGE_NAME));
        });
    }

    // Builds a new GPLoginManager on each call; the host must forward onActivityResult for
    // GPLoginManager.REQUEST_CODE, since that is where the raw user is read and convertUnionUser
    // is called on this manager.
    @SuppressWarnings("unused")
    public void userLogin(LoginCompleteListener listener) {
        commonSdkEvent("login_start");
        mGPLoginManager = new GPLoginManager(mActivity, "", (error, message, unionInfo) -> {
            // The callback reads unionInfo.getId() with no null check, so it relies on a non-null
            // user; it stores the user statically and starts the policy check before answering the
            // listener.
            mUserInfo = unionInfo;
            unionPolicy(unionInfo.getId());
            if (listener != null) {
                listener.onComplete(error, unionInfo.getId(), unionInfo.getName(), unionInfo.getAvatar());
            }
            commonSdkEvent("login_callback");
        });
        // Progress hook: a positive error becomes a code event, otherwise a non-empty event name
        // becomes a common event, and anything else is ignored.
        mGPLoginManager.registerLoginManagerEvent((eventName, error) -> {
            if (error > 0) {
                codeSdkEvent(error);
            } else if (!TextUtils.isEmpty(eventName)) {
                commonSdkEvent(eventName);
            }
        });
        mGPLoginManager.startLogin();
    }

    // guest login use deviceId
    @SuppressWarnings("unused")
    public void guestLogin(LoginCompleteListener listener) {
        // No sign-in screen: a user built from DEVICE_ID and LOGIN_GUEST goes straight to
        // convertUnionUser, and the listener always gets 0 whatever error the callback carries.
        UserData deviceUser = new UserData(DEVICE_ID, DEVICE_ID, "", LOGIN_GUEST);
        mGPLoginManager = new GPLoginManager(mActivity, "", (error, message, unionInfo) -> {
            mUserInfo = unionInfo;
            unionPolicy(unionInfo.getId());
            if (listener != null) {
                listener.onComplete(0, unionInfo.getId(), unionInfo.getName(), unionInfo.getAvatar());
            }
        });
        mGPLoginManager.convertUnionUser(deviceUser);
    }

    @SuppressWarnings("unused")
    public void startLogin(LoginCompleteListener listener) {
        // With the upgrade check disabled, login starts at once; otherwise login starts only from
        // checkVersion's completion callback.
        if (Util.DISABLE_UPGRADE_CHECK) {
            commonSdkEvent("check_version_skip");
            userLogin(listener);
        } else {
            checkVersion((event, message) -> userLogin(listener));
        }
    }

    @SuppressWarnings("unused")
    public void facebookLogin(LoginCompleteListener listener) {
        // fb login api
        FBLoginManager.getInstance(mActivity).login((error, userData) -> {
            // A missing user is replaced by the empty user with error -1, so the listener never
            // has to handle null fields.
            if (userData == null) {
                userData = UserData.emptyUser();
                error = -1;
            }
            if (listener != null) {
                listener.onComplete(error, userData.getId(), userData.getName(), userData.getAvatar());
            }
        });
    }

    @SuppressWarnings("unused")
    public void facebookLogout(CommonCallback callback) {
        FBLoginManager.getInstance(mActivity).logout(callback);
    }

    @SuppressWarnings("unused")
    public void getFacebookFriends(CommonCompleteListener listener) {
        // Signs in first, then fetches friends only when a non-empty id came back; listener is
        // called without a null check, so callers must pass one. Success gives 0 with uid, name,
        // avatar and friends, and failure gives the login error with null.
        FBLoginManager.getInstance(mActivity).login((error, userData) -> {
            if (userData != null) {
                String uid = userData.getId();
                if (!TextUtils.isEmpty(uid)) {
                    FBLoginManager.getInstance(mActivity).friendsApi(friendIds -> {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("uid", uid);
                            result.put("name", userData.getName());
                            result.put("avatar", userData.getAvatar());
                            result.put("friends", friendIds);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onComplete(0, result);
                    });
                    // Returning here keeps the failure callback below from also firing.
                    return;
                }
            }
            listener.onComplete(error, null);
        });
    }

    // True when no AdMobManager was built or the activity is no longer live; callers then answer
    // -2 through adCallback.
    private boolean adMobManagerNotInit() {
        return mAdMobManager == null || !Util.isLive(mActivity);
    }

    @SuppressWarnings("unused")
    public void getInterstitialAdAsync(AdCompleteListener listener, String adId) {
        // Load calls register the listener under a new id from ListenerData and pass that id to
        // the manager, so the result comes back under it and not under adId.
        String id = ListenerData.addAdListener(listener);
        if (adMobManagerNotInit()) {
            adCallback(-2, id);
            return;
        }
        // The manager is called on the UI thread.
        mActivity.runOnUiThread(() -> mAdMobManager.loadInterstitialAd(id, adId));
    }

    @SuppressWarnings("unused")
    public void showInterstitialAdAsync(AdCompleteListener listener, String adId) {
        // Show, hide and close calls register the listener under adId itself, so the manager's
        // callbacks for them arrive keyed by adId.
        ListenerData.addAdListener(adId, listener);
        if (adMobManagerNotInit()) {
            adCallback(-2, adId);
            return;
        }
        mActivity.runOnUiThread(() -> mAdMobManager.showInterstitialAd(adId));
    }

    @SuppressWarnings("unused")
    public void getRewardedVideoAsync(AdCompleteListener listener, String adId) {
        String id = ListenerData.addAdListener(listener);
        if (adMobManagerNotInit()) {
            adCallback(-2, id);
            return;
        }
        mActivity.runOnUiThread(() -> mAdMobManager.loadRewardedVideoAd(id, adId));
    }

    @SuppressWarnings("unused")
    public void showRewardedVideoAsync(AdCompleteListener listener, String adId) {
        ListenerData.addAdListener(adId, listener);
        if (adMobManagerNotInit()) {
            adCallback(-2, adId);
            return;
        }
        mActivity.runOnUiThread(() -> mAdMobManager.showRewardedVideoAd(adId));
    }

    @SuppressWarnings("unused")
    public void getBannerAsync(AdCompleteListener listener, String adId) {
        String id = ListenerData.addAdListener(listener);
        if (adMobManagerNotInit()) {
            adCallback(-2, id);
            return;
        }
        mActivity.runOnUiThread(() -> mAdMobManager.loadBannerAd(id, adId));
    }

    @SuppressWarnings("unused")
    public void showBannerAsync(AdCompleteListener listener, String adId, String position) {
        ListenerData.addAdListener(adId, listener);
        if (adMobManagerNotInit()) {
            adCallback(-2, adId);
            return;
        }
        mActivity.runOnUiThread(() -> mAdMobManager.showBannerAd(adId, position));
    }

    @SuppressWarnings("unused")
    public void hideBannerAsync(AdCompleteListener listener, String adId) {
        ListenerData.addAdListener(adId, listener);
        if (adMobManagerNotInit()) {
            adCallback(-2, adId);
            return;
        }
        mActivity.runOnUiThread(() -> mAdMobManager.hideBannerAd(adId));
    }

    @SuppressWarnings("unused")
    public void closeBannerAsync(AdCompleteListener listener, String adId) {
        ListenerData.addAdListener(adId, listener);
        if (adMobManagerNotInit()) {
            adCallback(-2, adId);
            return;
        }
        mActivity.runOnUiThread(() -> mAdMobManager.closeBannerAd(adId));
    }

    // This group and the ones below forward to the AdMobExtManager singleton; only the show, hide
    // and close calls are moved to the UI thread.
    @SuppressWarnings("unused")
    public void initItAd(String adId) {
        AdMobExtManager.getInstance().initInterstitialAd(mActivity, adId);
    }

    @SuppressWarnings("unused")
    public int getItAd() {
        return AdMobExtManager.getInstance().getInterstitialAd();
    }

    @SuppressWarnings("unused")
    public void getItAdAsync(OnAdNumCompleteListener listener) {
        AdMobExtManager.getInstance().getInterstitialAdAsync(listener);
    }

    @SuppressWarnings("unused")
    public void showItAdAsync(OnAdCompleteListener listener) {
        mActivity.runOnUiThread(() ->
                AdMobExtManager.getInstance().showInterstitialAdAsync(mActivity, listener)
        );
    }

    @SuppressWarnings("unused")
    public void initRwAd(String adId) {
        AdMobExtManager.getInstance().initRewardedAd(mActivity, adId);
    }

    @SuppressWarnings("unused")
    public int getRwAd() {
        return AdMobExtManager.getInstance().getRewardedAd();
    }

    @SuppressWarnings("unused")
    public void getRwAdAsync(OnAdNumCompleteListener listener) {
        AdMobExtManager.getInstance().getRewardedAdAsync(listener);
    }

    @SuppressWarnings("unused")
    public void showRwAdAsync(OnAdCompleteListener listener) {
        mActivity.runOnUiThread(() ->
                AdMobExtManager.getInstance().showRewardedAdAsync(mActivity, listener)
        );
    }

    @SuppressWarnings("unused")
    public void initBnAd(String adId) {
        AdMobExtManager.getInstance().initBannerAd(mActivity, adId);
    }

    @SuppressWarnings("unused")
    public int getBnAd() {
        return AdMobExtManager.getInstance().getBannerAd();
    }

    @SuppressWarnings("unused")
    public void getBnAdAsync(OnAdNumCompleteListener listener) {
        AdMobExtManager.getInstance().getBannerAdAsync(listener);
    }

    @SuppressWarnings("unused")
    public void showBnAdAsync(final String position, OnAdCompleteListener listener) {
        mActivity.runOnUiThread(() ->
                AdMobExtManager.getInstance().showBannerAdAsync(mActivity, position, listener)
        );
    }

    @SuppressWarnings("unused")
    public void hideBnAdAsync(OnAdCompleteListener listener) {
        mActivity.runOnUiThread(() ->
                AdMobExtManager.getInstance().hideBannerAdAsync(listener)
        );
    }

    @SuppressWarnings("unused")
    public void closeBnAdAsync(OnAdCompleteListener listener) {
        mActivity.runOnUiThread(() ->
                AdMobExtManager.getInstance().closeBannerAdAsync(listener)
        );
    }

    // Every internal and host event passes through here; it does nothing while mAnalyticsManager
    // is null.
    private void realLogEvent(String name,
                              @Nullable String label, @Nullable String value,
                              int type) {
        if (mAnalyticsManager != null) {
            mAnalyticsManager.logEvent(name, label, value, type);
        }
    }

    // Logged as a custom event; eventNameHandler then starts the crossing video when the name
    // matches crossing_handler_event.
    @SuppressWarnings("unused")
    public void logEvent(String name, @Nullable String label, @Nullable String value) {
        realLogEvent(name, label, value, AnalyticsManager.LOG_CUSTOM);
        // handler event
        eventNameHandler(name);
    }

    @SuppressWarnings("unused")
    public void setUserProperty(String name, @Nullable String label) {
        if (mAnalyticsManager != null) {
            mAnalyticsManager.setUserProperty(name, label);
        }
    }

    @SuppressWarnings("unused")
    public void loadTestSuite(String testDeviceId) {
        AdMobExtManager.loadTestSuite(mActivity, testDeviceId);
    }

    // Three cases: ready answers 0 at once; not ready and isInit restarts the connection;
    // otherwise it only logs. Only the first call builds the BillingManager, so the purchase
    // methods answer -1 until onReady has been called.
    @SuppressWarnings("unused")
    public void onReady(CommonCompleteListener listener) {
        if (mBillingManager != null) {
            if (mBillingManager.isReady()) {
                if (listener != null) {
                    listener.onComplete(0, null);
                }
            } else {
                if (mBillingManager.isInit()) {
                    mBillingManager.startConnection();
                } else {
                    Util.log("billing connecting, ignore!");
                }
            }
            return;
        }

        // The setup callback captures the listener of this first call only; a reconnect started by
        // a later call reports to that first listener, not to the later one.
        mBillingManager = new BillingManager(mActivity) {
            @Override
            void onBillingSetupFinished(int responseCode) {
                Util.log("onBillingSetupFinished " + responseCode);
                if (listener != null) {
                    listener.onComplete(responseCode, null);
                }
            }
        };
    }

    // Answers -1 with null before onReady; on success each product becomes one JSON item with id,
    // title, description, icon, numeric price and currency code and symbol.
    @SuppressWarnings("unused")
    public void getCatalogAsync(CommonListCompleteListener listener, String productIds) {
        if (mBillingManager == null) {
            if (listener != null) {
                listener.onComplete(-1, null);
            }
            return;
        }
        // Split on commas without trimming, so "a,b" asks for a and b but "a, b" asks for a and "
        // b".
        List<String> skuList = new ArrayList<>(Arrays.asList(productIds.split(",")));
        mBillingManager.getSkuDetailsAsync(skuList, BillingClient.SkuType.INAPP, (billingResult, skuDetailsList) -> {
            JSONArray arr = new JSONArray();
            int responseCode = billingResult.getResponseCode();
            // A failed query still answers the listener, with the billing code and an empty array.
            if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                try {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // Cached so purchaseAsync and onIabPurchaseFinished can skip a second
                        // lookup.
                        mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);

                        String price = skuDetails.getPrice();
                        if (TextUtils.isEmpty(price)) {
                            price = "0";
                        }
                        // the currency symbol is the price string without its number; the number
                        // comes from the micros, as the string's separators follow the locale
                        Pattern p = Pattern.compile("[\\d,.]");
                        Matcher m = p.matcher(price);
                        // For example "$1.99" leaves "$", and "1,99 €" leaves " €" with its space.
                        String currencySymbol = m.replaceAll("");
                        JSONObject item = new JSONObject();
                        item.put("productID", skuDetails.getSku());
                        item.put("title", skuDetails.getTitle());
                        item.put("description", skuDetails.getDescription());
                        item.put("imageURI", skuDetails.getIconUrl());
                        // Micros to units: 1990000 micros gives 1.99.
                        item.put("price", skuDetails.getPriceAmountMicros() / 1000000.0);
                        item.put("priceCurrencyCode", skuDetails.getPriceCurrencyCode());
                        item.put("priceCurrencySymbol", currencySymbol);
                        arr.put(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (listener != null) {
                listener.onComplete(responseCode, arr);
            }
        });
    }

    // Answers -1 before onReady or for a null id, and -3 when the product cannot be found.
    @SuppressWarnings("unused")
    public void purchaseAsync(CommonListCompleteListener listener, String productId) {
        if (mBillingManager == null || productId == null) {
            if (listener != null) {
                listener.onComplete(-1, null);
            }
            return;
        }
        // Details cached by getCatalogAsync or an earlier purchase let the flow start without a
        // query.
        SkuDetails skuDetails = mSkuDetailsMap.get(productId);
        if (skuDetails != null) {
            _doPurchaseFlow(listener, skuDetails);
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        mBillingManager.getSkuDetailsAsync(skuList, BillingClient.SkuType.INAPP, (billingResult, skuDetailsList) -> {
            Util.log("onSkuDetailsResponse code: " + billingResult.getDebugMessage());
            // Stays true when the query fails, so any failure is reported as -3 rather than as the
            // billing code.
            boolean notFound = true;
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                try {
                    for (SkuDetails skuDetail : skuDetailsList) {
                        Util.log("store skuId: " + skuDetail.getSku());
                        mSkuDetailsMap.put(skuDetail.getSku(), skuDetail);
                        if (skuDetail.getSku().equals(productId)) {
                            notFound = false;
                            _doPurchaseFlow(listener, skuDetail);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (notFound && listener != null) {
                listener.onComplete(-3, null);
            }
        });
    }

    // The product type is read before the flow starts, so onIabPurchaseFinished can query the same
    // type if its cache lookup misses.
    private void _doPurchaseFlow(CommonListCompleteListener listener, SkuDetails skuDetails) {
        String type = skuDetails.getType();
        mBillingManager.initiatePurchaseFlow(skuDetails, (responseCode, purchases) -> {
            JSONArray items = new JSONArray();
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                try {
                    for (Purchase purchase : purchases) {
                        // Only completed purchases are reported; pending ones are skipped.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }
                        JSONObject item = new JSONObject();
                        item.put("productID", purchase.getSkus().get(0));
                        long purchaseTime = purchase.getPurchaseTime();
                        if (purchaseTime > 0) {
                            // Milliseconds to seconds, so 1650000000123 becomes 1650000000; 0 or a
                            // negative value is kept as is.
                            purchaseTime = purchaseTime / 1000;
                        }
                        item.put("purchaseTime", purchaseTime);
                        item.put("purchaseToken", purchase.getPurchaseToken());
                        // The signature, the billSP separator, then the original JSON in Base64
                        // without line breaks.
                        item.put("signedRequest", purchase.getSignature() + billSP + Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP));
                        item.put("paymentID", purchase.getOrderId());
                        item.put("isConsumed", false);
                        item.put("developerPayload", "");
                        // After the item is added, the unnumbered line below schedules
                        // onIabPurchaseFinished 800 ms later for each completed purchase, so
                        // analytics and the payment-finish listener run after this listener has
                        // been answered.
                        items.put(item);

                        // mark cp developer log
                        Util.getMainHandler().postDelayed(() -> onIabPurchaseFinished(type, purchase), 800);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (listener != null) {
                listener.onComplete(responseCode, items);
            }
        });
    }

    // Uses only the first product id of the purchase; cached details are used directly, otherwise
    // a query of the given type looks them up.
    private void onIabPurchaseFinished(final String type, final Purchase purchase) {
        if (purchase == null) {
            return;
        }
        String skuId = purchase.getSkus().get(0);
        SkuDetails skuDetails = mSkuDetailsMap.get(skuId);
        if (skuDetails != null) {
            _onIabPurchaseFinished(skuDetails, purchase);
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        // If the query fails or returns no match, nothing is logged and the payment-finish
        // listener is not called.
        mBillingManager.getSkuDetailsAsync(skuList, type, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                try {
                    for (SkuDetails skuDetail : skuDetailsList) {
                        mSkuDetailsMap.put(skuDetail.getSku(), skuDetail);
                        if (skuDetail.getSku().equals(purchase.getSkus().get(0))) {
                            _onIabPurchaseFinished(skuDetail, purchase);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Returns before logging and before the payment-finish listener when there is no analytics
    // manager.
    private void _onIabPurchaseFinished(final SkuDetails skuDetails, final Purchase purchase) {
        if (mAnalyticsManager == null) {
            return;
        }
        mAnalyticsManager.logPurchase(skuDetails, purchase);

        if (mOnPaymentFinishListener != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("Store", "GooglePlay");
                params.put("TransactionID", purchase.getOrderId());
                params.put("CurrencyCode", skuDetails.getPriceCurrencyCode());
                // Micros divided by 100 and cut to int, so 1990000 micros gives 19900.
                params.put("Price", (int) (skuDetails.getPriceAmountMicros() / 100));
                params.put("OriginalJson", purchase.getOriginalJson());
                params.put("Signature", purchase.getSignature());
                params.put("PurchaseToken", purchase.getPurchaseToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mOnPaymentFinishListener.onComplete(0, params);
        }
    }

    // Answers -1 before onReady; otherwise each completed purchase becomes one item shaped as in
    // the purchase flow.
    @SuppressWarnings("unused")
    public void getPurchasesAsync(CommonListCompleteListener listener) {
        if (mBillingManager == null) {
            if (listener != null) {
                listener.onComplete(-1, null);
            }
            return;
        }
        mBillingManager.queryPurchaseAsync(BillingClient.SkuType.INAPP, (billingResult, purchaseList) -> {
            JSONArray arr = new JSONArray();
            try {
                // The response code is not checked first; when purchaseList is null the size call
                // throws inside the try, so the listener gets the billing code with an empty
                // array.
                Util.log("purchasesList count: " + purchaseList.size());
                for (Purchase purchase : purchaseList) {
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    item.put("productID", purchase.getSkus().get(0));
                    long purchaseTime = purchase.getPurchaseTime();
                    if (purchaseTime > 0) {
                        purchaseTime = purchaseTime / 1000;
                    }
                    item.put("purchaseTime", purchaseTime);
                    item.put("purchaseToken", purchase.getPurchaseToken());
                    item.put("signedRequest", purchase.getSignature() + billSP + Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP));
                    item.put("paymentID", purchase.getOrderId());
                    item.put("isConsumed", false);
                    // Unlike the purchase flow, developerPayload is taken from the purchase.
                    item.put("developerPayload", purchase.getDeveloperPayload());
                    arr.put(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onComplete(billingResult.getResponseCode(), arr);
            }
        });
    }

    // History records are not filtered by state, and paymentID is left empty for each of them.
    @SuppressWarnings("unused")
    public void getPurchasesHistoryAsync(CommonListCompleteListener listener) {
        if (mBillingManager == null) {
            if (listener != null) {
                listener.onComplete(-1, null);
            }
            return;
        }
        mBillingManager.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult, purchaseHistoryRecordList) -> {
            JSONArray arr = new JSONArray();
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                try {
                    Util.log("purchaseHistoryRecordList count: " + purchaseHistoryRecordList.size());
                    for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                        Util.log(purchase.getOriginalJson());
                        JSONObject item = new JSONObject();
                        item.put("productID", purchase.getSkus().get(0));
                        long purchaseTime = purchase.getPurchaseTime();
                        if (purchaseTime > 0) {
                            purchaseTime = purchaseTime / 1000;
                        }
                        item.put("purchaseTime", purchaseTime);
                        item.put("purchaseToken", purchase.getPurchaseToken());
                        item.put("signedRequest", purchase.getSignature() + billSP + Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP));
                        item.put("paymentID", "");
                        item.put("isConsumed", false);
                        item.put("developerPayload", purchase.getDeveloperPayload());
                        arr.put(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (listener != null) {
                listener.onComplete(responseCode, arr);
            }
        });
    }

    // Answers -1 before onReady; otherwise the token handed back by the callback is echoed as
    // purchaseToken next to the billing code.
    @SuppressWarnings("unused")
    public void consumePurchaseAsync(CommonCompleteListener listener, String purchaseToken) {
        if (mBillingManager == null) {
            if (listener != null) {
                listener.onComplete(-1, null);
            }
            return;
        }
        mBillingManager.handlePurchase(purchaseToken, (billingResult, purchaseToken1) -> {
            JSONObject json = new JSONObject();
            try {
                json.put("purchaseToken", purchaseToken1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onComplete(billingResult.getResponseCode(), json);
            }
        });
    }

    // Called by both purchase paths through _onIabPurchaseFinished, with 0 and the store,
    // transaction, currency, price, JSON, signature and token fields.
    @SuppressWarnings("unused")
    public void onPaymentFinish(CommonCompleteListener listener) {
        mOnPaymentFinishListener = listener;
    }

    @SuppressWarnings("unused")
    public boolean payReady() {
        return PaymentManager.getInstance().payReady();
    }

    @SuppressWarnings("unused")
    public void payReadyAsync(CommonCompleteListener listener) {
        PaymentManager.getInstance().payReadyAsync(listener);
    }

    @SuppressWarnings("unused")
    public void productsAsync(String productIds, CommonListCompleteListener listener) {
        PaymentManager.getInstance().productsAsync(productIds, listener);
    }

    @SuppressWarnings("unused")
    public void apiProductsAsync(CommonListCompleteListener listener) {
        PaymentApi.productList(listener);
    }

    // Registers the success hook before each payment, so V2 purchases also reach analytics and the
    // onPaymentFinish listener through _onIabPurchaseFinished.
    @SuppressWarnings("unused")
    public void paymentAsync(String productId, CommonCompleteListener listener) {
        PaymentManager.getInstance().onPaymentSuccess((skuDetails, purchase) -> _onIabPurchaseFinished(skuDetails, purchase));
        PaymentManager.getInstance().paymentAsync(mActivity, productId, listener);
    }

    @SuppressWarnings("unused")
    public void getPurchaseAsync(CommonListCompleteListener listener) {
        PaymentManager.getInstance().getPurchaseAsync(listener);
    }

    @SuppressWarnings("unused")
    public void apiPurchaseAsync(CommonListCompleteListener listener) {
        PaymentApi.orderCheck(listener);
    }

    @SuppressWarnings("unused")
    public void consumeAsync(String purchaseToken, CommonCompleteListener listener) {
        PaymentManager.getInstance().consumeAsync(purchaseToken, listener);
    }

    @SuppressWarnings("unused")
    public void clipboardText(String content) {
        clipboardText(mActivity, content);
    }

    // Static and run on the UI thread; empty content only shows the copy_empty toast, and a
    // missing ClipboardManager shows copy_fail.
    public static void clipboardText(Activity activity, String content) {
        activity.runOnUiThread(() -> {
            if (TextUtils.isEmpty(content)) {
                Util.toast(activity, activity.getString(R.string.copy_empty));
                return;
            }
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData clipData = ClipData.newPlainText("text", content);
                // 将ClipData内容放到系统剪贴板里。
                try {
                    cm.setPrimaryClip(clipData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Util.toast(activity, content + "\n" + activity.getString(R.string.copy_success));
            } else {
                Util.toast(activity, activity.getString(R.string.copy_fail));
            }
        });
    }

    @SuppressWarnings("unused")
    public void sendMailTo(String mailId, String subject) {
        sendMailTo(mActivity, mailId, subject);
    }

    // An empty mailId only shows a toast; an empty subject is replaced by a default built from
    // PACKAGE_NAME.
    @SuppressWarnings("unused")
    public static void sendMailTo(Activity activity, String mailId, String subject) {
        if (TextUtils.isEmpty(mailId)) {
            Util.toast(activity, activity.getString(R.string.mail_empty));
            return;
        }
        if (TextUtils.isEmpty(subject)) {
            // For example, package a.b gives the subject "a.b Feedback!".
            subject = PACKAGE_NAME + " Feedback!";
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + mailId));
        intent.putExtra(Intent.EXTRA_EMAIL, mailId);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Checking for a handler first avoids ActivityNotFoundException when no mail app is
        // installed.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Util.toast(activity, activity.getString(R.string.mail_error));
        }
    }

    // Three link paths: the Share SDK short link when Share.isSingularShare allows it, a short URI
    // when the firebase_short_uri_prefix resource is set, otherwise the long share URL. Content,
    // when non-empty, goes before the link on its own line.
    @SuppressWarnings("unused")
    public void share(String image, String content, String link) {
        if (Share.isSingularShare(mActivity)) {
            Share.getSdkShortLink(mActivity, link, (error, shareLink) -> {
                String finalContent = Share.mergeTextLink(content, shareLink);
                Share.shareBase64(mActivity, image, finalContent);
            });
            return;
        }
        String googleShareUrl = Share.getGoogleShareUri(link, mActivity.getString(R.string.app_name),
                mActivity.getApplication().getPackageName());
        String shortUriPrefix = mActivity.getString(R.string.firebase_short_uri_prefix);
        if (!TextUtils.isEmpty(shortUriPrefix)) {
            ShortUri shortUri = new ShortUri(mActivity, shortUriPrefix, linkUri -> {
                String finalContent = (TextUtils.isEmpty(content) ? "" : content + "\n") + linkUri;
                Share.shareBase64(mActivity, image, finalContent);
            });
            shortUri.getShortUri(googleShareUrl);
            return;
        }
        String finalContent = (TextUtils.isEmpty(content) ? "" : content + "\n") + googleShareUrl;
        Share.shareBase64(mActivity, image, finalContent);
    }

    @SuppressWarnings("unused")
    public List<String> shareAppCheck(String target) {
        return Share.shareAppCheck(mActivity, target);
    }

    @SuppressWarnings("unused")
    public void shareApp(String text, String imageUrl, String link, String target) {
        Share.shareApp(mActivity, text, imageUrl, link, target);
    }

    // Static, so share data can be stored before any manager method asks for it.
    @SuppressWarnings("unused")
    public static void putShareData(String data) {
        sShareData = data;
        if (shareDataListener != null) {
            // call callback
            Util.getMainHandler().post(() -> {
                // Delivered on the main thread, then cleared so the listener fires only once.
                shareDataListener.onComplete(0, sShareData);
                shareDataListener = null;
            });
        }
    }

    // When data already exists the listener runs at once on the caller's thread; otherwise it
    // waits for putShareData or the timeout.
    @SuppressWarnings("unused")
    public void getShareDataAsync(CommonStringCompleteListener listener) {
        if (sShareData != null) {
            listener.onComplete(0, sShareData);
        } else {
            // callback data
            shareDataListener = listener;
            // 1min timeout, which leaves share data that has come in the meantime alone
            Util.getMainHandler().postDelayed(() -> {
                // On timeout an empty string is stored and delivered, so later calls return "" at
                // once without waiting again.
                if (sShareData == null) putShareData("");
            }, 60 * 1000);
        }
    }

    // Never returns null: no data yet gives "".
    @SuppressWarnings("unused")
    public String getShareData() {
        return sShareData == null ? "" : sShareData;
    }

    // Tries the market scheme first, then the web store page, and shows open_market_error only
    // when neither resolves.
    @SuppressWarnings("unused")
    public void openMarket(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                mActivity.startActivity(intent);
            } else {
                Util.toast(mActivity, mActivity.getString(R.string.open_market_error));
            }
        }
    }

    // Empty URLs are ignored, and a URL with no handler is only logged.
    @SuppressWarnings("unused")
    public void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Util.log("No app opens " + url);
            }
        }
    }

    // The labels are passed negative first here, while feedback and support pass positive first;
    // the first action opens feedback and the second opens this app's store page.
    public void giveMarking(String reportEmail) {
        String dialogTitle = mActivity.getString(R.string.give_marking_title);
        String dialogMessage = mActivity.getString(R.string.give_marking_msg);
        String negativeText = mActivity.getString(R.string.give_marking_no);
        String positiveText = mActivity.getString(R.string.give_marking_yes);

        PPAlert.getInstance().simpleDialog(mActivity,
                dialogTitle, dialogMessage, negativeText, positiveText, false,
                () -> feedback(reportEmail),
                () -> openMarket(PACKAGE_NAME));
    }

    // The address comes from reportEmail or, when that is empty, from the give_marking_feed_email
    // resource.
    public void feedback(String reportEmail) {
        String dialogTitle = mActivity.getString(R.string.give_marking_feed_title);
        String adminEmail;
        if (TextUtils.isEmpty(reportEmail)) {
            adminEmail = mActivity.getString(R.string.give_marking_feed_email);
        } else {
            adminEmail = reportEmail;
        }
        String dialogMessage = mActivity.getString(R.string.give_marking_feed_msg);
        if (dialogMessage.contains(MAIL_TAG)) {
            dialogMessage = dialogMessage.replace(MAIL_TAG, adminEmail);
        }
        String positiveText = mActivity.getString(R.string.support_button_yes);
        if (TextUtils.isEmpty(adminEmail) || !adminEmail.contains("@")) {
            // When the address is empty or has no '@', DIALOG_BUTTON_NONE is passed as the positive
            // label instead of the support text.
            positiveText = Constants.DIALOG_BUTTON_NONE;
        }
        String negativeText = mActivity.getString(R.string.give_marking_feed_no);

        // The first action opens the support page; the second copies the address when it is
        // non-empty.
        PPAlert.getInstance().simpleDialog(mActivity,
                dialogTitle, dialogMessage, positiveText, negativeText, false,
                () -> supportPageNew(),
                () -> {
                    if (!TextUtils.isEmpty(adminEmail)) {
                        clipboardText(adminEmail);
                    }
                });
    }

    // Same flow as feedback, with the support texts and address, no DIALOG_BUTTON_NONE swap, and
    // true for the flag passed to simpleDialog.
    public void support(String reportEmail) {
        String dialogTitle = mActivity.getString(R.string.support_title);
        String adminEmail;
        if (TextUtils.isEmpty(reportEmail)) {
            adminEmail = mActivity.getString(R.string.support_email);
        } else {
            adminEmail = reportEmail;
        }
        String dialogMessage = mActivity.getString(R.string.support_msg);
        if (dialogMessage.contains(MAIL_TAG)) {
            dialogMessage = dialogMessage.replace(MAIL_TAG, adminEmail);
        }
        String positiveText = mActivity.getString(R.string.support_button_yes);
        String negativeText = mActivity.getString(R.string.support_button_no);

        PPAlert.getInstance().simpleDialog(mActivity,
                dialogTitle, dialogMessage, positiveText, negativeText, true,
                () -> supportPageNew(),
                () -> {
                    if (!TextUtils.isEmpty(adminEmail)) {
                        clipboardText(adminEmail);
                    }
                });
    }

    // Empty uids are ignored; the uid is kept for acceptPolicy, and the request's answer decides
    // between showing the policy and starting the crossing video.
    @SuppressWarnings("unused")
    public void unionPolicy(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        this.policyUid = uid;
        RequestService.policy(mActivity, uid, GPLoginManager.LOGIN_TYPE, "", (state, body) -> {
            if (state) {
                // These defaults send any parse failure to the else branch, just like an answer
                // that says not to show the policy.
                int code = 1;
                int isShow = 0;
                try {
                    JSONObject respData = new JSONObject(body);
                    code = respData.getInt("code");
                    JSONObject data = respData.getJSONObject("data");
                    isShow = data.getInt("is_show");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (code == 0 && isShow > 0) {
                    mActivity.runOnUiThread(() -> {
                        acceptPolicyCall = true;
                        policy();
                        popupSdkEvent("tos", "show");
                    });
                } else {
                    // With no policy to show, the crossing video request starts 10,000 ms later; a
                    // failed request (state false) does neither.
                    Util.getMainHandler().postDelayed(this::crossingVideo, 10000);
                }
            }
        });
    }

    // Does nothing unless unionPolicy showed the dialog and set the flag; the flag is cleared
    // before the request so acceptance is sent once.
    @SuppressWarnings("unused")
    protected void acceptPolicy() {
        if (TextUtils.isEmpty(policyUid) || !acceptPolicyCall) {
            return;
        }
        acceptPolicyCall = false;
        RequestService.policy(mActivity, policyUid, GPLoginManager.LOGIN_TYPE, "yes", null);
        popupSdkEvent("tos", "accepted");
    }

    // Declining calls Util.finishAndQuit; accepting calls acceptPolicy, which sends nothing when
    // the dialog was opened directly rather than by unionPolicy.
    @SuppressWarnings("unused")
    public void policy() {
        String policyTitle = mActivity.getString(R.string.policy_title);
        String policyMessage = mActivity.getString(R.string.policy_message);
        String positiveText = mActivity.getString(R.string.policy_button_yes);
        String negativeText = mActivity.getString(R.string.policy_button_no);

        PPAlert.getInstance().simpleDialog(mActivity,
                policyTitle, policyMessage, positiveText, negativeText, false,
                () -> acceptPolicy(),
                () -> Util.finishAndQuit(mActivity));
    }

    // The config map is copied into a JSON object; a null config still answers 0 with an empty
    // object, and -1 with null comes only when mRemoteConfig is null.
    @SuppressWarnings("unused")
    public void remoteConfig(CommonCompleteListener listener) {
        if (mRemoteConfig != null) {
            mRemoteConfig.getConfig(config -> {
                JSONObject data = new JSONObject();
                if (config != null) {
                    try {
                        for (Map.Entry<String, String> entry : config.entrySet()) {
                            data.put(entry.getKey(), entry.getValue());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (listener != null) {
                    listener.onComplete(0, data);
                }
            });
        } else if (listener != null) {
            listener.onComplete(-1, null);
        }
    }

    // The CrossingVideo is built once and reused; its show callback logs only state 1, and each
    // click logs an xpromo click after opening the target.
    public void crossingVideo() {
        if (mCrossingVideo == null) {
            mCrossingVideo = new CrossingVideo(mActivity) {
                @Override
                public void onShowListener(int state) {
                    if (state == 1) {
                        SeldaLiaManager.this.popupSdkEvent("xpromo", "show");
                    }
                }

                @Override
                public void onClickListener(String packageName, String redirectUrl) {
                    // A redirect URL wins over the package name; the store page is opened only
                    // when there is no redirect.
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        // Any occurrence of the package_name_mark text in the redirect is replaced
                        // by this app's PACKAGE_NAME before the URL is opened.
                        String packageNameMark = SeldaLiaManager.this.mActivity.getString(R.string.package_name_mark);
                        if (redirectUrl.contains(packageNameMark)) {
                            redirectUrl = redirectUrl.replace(packageNameMark, SeldaLiaManager.PACKAGE_NAME);
                        }
                        SeldaLiaManager.this.openUrl(redirectUrl);
                    } else if (!TextUtils.isEmpty(packageName)) {
                        SeldaLiaManager.this.openMarket(packageName);
                    }
                    SeldaLiaManager.this.popupSdkEvent("xpromo", "click");
                }
            };
        }
        // No request is made while a video is already on screen.
        if (mCrossingVideo.isShow()) {
            Util.log("Crossing video is showing");
            return;
        }
        // Sends the underscore locale form from the instance getLocale.
        RequestService.crossing(mActivity, getLocale(), (state, body) -> {
            if (state) {
                List<CrossingData> list = CrossingData.parseApiData(body, PACKAGE_NAME);
                // The interval is checked after the response, and isShow is checked again because
                // a video may have started during the request.
                if (mCrossingVideo.inInterval(CrossingData.INTERVAL)) {
                    Util.log("Crossing video in interval");
                    return;
                }
                if (list.size() > 0 && !mCrossingVideo.isShow()) {
                    mCrossingVideo.loopShow(list.toArray(new CrossingData[0]));
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public void addLocalNotification(String id, String title, String msg, String seconds, CommonCompleteListener listener) {
        // seconds must be a decimal integer, or parseInt throws before any alarm is set.
        int delay = Integer.parseInt(seconds);
        // The activity's local class name is passed with the alarm; only state 0 logs the add
        // event, and listener is required non-null.
        AlarmTimer.setAlarmTimer(mActivity, delay, id, title, msg, mActivity.getLocalClassName(), (state, content) -> {
            if (state == 0) {
                notificationSdkEvent(id, Constants.NOTIFICATION_ADD);
            }
            listener.onComplete(state, content);
        });
    }

    @SuppressWarnings("unused")
    public void removeLocalNotification(String id, CommonCompleteListener listener) {
        // Only state 0 logs the remove event; listener is required non-null.
        AlarmTimer.cancelAlarmTimer(mActivity, id, (state, content) -> {
            if (state == 0) {
                notificationSdkEvent(id, Constants.NOTIFICATION_REMOVE);
            }
            listener.onComplete(state, content);
        });
    }

    // No notification event is logged for clearing.
    @SuppressWarnings("unused")
    public void clearLocalNotification(CommonCompleteListener listener) {
        AlarmTimer.clearAlarmTimer(mActivity, listener);
    }

    // With no stored user, the empty user is stored statically first, so getUnionUid and getCpUuid
    // then read its id. listener must be non-null.
    @SuppressWarnings("unused")
    public void emailBind(CommonCompleteListener listener) {
        if (mUserInfo == null) {
            mUserInfo = UserData.emptyUser();
        }
        EmailApi.userLogin(mActivity, mUserInfo, (state, respData) -> {
            int event = 0;
            if (state) {
                JSONObject appInfo = respData.optJSONObject("appInfo");
                int rewardStatus = 0;
                if (appInfo != null) {
                    mailInfo = appInfo;
                    rewardStatus = appInfo.optInt("rewardStatus", 0);
                }
                // On success the listener gets only the step built from rewardStatus, which is 0
                // when appInfo or its rewardStatus is absent, not the raw response.
                respData = Json.one("step", rewardStatus);
            } else {
                // Failure answers -1 with the raw response, which is also logged.
                event = -1;
                Util.log(respData.toString());
            }
            listener.onComplete(event, respData);
        });
    }

    // Answers -1 with a message until emailBind has stored mailInfo; otherwise opens EmailActivity
    // with mailInfo as a string extra and answers 0.
    @SuppressWarnings("unused")
    public void emailPage(CommonCompleteListener listener) {
        if (mailInfo == null) {
            if (listener != null) {
                JSONObject data = Json.messageJson("mail info is null, call email bind first.");
                Util.log(data.toString());
                listener.onComplete(-1, data);
            }
            return;
        }
        if (Util.isLandscape(mActivity)) {
            try {
                // Written into mailInfo itself, so the flag stays for later calls even after the
                // device returns to portrait.
                mailInfo.put("orientation_landscape", "yes");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(mActivity, EmailActivity.class);
        intent.putExtra("mail_info", mailInfo.toString());
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.slide_up_right, 0);
        if (listener != null) {
            listener.onComplete(0, null);
        }
    }

    // listener must be non-null; success gives 0 with null, and failure gives -1 with the raw
    // response.
    @SuppressWarnings("unused")
    public void emailFinished(CommonCompleteListener listener) {
        EmailApi.emailFinished(mActivity, (state, respData) -> {
            int event = 0;
            if (!state) {
                event = -1;
                Util.log(respData.toString());
            }
            listener.onComplete(event, state ? null : respData);
        });
    }

    @SuppressWarnings("unused")
    public void vibrate(String duration) {
        // Null, empty or "0" gives 150 ms; non-numeric text throws from parseInt.
        int ms = TextUtils.isEmpty(duration) ? 0 : Integer.parseInt(duration);
        if (ms == 0) {
            ms = 150;
        }
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // From API 26 a one-shot effect with amplitude 10 on the 1 to 255 scale is used; older
        // devices take the plain duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(ms, 10));
        } else {
            vibrator.vibrate(ms);
        }
    }

    @SuppressWarnings("unused")
    public void setLang(String langCode) {
        // Codes outside the four supported ones, for example "fr", become LANG_CODE_SYSTEM; null
        // skips the dialog entirely.
        if (langCode != null) {
            // only supported codes are kept, any other code resets to default
            switch (langCode) {
                case Constants.LANG_CODE_EN:
                case Constants.LANG_CODE_HANS:
                case Constants.LANG_CODE_HANT:
                case Constants.LANG_CODE_JA:
                    break;
                default:
                    langCode = Constants.LANG_CODE_SYSTEM;
                    break;
            }
        }
        if (langCode != null) {
            String dialogTitle = mActivity.getString(R.string.set_lang_title);
            String dialogMessage = mActivity.getString(R.string.set_lang_message);
            String positiveText = mActivity.getString(R.string.set_lang_yes);
            String negativeText = mActivity.getString(R.string.set_lang_no);
            String finalLangCode = langCode;

            PPAlert.getInstance().simpleDialog(mActivity,
                    dialogTitle, dialogMessage, positiveText, negativeText, false,
                    () -> {
                        // The code is saved only when this action runs; the other action is null,
                        // so the dialog's other choice changes nothing.
                        Store.sp(mActivity).edit().putString(LangUtils.LANG_KEY, finalLangCode).apply();
                        Util.toast(mActivity, mActivity.getString(R.string.set_lang_toast));
                    }, null);
        }
    }

    // Opens the support screen with no extras; supportPageNew below passes the app name and
    // metadata.
    @SuppressWarnings("unused")
    public void supportPage() {
        Intent intent = new Intent(mActivity, SupportActivity.class);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.slide_up_right, 0);
    }

    @SuppressWarnings("unused")
    public void supportPageNew() {
        // Uses the app name and getCpUuid, so an unsigned user is identified by the device id.
        supportPageNew(Util.getAppName(mActivity), getCpUuid());
    }

    // Both extras are URL-encoded as UTF-8, and the metadata holds userId, platform and version as
    // JSON.
    @SuppressWarnings("unused")
    public void supportPageNew(String name, String userId) {
        Intent intent = new Intent(mActivity, SupportActivity.class);
        JSONObject data = new JSONObject();
        String encodeData = "";
        try {
            // The name is encoded before the JSON is built, so a failure from here on leaves
            // encodeData empty.
            name = URLEncoder.encode(name, "UTF-8");
            data.put("userId", userId);
            data.put("platform", Util.PLATFORM);
            data.put("version", VERSION_NAME);
            encodeData = URLEncoder.encode(data.toString(), "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("name", name);
        intent.putExtra("metadata", encodeData);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.slide_up_right, 0);
    }

    @SuppressWarnings("unused")
    public String getDeviceId() {
        return DEVICE_ID;
    }

    // Static; for example the locale en_US gives "us".
    @SuppressWarnings("unused")
    public static String countryCode(Context context) {
        return Util.getLocale(context).getCountry().toLowerCase();
    }

    // Returns null when the activity is no longer live, otherwise the same value as countryCode.
    @SuppressWarnings("unused")
    public String getCountryCode() {
        if (!Util.isLive(mActivity)) {
            return null;
        }
        return countryCode(mActivity);
    }

    // Keeps the underscore form such as en_US; crossingVideo sends this form, while the static
    // getLocale below returns en-US.
    @SuppressWarnings("unused")
    public String getLocale() {
        return Util.getLocale(mActivity).toString();
    }

    // Only underscores change, so en_US becomes en-US; an empty locale string is returned
    // unchanged.
    public static String getLocale(Context context) {
        String locale = Util.getLocale(context).toString();
        if (!TextUtils.isEmpty(locale)) {
            locale = locale.replace("_", "-");
        }
        return locale;
    }

    @SuppressWarnings("unused")
    public String getLanguageCode() {
        return Util.getLangCode(mActivity);
    }

    @SuppressWarnings("unused")
    public String getVersion() {
        return VERSION_NAME;
    }

    @SuppressWarnings("unused")
    public String getVersionCode() {
        return VERSION_CODE;
    }

    // Returns the raw sign-in user from onActivityResult, while getUnionUid returns the converted
    // union user; both give "" when unset.
    @SuppressWarnings("unused")
    public String getUid() {
        return mRawUserInfo == null ? "" : mRawUserInfo.getId();
    }

    @SuppressWarnings("unused")
    public String getUnionUid() {
        return mUserInfo == null ? "" : mUserInfo.getId();
    }

    // Resumes both ad paths and the crossing video, then checks the current intent for a
    // notification click before the alert helper resumes.
    public void onResume() {
        IS_RESUME = true;
        if (mAdMobManager != null) {
            mAdMobManager.onResume();
        }
        if (mCrossingVideo != null) {
            mCrossingVideo.onResume();
        }
        intentData();
        AdMobExtManager.getInstance().onResume();
        PPAlert.getInstance().onResume();
        Util.log("onResume");
    }

    // Mirrors onResume for the ad paths, crossing video and alert helper; the intent is not
    // checked here.
    public void onPause() {
        IS_RESUME = false;
        if (mAdMobManager != null) {
            mAdMobManager.onPause();
        }
        if (mCrossingVideo != null) {
            mCrossingVideo.onPause();
        }
        AdMobExtManager.getInstance().onPause();
        PPAlert.getInstance().onPause();
        Util.log("onPause");
    }

    public void onBackPressed() {
        if (mAdMobManager != null) {
            mAdMobManager.onBackPressed();
        }
        AdMobExtManager.getInstance().onBackPressed();

        Util.log("onBackPressed");
    }

    // The receiver is unregistered before the ad managers and payment are destroyed; the crossing
    // video gets no destroy call here.
    public void onDestroy() {
        IS_RESUME = false;
        if (mAlarmReceiver != null) {
            mActivity.unregisterReceiver(mAlarmReceiver);
            mAlarmReceiver = null;
        }
        if (mAdMobManager != null) {
            mAdMobManager.onDestroy();
        }
        AdMobExtManager.onDestroy();

        if (PaymentManager.hasInstance()) {
            PaymentManager.getInstance().onDestroy();
        }
        Util.log("onDestroy");
    }

    // A sign-in result for GPLoginManager.REQUEST_CODE is stored as the raw user and converted,
    // which ends there; every other result goes to the FBLoginManager.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GPLoginManager.REQUEST_CODE && mGPLoginManager != null) {
            mRawUserInfo = mGPLoginManager.handleActivityResult(requestCode, resultCode, data);
            mGPLoginManager.convertUnionUser(mRawUserInfo);
            return;
        }
        FBLoginManager.getInstance(mActivity).onActivityResult(requestCode, resultCode, data);
    }

    // Passes the intent to analytics, then stores it so the next onResume's intentData reads its
    // extras.
    public void onNewIntent(Intent intent) {
        AnalyticsManager.onNewIntent(intent);
        mActivityIntent = intent;
    }

    // Only the name stored in crossing_handler_event triggers anything; empty names return at
    // once.
    public void eventNameHandler(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        if (eventName.equals(mActivity.getString(R.string.crossing_handler_event))) {
            crossingVideo();
        }
    }

    // Removing the extra after reading it means each notification click is logged once, even
    // across repeated onResume calls on the same intent.
    protected void intentData() {
        Intent intent = mActivityIntent;
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(Constants.NOTIFICATION_ID)) {
            String notificationId = intent.getStringExtra(Constants.NOTIFICATION_ID);
            intent.removeExtra(Constants.NOTIFICATION_ID);
            notificationSdkEvent(notificationId, Constants.NOTIFICATION_CLICK);
        }
    }

    // Only logs; all cleanup is done in onDestroy.
    @Override
    protected void finalize() {
        Util.log("SeldaLia Manager finalize!");
    }
}
