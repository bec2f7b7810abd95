/*
 * Routes login, ads, billing, local notifications, sharing, analytics, support pages and Activity
 * lifecycle events from the host to one SeldaLiaManager, which init builds from an Activity and
 * keeps in a static field that every other method reads. Most methods log their name and arguments
 * through Util.log, check that field, and hand the call on, often reordering arguments so the
 * listener comes first. The host must call init before anything else, must relay its Activity
 * callbacks (resume, pause, back, results, new intents, destroy) through the matching methods, and
 * should call onDestroy last, because it also clears pending main-handler work.
 */
package com.seldalia.nativesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

import com.seldalia.nativesdk.interfaces.AdCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonCallback;
import com.seldalia.nativesdk.interfaces.CommonCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonListCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonStringCompleteListener;
import com.seldalia.nativesdk.interfaces.LoginCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdNumCompleteListener;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.manager.SeldaLiaManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Static facade over a single SeldaLiaManager. Until init has run, every forwarding call is a
 * silent no-op and no listener or callback is ever invoked. Query methods return a fallback
 * instead: 0 for ad counts, false for payReady, null for most strings, "" for getShareData, and an
 * empty list for shareAppCheck.
 */
public class NativeManager {

    /**
     * The one manager shared by every method. It is null until init runs. A second init call
     * replaces it with a fresh instance, and onDestroy is not called on the previous one.
     */
    private static SeldaLiaManager sSeldaLiaManager;

    /**
     * Builds the manager bound to this Activity; only calls made after this point reach it. Later
     * calls keep using this Activity until init runs again.
     */
    public static void init(Activity activity) {
        sSeldaLiaManager = new SeldaLiaManager(activity);
        Util.log("SeldaLiaManager init");
    }

    /**
     * Needs no init. It adds FLAG_KEEP_SCREEN_ON to the window only when Util.isLive accepts the
     * activity; otherwise it does nothing, and no error is raised.
     */
    public static void keepScreenOn(Activity activity) {
        if (Util.isLive(activity)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void startLogin(LoginCompleteListener listener) {
        // Logging happens before the init check, so the log records the call even when it is then
        // dropped.
        Util.log("startLogin");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.startLogin(listener);
        }
    }

    public static void checkVersion(CommonCompleteListener listener) {
        Util.log("checkVersion");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.checkVersion(listener);
        }
    }

