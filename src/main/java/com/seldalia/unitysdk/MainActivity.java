/*
 * Bridges a Unity game to a native Android SDK: lifecycle events go to NativeManager, and public
 * methods hand Unity's requests on to it. Synchronous getters return NativeManager's value
 * directly. Asynchronous methods take a Unity target name and a payload name and pass
 * NativeManager a lambda; when that lambda fires, simpleCallback builds a JSON envelope and
 * UnitySendMessage delivers it to Unity. Unless the target name carries its own object prefix,
 * delivery goes to the object stored by setUnityObjectName, so that must be called before any such
 * callback arrives.
 */
package com.seldalia.unitysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.seldalia.nativesdk.NativeManager;
import com.seldalia.nativesdk.lib.Util;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the Unity player activity, so each lifecycle override calls super first and then
 * forwards the same event, with the same arguments, to NativeManager.
 */
public class MainActivity extends UnityPlayerActivity {

    /**
     * Default Unity GameObject that receives callbacks. It stays null until setUnityObjectName
     * runs, and only UnitySendMessage reads it.
     */
    private String mUnityObjectName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is turned on before NativeManager.init, so it is already set for everything
        // that runs after it here, including init and the log line that follows.
        Util.ENABLE_LOG = true;
        // Hands this activity to NativeManager before any other NativeManager call in this class
        // can run.
        NativeManager.init(this);
        Util.log("Unity MainActivity init");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards the new intent to NativeManager after the activity has handled it.
        NativeManager.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        NativeManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        NativeManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NativeManager.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes all three activity-result arguments through unchanged, so NativeManager can match
        // its own request codes.
        NativeManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NativeManager.onBackPressed();
    }

    /**
     * The tx id is made before the login starts and the lambda captures it, so the reply Unity
     * gets carries the same id. userMap turns the id, name and avatar into a JSON object, with any
     * null replaced by an empty string.
     */
    public void googlePlayLogin(String className, String callbackName) {
        Util.log("googlePlayLogin: " + className + " " + callbackName);
        // The "login_" prefix groups login transactions. The value comes from Util.randomName and
        // is sent back to Unity as unionId.
        String tx = Util.randomName("login_");
        NativeManager.startLogin((code, id, name, avatar) -> simpleCallback(className, callbackName, code, tx, userMap(id, name, avatar)));
    }

    public void userLogin(String className, String callbackName) {
        Util.log("userLogin: " + className + " " + callbackName);
        String tx = Util.randomName("login_");
        NativeManager.userLogin((code, id, name, avatar) -> simpleCallback(className, callbackName, code, tx, userMap(id, name, avatar)));
    }

    public void emailBind(String className, String callbackName) {
        String tx = Util.randomName("simple_");
        // Email calls use the "simple_" prefix and pass NativeManager's code and data through to
        // Unity unchanged.
        NativeManager.emailBind((code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void emailFinished(String className, String callbackName) {
        String tx = Util.randomName("simple_");
        NativeManager.emailFinished((code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void emailPage(String className, String callbackName) {
        String tx = Util.randomName("simple_");
        NativeManager.emailPage((code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void remoteConfig(String className, String callbackName) {
        Util.log("remoteConfig " + className + " " + callbackName);
        String tx = Util.randomName("simple_");
        NativeManager.remoteConfig((code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void supportPage() {
        NativeManager.supportPage();
    }

    public void supportPageNew(String name, String userId) {
        NativeManager.supportPageNew(name, userId);
    }

    public void setLang(String lang) {
        NativeManager.setLang(lang);
    }

    /**
     * From here through getCountryCode, the getters are synchronous: Unity gets the value as the
     * return value, and no callback message is sent.
     */
    public String getVersion() {
        return NativeManager.getVersion();
    }

    public String getVersionCode() {
        return NativeManager.getVersionCode();
    }

    public String getSystemVersion() {
        return NativeManager.getSystemVersion();
    }

    public String getUuid() {
        return NativeManager.getUuid();
    }

    public String getUid() {
        return NativeManager.getUid();
    }

    public String getUnionUid() {
        return NativeManager.getUnionUid();
    }

    /**
     * Returns NativeManager.getDeviceId() under the name getDeviceId_2.
     */
    public String getDeviceId_2() {
        return NativeManager.getDeviceId();
    }

    public String getLocale() {
        return NativeManager.getLocale();
    }

    public String getLanguageCode() {
        return NativeManager.getLanguageCode();
    }

    public String getCountryCode() {
        return NativeManager.getCountryCode();
    }

    public String getShareData() {
        return NativeManager.getShareData();
    }

    /**
     * Callback form of getShareData. The result reaches Unity as the data field of a message, not
     * as a return value.
     */
    public void getShareDataAsync(String className, String callbackName) {
        String tx = Util.randomName("simple_");
        NativeManager.getShareDataAsync((code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public boolean payReady() {
        return NativeManager.payReady();
    }

    /**
     * Payment calls use either the "pay_" or "pay2_" prefix for the tx id. Apart from that prefix,
     * each one wraps NativeManager's code and data the same way.
     */
    public void payReadyAsync(String className, String callbackName) {
        Util.log("payReadyAsync " + className + " " + callbackName);
        String tx = Util.randomName("pay2_");
        NativeManager.payReadyAsync((code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void consumePurchaseAsync(String className, String callbackName, String purchaseId) {
        Util.log("consumePurchaseAsync " + className + " " + callbackName + " " + purchaseId);
        String tx = Util.randomName("pay_");
        // purchaseId goes to NativeManager as the first argument, and the callback lambda goes
        // second.
        NativeManager.consumePurchaseAsync(purchaseId, (code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void logEvent(String name) {
        // This overload sends a null key and value, so an event logged with no parameter goes
        // through the same three-argument NativeManager call.
        NativeManager.logEvent(name, null, null);
    }

    public void logEvent(String name, String paramKey, String paramValue) {
        NativeManager.logEvent(name, paramKey, paramValue);
    }

    public void onPaymentFinish(String className, String callbackName) {
        Util.log("onPaymentFinish " + className + " " + callbackName);
        String tx = Util.randomName("pay_");
        NativeManager.onPaymentFinish((code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void onReady(String className, String callbackName) {
        Util.log("onReady " + className + " " + callbackName);
        String tx = Util.randomName("pay_");
        NativeManager.onReady((code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void apiProductsAsync(String className, String callbackName) {
        Util.log("apiProductsAsync " + className + " " + callbackName);
        String tx = Util.randomName("pay2_");
        NativeManager.apiProductsAsync((code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void apiPurchaseAsync(String className, String callbackName) {
        Util.log("apiPurchaseAsync " + className + " " + callbackName);
        String tx = Util.randomName("pay2_");
        NativeManager.apiPurchaseAsync((code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void getProductsAsync(String className, String callbackName, String data) {
        Util.log("getProductsAsync " + className + " " + callbackName + " " + data);
        String tx = Util.randomName("pay2_");
        // The lambda parameters are named code2 and data2 because a Java lambda parameter may not
        // reuse the name of the enclosing parameter data.
        NativeManager.getProductsAsync(data, (code2, data2) -> simpleCallback(className, callbackName, code2, tx, data2));
    }

    public void getPurchasesAsync(String className, String callbackName) {
        Util.log("getPurchasesAsync " + className + " " + callbackName);
        String tx = Util.randomName("pay_");
        NativeManager.getPurchasesAsync((code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void paymentAsync(String className, String callbackName, String data) {
        Util.log("paymentAsync " + className + " " + callbackName + " " + data);
        String tx = Util.randomName("pay2_");
        // data2 holds NativeManager's reply, while data is the request string passed in from
        // Unity.
        NativeManager.paymentAsync(data, (code, data2) -> simpleCallback(className, callbackName, code, tx, data2));
    }

    public void getCatalogAsync(String className, String callbackName, String data) {
        Util.log("getCatalogAsync " + className + " " + callbackName + " " + data);
        String tx = Util.randomName("pay_");
        NativeManager.getCatalogAsync(data, (code, data2) -> simpleCallback(className, callbackName, code, tx, data2));
    }

    public void getPurchaseAsync(String className, String callbackName) {
        Util.log("getPurchaseAsync " + className + " " + callbackName);
        String tx = Util.randomName("pay2_");
        NativeManager.getPurchaseAsync((code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void purchaseAsync(String className, String callbackName, String data) {
        Util.log("purchaseAsync " + className + " " + callbackName + " " + data);
        String tx = Util.randomName("pay_");
        NativeManager.purchaseAsync(data, (code, data2) -> simpleCallback(className, callbackName, code, tx, data2));
    }

    public void consumeAsync(String className, String callbackName, String token) {
        Util.log("consumeAsync " + className + " " + callbackName);
        String tx = Util.randomName("pay2_");
        NativeManager.consumeAsync(token, (code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void getRwAdAsync(String className, String callbackName) {
        // Ad-count callbacks always report code 0 and an empty tx. adNum wraps the count as a JSON
        // string, so a count of 3 arrives as {"num":"3"}.
        NativeManager.getRwAdAsync(num -> simpleCallback(className, callbackName, 0, "", adNum(num)));
    }

    public void showRwAdAsync(String className, String callbackName) {
        // The result argument is not used. Both the code and the data come from the ad object,
        // through getCode() and toJSONObject(), and tx is empty.
        NativeManager.showRwAdAsync((result, ad) -> simpleCallback(className, callbackName, ad.getCode(), "", ad.toJSONObject()));
    }

    public String getRwAd() {
        // Concatenation with "" turns the int into text, so 2 becomes "2". getRwAdInt returns the
        // same value as an int.
        return "" + NativeManager.getRwAd();
    }

    public int getRwAdInt() {
        return NativeManager.getRwAd();
    }

    public void initRwAd(String groupId) {
        NativeManager.initRwAd(groupId);
    }

    public void initItAd(String groupId) {
        NativeManager.initItAd(groupId);
    }

    public void initBnAd(String groupId) {
        NativeManager.initBnAd(groupId);
    }

    public String getItAd() {
        // Same pattern as getRwAd: a string form here and an int form in getItAdInt.
        return "" + NativeManager.getItAd();
    }

    public int getItAdInt() {
        return NativeManager.getItAd();
    }

    public void getItAdAsync(String className, String callbackName) {
        NativeManager.getItAdAsync(num -> simpleCallback(className, callbackName, 0, "", adNum(num)));
    }

    public String getBnAd() {
        return "" + NativeManager.getBnAd();
    }

    public int getBnAdInt() {
        return NativeManager.getBnAd();
    }

    public void getBnAdAsync(String className, String callbackName) {
        NativeManager.getBnAdAsync(num -> simpleCallback(className, callbackName, 0, "", adNum(num)));
    }

    public void showItAdAsync(String className, String callbackName) {
        NativeManager.showItAdAsync((result, ad) -> simpleCallback(className, callbackName, ad.getCode(), "", ad.toJSONObject()));
    }

    public void showBnAdAsync(String className, String callbackName, String position) {
        // position is passed through unchanged, ahead of the callback.
        NativeManager.showBnAdAsync(position, (result, ad) -> simpleCallback(className, callbackName, ad.getCode(), "", ad.toJSONObject()));
    }

    public void closeBnAdAsync(String className, String callbackName) {
        NativeManager.closeBnAdAsync((result, ad) -> simpleCallback(className, callbackName, ad.getCode(), "", ad.toJSONObject()));
    }

    public void hideBnAdAsync(String className, String callbackName) {
        NativeManager.hideBnAdAsync((result, ad) -> simpleCallback(className, callbackName, ad.getCode(), "", ad.toJSONObject()));
    }

    public void openMarket(String packageName) {
        NativeManager.openMarket(packageName);
    }

    public String shareAppCheck(String targets) {
        // Turns NativeManager's result into one comma-separated string, so two entries a and b
        // become "a,b". No entries give an empty string.
        return TextUtils.join(",", NativeManager.shareAppCheck(targets));
    }

    public void shareApp(String text, String imageUrl, String link, String target) {
        NativeManager.shareApp(text, imageUrl, link, target);
    }

    public void share(String imageBase64, String text, String link) {
        NativeManager.share(imageBase64, text, link);
    }

    public void sendMailTo(String recipient, String subjectData) {
        NativeManager.sendMailTo(recipient, subjectData);
    }

    public void support() {
        NativeManager.support();
    }

    public void support(String email) {
        NativeManager.support(email);
    }

    public void feedback() {
        NativeManager.feedback();
    }

    public void feedback(String email) {
        NativeManager.feedback(email);
    }

    public void policy() {
        NativeManager.policy();
    }

    public void giveMarking() {
        NativeManager.giveMarking();
    }

    public void giveMarking(String email) {
        NativeManager.giveMarking(email);
    }

    public void crossingVideo() {
        NativeManager.crossingVideo();
    }

    public void keepScreenOn(Activity activity) {
        // A null activity falls back to this activity, so a caller can pass null to mean the
        // current screen.
        NativeManager.keepScreenOn(activity == null ? this : activity);
    }

    public void clipboardText(String text) {
        NativeManager.clipboardText(text);
    }

    public void facebookLogin(String className, String callbackName) {
        Util.log("facebookLogin: " + className + " " + callbackName);
        String tx = Util.randomName("login_");
        NativeManager.facebookLogin((code, id, name, avatar) -> simpleCallback(className, callbackName, code, tx, userMap(id, name, avatar)));
    }

    public void facebookLogout(String className, String callbackName) {
        Util.log("facebookLogout: " + className + " " + callbackName);
        String tx = Util.randomName("login_");
        // The logout callback takes no arguments. Unity always gets code 0, the generated tx and
        // empty data.
        NativeManager.facebookLogout(() -> simpleCallback(className, callbackName, 0, tx));
    }

    public void getFacebookFriends(String className, String callbackName) {
        Util.log("getFacebookFriends: " + className + " " + callbackName);
        String tx = Util.randomName("login_");
        NativeManager.getFacebookFriends((code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void loadTestSuite(String deviceId) {
        NativeManager.loadAdTestSuite(deviceId);
    }

    public void checkVersion(String className, String callbackName) {
        Util.log("checkVersion: " + className + " " + callbackName);
        String tx = Util.randomName("login_");
        // The data NativeManager supplies is dropped; the four-argument overload sends only the
        // code, with empty data.
        NativeManager.checkVersion((code, data) -> simpleCallback(className, callbackName, code, tx));
    }

    public void setUserProperty(String key, String value) {
        NativeManager.setUserProperty(key, value);
    }

    public void setAdNumMax(String num) {
        NativeManager.setAdNumMax(num);
    }

    public void guestLogin(String className, String callbackName) {
        Util.log("guestLogin: " + className + " " + callbackName);
        String tx = Util.randomName("login_");
        // Guest login builds the same id/name/avatar payload as the other login methods.
        NativeManager.guestLogin((code, id, name, avatar) -> simpleCallback(className, callbackName, code, tx, userMap(id, name, avatar)));
    }

    public void showInterstitialAd(String className, String callbackName, String adId) {
        Util.log("showInterstitialAd " + className + " " + callbackName + " " + adId);
        // An empty or null adId is rejected before NativeManager is called. Unity gets the
        // UnityAdError envelope with code -20 and empty tx instead.
        if (TextUtils.isEmpty(adId)) {
            UnityAdError(className, callbackName);
            return;
        }
        // Here the tx comes from NativeManager's callback rather than from Util.randomName, and
        // the message carries empty data.
        NativeManager.showInterstitialAdAsync(adId, (code, tx) -> simpleCallback(className, callbackName, code, tx));
    }

    public void showRewardedAd(String className, String callbackName, String adId) {
        Util.log("showRewardedAd " + className + " " + callbackName + " " + adId);
        if (TextUtils.isEmpty(adId)) {
            UnityAdError(className, callbackName);
            return;
        }
        NativeManager.showRewardedVideoAsync(adId, (code, tx) -> simpleCallback(className, callbackName, code, tx));
    }

    public void showBannerAd(String className, String callbackName, String adId, String position) {
        Util.log("showBannerAd " + className + " " + callbackName + " " + adId + " " + position);
        // Same empty-id guard as the interstitial and rewarded show methods. position is checked
        // only by NativeManager.
        if (TextUtils.isEmpty(adId)) {
            UnityAdError(className, callbackName);
            return;
        }
        NativeManager.showBannerAsync(adId, position, (code, tx) -> simpleCallback(className, callbackName, code, tx));
    }

    public void closeBannerAd(String className, String callbackName, String adId) {
        Util.log("closeBannerAd " + className + " " + callbackName + " " + adId);
        if (TextUtils.isEmpty(adId)) {
            UnityAdError(className, callbackName);
            return;
        }
        NativeManager.closeBannerAsync(adId, (code, tx) -> simpleCallback(className, callbackName, code, tx));
    }

    public void hideBannerAd(String className, String callbackName, String adId) {
        Util.log("hideBannerAd " + className + " " + callbackName + " " + adId);
        if (TextUtils.isEmpty(adId)) {
            UnityAdError(className, callbackName);
            return;
        }
        NativeManager.hideBannerAsync(adId, (code, tx) -> simpleCallback(className, callbackName, code, tx));
    }

    public void getRewardedAd(String className, String callbackName, String adId) {
        Util.log("getRewardedAd " + className + " " + callbackName + " " + adId);
        // The name generated here is not stored. The tx Unity receives is the one NativeManager
        // passes to the callback. Unlike the show methods, these load methods pass adId through
        // without an empty check.
        Util.randomName("ad_");
        NativeManager.getRewardedVideoAsync(adId, (code, tx) -> simpleCallback(className, callbackName, code, tx));
    }

    public void getInterstitialAd(String className, String callbackName, String adId) {
        Util.log("getInterstitialAd " + className + " " + callbackName + " " + adId);
        Util.randomName("ad_");
        NativeManager.getInterstitialAdAsync(adId, (code, tx) -> simpleCallback(className, callbackName, code, tx));
    }

    public void getBannerAd(String className, String callbackName, String adId) {
        Util.log("getBannerAd " + className + " " + callbackName + " " + adId);
        Util.randomName("ad_");
        NativeManager.getBannerAsync(adId, (code, tx) -> simpleCallback(className, callbackName, code, tx));
    }

    public void vibrate(String duration) {
        // duration stays a string, as Unity passed it. Any parsing happens inside NativeManager.
        NativeManager.vibrate(duration);
    }

    public void addLocalNotification(String className, String callbackName, String id, String title, String message, String seconds) {
        Util.log("addLocalNotification " + className + " " + callbackName);
        String tx = Util.randomName("simple_");
        // The id, title, message and delay in seconds are all passed on as strings, and the result
        // comes back through the usual envelope.
        NativeManager.addLocalNotification(id, title, message, seconds, (code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void clearLocalNotification(String className, String callbackName) {
        Util.log("clearLocalNotification " + className + " " + callbackName);
        String tx = Util.randomName("simple_");
        NativeManager.clearLocalNotification((code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    public void removeLocalNotification(String className, String callbackName, String id) {
        Util.log("removeLocalNotification " + className + " " + callbackName);
        String tx = Util.randomName("simple_");
        // Removes one notification by the id it was added with. clearLocalNotification takes no
        // id.
        NativeManager.removeLocalNotification(id, (code, data) -> simpleCallback(className, callbackName, code, tx, data));
    }

    //callback host object

    public void setUnityObjectName(String name) {
        Util.log("setUnityObjectName: " + name);
        // Replaces the default target for every later UnitySendMessage call that has no object
        // prefix.
        mUnityObjectName = name;
    }

    // className may be "object<split>method" to target another Unity object
    private void UnitySendMessage(String className, String data) {
        Util.log("UnitySendMessage: " + className + " data: " + data);
        // An empty or null target means the message is dropped after logging, and Unity is not
        // called.
        if (TextUtils.isEmpty(className)) return;
        String unityObjectName = mUnityObjectName;
        // The separator is read from string resources on every send. String.split treats it as a
        // regular expression.
        String splitChar = getString(R.string.string_split_char);
        if (className.contains(splitChar)) {
            String[] strs = className.split(splitChar);
            // The override applies only when the split yields exactly two parts, for example "Hud"
            // and "OnAd" from "Hud", the separator and "OnAd". Any other count leaves the full
            // string as the method name on the default object.
            if (strs.length == 2) {
                unityObjectName = strs[0];
                className = strs[1];
            }
        }
        // Unity calls the named method on the named GameObject with data as its single string
        // argument.
        UnityPlayer.UnitySendMessage(unityObjectName, className, data);
    }

    private <T> void simpleCallback(String className, String callbackName, int code, String tx, T data) {
        // Any type other than String, JSONObject or JSONArray is logged as an error but still put
        // into the envelope, so the message is sent anyway.
        if (null != data && !(data instanceof String) && !(data instanceof JSONObject) && !(data instanceof JSONArray)) {
            Util.error("unity callback uncaught type: " + Util.getType(data));
        }
        // The envelope uses four keys: code, payload (the Unity-side callback name), unionId (the
        // tx) and data. For example, a login with code 0 gives
        // {"code":0,"payload":callbackName,"unionId":tx,"data":{"id":…,"name":…,"avatar":…}}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("payload", callbackName);
            jsonObject.put("unionId", tx);
            // Null data becomes an empty string, so the data key is always present. A JSONObject
            // or JSONArray value stays nested as JSON rather than being turned into a string.
            jsonObject.put("data", data == null? "" : data);
        } catch (JSONException e) {
            // If a put fails, the exception is only printed, and the envelope is still sent with
            // the keys added before the failure.
            e.printStackTrace();
        }
        UnitySendMessage(className, jsonObject.toString());
    }

    private void simpleCallback(String className, String callbackName, int code, String tx) {
        // The overload without data supplies an empty string, so Unity always receives a data
        // field.
        simpleCallback(className, callbackName, code, tx, "");
    }

    private void UnityAdError(String className, String callbackName) {
        // Ad-id errors report code -20 with empty tx and empty data. The message goes to the same
        // className and callbackName the caller passed in.
        simpleCallback(className, callbackName, -20, "");
    }

    private JSONObject userMap(final String id, final String name, final String avatar) {
        // The double-brace block builds an anonymous HashMap subclass. Each null field becomes "",
        // so Unity always sees all three keys as strings.
        return new JSONObject(new HashMap<String, String>() {{
            put("id", id == null ? "" : id);
            put("name", name == null ? "" : name);
            put("avatar", avatar == null ? "" : avatar);
        }});
    }

    private JSONObject adNum(int num) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The count is concatenated with "" so it is stored as a JSON string, for example 5
            // becomes "5" rather than the number 5.
            jsonObject.put("num", num + "");
        } catch (JSONException e) {
            // A failed put is only printed, and the object is still returned, possibly without the
            // num key.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