    public static void userLogin(LoginCompleteListener listener) {
        Util.log("userLogin");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.userLogin(listener);
        }
    }

    public static void guestLogin(LoginCompleteListener listener) {
        Util.log("guestLogin");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.guestLogin(listener);
        }
    }

    public static void facebookLogin(LoginCompleteListener listener) {
        Util.log("facebookLogin");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.facebookLogin(listener);
        }
    }

    /**
     * Unlike the other login paths, it reports through a CommonCallback rather than a listener.
     */
    public static void facebookLogout(CommonCallback callback) {
        Util.log("facebookLogout");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.facebookLogout(callback);
        }
    }

    public static void getFacebookFriends(CommonCompleteListener listener) {
        Util.log("getFacebookFriends");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getFacebookFriends(listener);
        }
    }

    /**
     * The only forwarder that also drops a null argument; the value stays a string here, and any
     * parsing into a number happens in the manager.
     */
    public static void setAdNumMax(String adNumMax) {
        Util.log("setAdNumMax: " + adNumMax);
        if (sSeldaLiaManager != null && adNumMax != null) {
            sSeldaLiaManager.setAdNumMax(adNumMax);
        }
    }

    /**
     * The caller gives adId first, but the manager takes the listener first. The same swap applies
     * to every AdCompleteListener method down to closeBannerAsync.
     */
    public static void getInterstitialAdAsync(String adId, AdCompleteListener listener) {
        Util.log("getInterstitialAdAsync " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getInterstitialAdAsync(listener, adId);
        }
    }

    public static void showInterstitialAdAsync(String adId, AdCompleteListener listener) {
        Util.log("showInterstitialAdAsync " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.showInterstitialAdAsync(listener, adId);
        }
    }

    public static void getRewardedVideoAsync(String adId, AdCompleteListener listener) {
        Util.log("getRewardedVideoAsync " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getRewardedVideoAsync(listener, adId);
        }
    }

    public static void showRewardedVideoAsync(String adId, AdCompleteListener listener) {
        Util.log("showRewardedVideoAsync " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.showRewardedVideoAsync(listener, adId);
        }
    }

    public static void getBannerAsync(String adId, AdCompleteListener listener) {
        Util.log("getBannerAsync " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getBannerAsync(listener, adId);
        }
    }

    /**
     * position is passed through as a raw string, with no checking or mapping here.
     */
    public static void showBannerAsync(String adId, String position, AdCompleteListener listener) {
        Util.log("showBannerAsync " + adId + " position: " + position);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.showBannerAsync(listener, adId, position);
        }
    }

    public static void hideBannerAsync(String adId, AdCompleteListener listener) {
        Util.log("hideBannerAsync " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.hideBannerAsync(listener, adId);
        }
    }

    public static void closeBannerAsync(String adId, AdCompleteListener listener) {
        Util.log("closeBannerAsync " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.closeBannerAsync(listener, adId);
        }
    }

    /**
     * Synchronous and without a listener: the adId goes to the manager unchanged, and nothing
     * reports whether setup succeeded.
     */
    public static void initItAd(String adId) {
        Util.log("initItAd " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.initItAd(adId);
        }
    }

    /**
     * Synchronous counterpart of getItAdAsync. Before init it returns 0 without touching the
     * manager, so 0 can also mean "not initialised". The returned value is logged either way.
     */
    public static int getItAd() {
        int result = sSeldaLiaManager != null ? sSeldaLiaManager.getItAd() : 0;
        Util.log("getItAd " + result);
        return result;
    }

    public static void getItAdAsync(OnAdNumCompleteListener listener) {
        Util.log("getItAdAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getItAdAsync(listener);
        }
    }

    public static void showItAdAsync(OnAdCompleteListener listener) {
        Util.log("showItAdAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.showItAdAsync(listener);
        }
    }

    public static void initRwAd(String adId) {
        Util.log("initRwAd " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.initRwAd(adId);
        }
    }

    /**
     * Same pattern as getItAd: the manager's count, or 0 before init, logged before it is
     * returned.
     */
    public static int getRwAd() {
        int result = sSeldaLiaManager != null ? sSeldaLiaManager.getRwAd() : 0;
        Util.log("getRwAd " + result);
        return result;
    }

    public static void getRwAdAsync(OnAdNumCompleteListener listener) {
        Util.log("getRwAdAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getRwAdAsync(listener);
        }
    }

    public static void showRwAdAsync(OnAdCompleteListener listener) {
        Util.log("showRwAdAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.showRwAdAsync(listener);
        }
    }

    public static void initBnAd(String adId) {
        Util.log("initBnAd " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.initBnAd(adId);
        }
    }

    /**
     * Same pattern as getItAd for the third ad kind, with 0 before init.
     */
    public static int getBnAd() {
        int result = sSeldaLiaManager != null ? sSeldaLiaManager.getBnAd() : 0;
        Util.log("getBnAd " + result);
        return result;
    }

    public static void getBnAdAsync(OnAdNumCompleteListener listener) {
        Util.log("getBnAdAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getBnAdAsync(listener);
        }
    }

    /**
     * The no-id overload calls the two-argument form with adId null. For example,
     * showBnAdAsync(listener) logs "showBnAdAsync null", and the manager gets a null adId to
     * resolve itself.
     */
    public static void showBnAdAsync(OnAdCompleteListener listener) {
        showBnAdAsync(null, listener);
    }

    public static void showBnAdAsync(String adId, OnAdCompleteListener listener) {
        Util.log("showBnAdAsync " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.showBnAdAsync(adId, listener);
        }
    }

    public static void hideBnAdAsync(OnAdCompleteListener listener) {
        Util.log("hideBnAdAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.hideBnAdAsync(listener);
        }
    }

    public static void closeBnAdAsync(OnAdCompleteListener listener) {
        Util.log("closeBnAdAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.closeBnAdAsync(listener);
        }
    }

    /**
     * Forwards the listener unchanged; whatever readiness it signals is decided by the manager.
     */
    public static void onReady(CommonCompleteListener listener) {
        Util.log("onReady");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onReady(listener);
        }
    }

    /**
     * uniqueIds travels as one string, unparsed here, with the listener moved to the first
     * argument.
     */
    public static void getCatalogAsync(String uniqueIds, CommonListCompleteListener listener) {
        Util.log("getCatalogAsync " + uniqueIds);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getCatalogAsync(listener, uniqueIds);
        }
    }

    public static void purchaseAsync(String uniqueId, CommonListCompleteListener listener) {
        Util.log("purchaseAsync " + uniqueId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.purchaseAsync(listener, uniqueId);
        }
    }

    public static void getPurchasesAsync(CommonListCompleteListener listener) {
        Util.log("getPurchasesAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getPurchasesAsync(listener);
        }
    }

    public static void getPurchasesHistoryAsync(CommonListCompleteListener listener) {
        Util.log("getPurchasesHistoryAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getPurchasesHistoryAsync(listener);
        }
    }

    /**
     * As with the other purchase calls, the uniqueId and listener swap places on the way to the
     * manager.
     */
    public static void consumePurchaseAsync(String uniqueId, CommonCompleteListener listener) {
        Util.log("consumePurchaseAsync " + uniqueId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.consumePurchaseAsync(listener, uniqueId);
        }
    }

    public static void onPaymentFinish(CommonCompleteListener listener) {
        Util.log("onPaymentFinish");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onPaymentFinish(listener);
        }
    }

    /**
     * Short-circuits: before init it returns false without calling the manager. Only the call is
     * logged, not the result.
     */
    public static boolean payReady() {
        Util.log("payReady");
        return sSeldaLiaManager != null && sSeldaLiaManager.payReady();
    }

    public static void payReadyAsync(CommonCompleteListener listener) {
        Util.log("payReadyAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.payReadyAsync(listener);
        }
    }

    /**
     * Goes to productsAsync with keys first and the listener second, which is the reverse of the
     * catalog and purchase calls above.
     */
    public static void getProductsAsync(String keys, CommonListCompleteListener listener) {
        Util.log("getProductsAsync " + keys);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.productsAsync(keys, listener);
        }
    }

    public static void apiProductsAsync(CommonListCompleteListener listener) {
        Util.log("apiProductsAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.apiProductsAsync(listener);
        }
    }

    /**
     * Keeps the caller's order, key then listener, when calling the manager.
     */
    public static void paymentAsync(String key, CommonCompleteListener listener) {
        Util.log("paymentAsync " + key);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.paymentAsync(key, listener);
        }
    }

    public static void getPurchaseAsync(CommonListCompleteListener listener) {
        Util.log("getPurchaseAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getPurchaseAsync(listener);
        }
    }

    public static void apiPurchaseAsync(CommonListCompleteListener listener) {
        Util.log("apiPurchaseAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.apiPurchaseAsync(listener);
        }
    }

    /**
     * Unlike its neighbours, it does not log the key, only the method name.
     */
    public static void consumeAsync(String key, CommonCompleteListener listener) {
        Util.log("consumeAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.consumeAsync(key, listener);
        }
    }

    public static void remoteConfig(CommonCompleteListener listener) {
        Util.log("remoteConfig");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.remoteConfig(listener);
        }
    }

    /**
     * Every field, including the delay in second, stays a string here. All five arguments are
     * logged in full before forwarding.
     */
    public static void addLocalNotification(String id, String title, String message, String second, CommonCompleteListener listener) {
        Util.log("addLocalNotification " + id + " title: " + title + " message: " + message + " second: " + second);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.addLocalNotification(id, title, message, second, listener);
        }
    }

    /**
     * The id is passed as given; matching it to an earlier addLocalNotification call is left to
     * the manager.
     */
    public static void removeLocalNotification(String id, CommonCompleteListener listener) {
        Util.log("removeLocalNotification " + id);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.removeLocalNotification(id, listener);
        }
    }

    public static void clearLocalNotification(CommonCompleteListener listener) {
        Util.log("clearLocalNotification");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.clearLocalNotification(listener);
        }
    }

    public static void emailBind(CommonCompleteListener listener) {
        Util.log("emailBind");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.emailBind(listener);
        }
    }

    public static void emailPage(CommonCompleteListener listener) {
        Util.log("emailPage");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.emailPage(listener);
        }
    }

    public static void emailFinished(CommonCompleteListener listener) {
        Util.log("emailFinished");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.emailFinished(listener);
        }
    }

    public static void getShareDataAsync(CommonStringCompleteListener listener) {
        Util.log("getShareDataAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getShareDataAsync(listener);
        }
    }

    /**
     * All three strings are logged and forwarded as they are, so a null shows up as "null" in the
     * log line.
     */
    public static void logEvent(String event, String value, String parameters) {
        Util.log("logEvent " + event + " value: " + value + " parameters: " + parameters);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.logEvent(event, value, parameters);
        }
    }

    public static void setUserProperty(String key, String value) {
        Util.log("setUserProperty " + key + " value: " + value);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.setUserProperty(key, value);
        }
    }

    /**
     * The facade name differs from the manager method it calls, loadTestSuite.
     */
    public static void loadAdTestSuite(String testDeviceId) {
        Util.log("loadAdTestSuite " + testDeviceId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.loadTestSuite(testDeviceId);
        }
    }

    /**
     * The log line calls imgData.length() before any check, so a null imgData throws a
     * NullPointerException even before init. Only the length of the image data is logged, not its
     * contents.
     */
    public static void share(String imgData, String text, String payload) {
        Util.log("share " + imgData.length() + " text: " + text + " payload: " + payload);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.share(imgData, text, payload);
        }
    }

    /**
     * Before init it returns a new empty ArrayList rather than null. The log calls toString on the
     * result, so a null list from the manager would throw at this point.
     */
    public static List<String> shareAppCheck(String targets) {
        List<String> result = sSeldaLiaManager != null ? sSeldaLiaManager.shareAppCheck(targets) : new ArrayList<>();
        Util.log("shareAppCheck " + targets + " return: " + result.toString());
        return result;
    }

    /**
     * Only text and target are logged; imageUrl and link are forwarded without being logged.
     */
    public static void shareApp(String text, String imageUrl, String link, String target) {
        Util.log("shareApp " + text + " target: " + target);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.shareApp(text, imageUrl, link, target);
        }
    }

    public static void clipboardText(String text) {
        Util.log("clipboardText " + text);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.clipboardText(text);
        }
    }

    /**
     * The subject is forwarded but not logged.
     */
    public static void sendMailTo(String email, String subject) {
        Util.log("sendMailTo " + email);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.sendMailTo(email, subject);
        }
    }

    public static void openMarket(String packageName) {
        Util.log("openMarket " + packageName);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.openMarket(packageName);
        }
    }

    public static void openUrl(String url) {
        Util.log("openUrl " + url);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.openUrl(url);
        }
    }

    /**
     * A null email is allowed and is what the no-argument overload sends.
     */
    public static void giveMarking(String email) {
        Util.log("giveMarking " + email);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.giveMarking(email);
        }
    }

    /**
     * Forwards a null email to the one-argument overload.
     */
    public static void giveMarking() {
        giveMarking(null);
    }

    public static void feedback(String email) {
        Util.log("feedback " + email);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.feedback(email);
        }
    }

    /**
     * Forwards a null email to the one-argument overload.
     */
    public static void feedback() {
        feedback(null);
    }

    public static void support(String email) {
        Util.log("support " + email);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.support(email);
        }
    }

    /**
     * Forwards a null email to the one-argument overload.
     */
    public static void support() {
        support(null);
    }

    public static void supportPage() {
        Util.log("supportPage");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.supportPage();
        }
    }

    /**
     * Both name and uid are logged in plain form before forwarding.
     */
    public static void supportPageNew(String name, String uid) {
        Util.log("supportPageNew: " + name + " uid: " + uid);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.supportPageNew(name, uid);
        }
    }

    public static void policy() {
        Util.log("policy");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.policy();
        }
    }

    public static void setLang(String lang) {
        Util.log("setLang: " + lang);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.setLang(lang);
        }
    }

    /**
     * It does not log, unlike its neighbours. The duration stays a string, and any parsing is done
     * by the manager.
     */
    public static void vibrate(String milliseconds) {
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.vibrate(milliseconds);
        }
    }

    public static void crossingVideo() {
        Util.log("crossingVideo");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.crossingVideo();
        }
    }

    /**
     * None of the getters log, and each one returns null before init.
     */
    public static String getLocale() {
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getLocale();
    }

    public static String getCountryCode() {
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getCountryCode();
    }

    public static String getLanguageCode() {
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getLanguageCode();
    }

    public static String getDeviceId() {
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getDeviceId();
    }

    /**
     * Calls the same manager method as getDeviceId, so both return the same value.
     */
    public static String getUuid() {
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getDeviceId();
    }

    public static String getUid() {
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getUid();
    }

    public static String getUnionUid() {
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getUnionUid();
    }

    public static String getVersion() {
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getVersion();
    }

    public static String getVersionCode() {
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getVersionCode();
    }

    /**
     * Reads Build.VERSION.RELEASE directly, so it works before init; on a device running Android
     * 13 it returns "13".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns "" before init, not null as the other string getters do. The manager's value is
     * logged and returned unchanged.
     */
    public static String getShareData() {
        String result = sSeldaLiaManager == null ? "" : sSeldaLiaManager.getShareData();
        Util.log("getShareData: " + result);
        return result;
    }

    /**
     * The host should call this from its own onResume. The same applies to onPause and
     * onBackPressed below, none of which log.
     */
    public static void onResume() {
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onResume();
        }
    }

    public static void onPause() {
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onPause();
        }
    }

    public static void onBackPressed() {
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onBackPressed();
        }
    }

    /**
     * The manager reference is not cleared, so calls made after onDestroy still reach the
     * destroyed manager until init runs again.
     */
    public static void onDestroy() {
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onDestroy();
        }
        // Runs even before init. Passing null removes every pending callback and message on the
        // handler from Util.getMainHandler, whoever posted them, so delayed work cannot fire after
        // teardown.
        Util.getMainHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Every request and result code is forwarded unfiltered; the manager decides which ones belong
     * to it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The host should call this from its own onNewIntent so the manager sees intents delivered to
     * an Activity that is already running.
     */
    public static void onNewIntent(Intent intent) {
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onNewIntent(intent);
        }
    }
}
