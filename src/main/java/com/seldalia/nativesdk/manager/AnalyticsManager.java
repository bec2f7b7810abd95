/*
 * Sends app events, user properties, purchases and push tokens to Firebase Analytics, Facebook app
 * events, Singular and PlayFab. Each destination receives data only after its own init has run.
 * For Singular that is tracked by mSingularInit, and for PlayFab by PlayFabManager.isReady.
 * logEvent turns a JSON parameter string into a map once and converts it into the form each
 * service takes. The launch intent used for Singular deep links is kept in a static field, so it
 * outlives any one instance and can be replaced by onNewIntent.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.lib.Util;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.internal.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsManager {

    // Log levels, compared against singular_log_level
    public static int LOG_INNER = 1;
    public static int LOG_CUSTOM = 2;
    /**
     * Shared across instances. If onNewIntent ran before initSingular, the newer intent is used
     * for link handling instead of the activity's own.
     */
    private static Intent sIntent = null;
    private final Activity mActivity;
    private AppEventsLogger mAppEventsLogger;
    private FirebaseAnalytics mFireBaseAnalytics;
    private boolean mSingularInit = false;

    AnalyticsManager(Activity activity) {
        mActivity = activity;
    }

    void initFacebookAnalytics() {
        mAppEventsLogger = AppEventsLogger.newLogger(mActivity);
        Util.log("FacebookAnalytics init");
    }

    void initFireBaseAnalytics(String userID) {
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        mFireBaseAnalytics.setUserId(userID);
        Util.log("FireBaseAnalytics init");
    }

    /**
     * The literal text "null" is turned into a real null before it reaches Firebase. Calls made
     * before initFireBaseAnalytics or with an empty name are ignored.
     */
    public void setUserProperty(String name, String value) {
        if (mFireBaseAnalytics != null && !TextUtils.isEmpty(name)) {
            if (value != null && value.equals("null")) {
                value = null;
            }
            mFireBaseAnalytics.setUserProperty(name, value);
        }
    }

    void initSingular(String key, String secret, String customUserId) {
        SingularConfig config = new SingularConfig(key, secret);
        config.withOAIDCollection();
        if (!TextUtils.isEmpty(customUserId)) {
            config.withCustomUserId(customUserId);
        }

        if (null == sIntent) {
            sIntent = mActivity.getIntent();
        }

        // When the passthrough value starts with the share prefix, the prefix is stripped and the
        // rest is base64-decoded and passed to SeldaLiaManager.putShareData. Any other link is
        // only logged.
        config.withSingularLink(sIntent, singularLinkParams -> {
            String deeplink = singularLinkParams.getDeeplink();
            String passthrough = singularLinkParams.getPassthrough();
            String sharePrefix = mActivity.getString(R.string.singular_share_prefix);
            if (!TextUtils.isEmpty(passthrough)) {
                if (passthrough.startsWith(sharePrefix)) {
                    String payload = Util.base64Decode(passthrough.replaceFirst(sharePrefix, ""));
                    SeldaLiaManager.putShareData(payload);
                }
            }
            Util.log("Singular link: " + deeplink + " p: " + passthrough);
        }, 60L);

        // Debug logging is added only when both the static flag and the app's debug state allow
        // it, and it must be added before Singular.init reads the config.
        if (Util.SINGULAR_DEBUG && Util.isDebug(mActivity)) {
            singularDebug(config);
        }

        Singular.init(mActivity, config);
        mSingularInit = true;
        Util.log("Singular init");
    }

    /**
     * Turns on full Singular logging. It then logs the Play Store advertising id, looked up on a
     * new thread and using the backup method when the first lookup is empty.
     */
    private void singularDebug(SingularConfig config) {
        config.withLoggingEnabled().withLogLevel(0);
        new Thread(() -> {
            String playStoreAdId = Utils.getPlayStoreAdId(mActivity);
            if (Utils.isEmptyOrNull(playStoreAdId)) {
                playStoreAdId = Utils.getPlayStoreAdIdByBackupMethod(mActivity);
            }
            Util.log("Singular PlayStoreAdId: " + playStoreAdId);
        }).start();
    }

    public void initPlayFab(String titleId, String customID) {
        PlayFabManager.getInstance().init(titleId);
        // Login only logs a non-null result; an error result is not reported.
        PlayFabManager.getInstance().loginWithId(customID, (map, error) -> {
            if (map != null) {
                Util.log("PlayFab init " + map);
            }
        });
    }

    /**
     * Returns null for an empty string, the text "null" or invalid JSON. Every value is read as a
     * string, and empty values become "empty", so {"a":"","b":3} gives {a=empty, b=3}.
     */
    private Map<String, String> parseParameters(String parameters) {
        if (TextUtils.isEmpty(parameters) || parameters.equalsIgnoreCase("null"))
            return null;
        Map<String, String> parameterMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(parameters);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                if (TextUtils.isEmpty(value)) {
                    value = "empty";
                }
                parameterMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return parameterMap;
    }

    void logEvent(String eventName, String eventValue, String parameters, int logLevel) {
        if (TextUtils.isEmpty(eventName)) {
            Util.error("eventName is empty!");
            return;
        }
        // A non-empty eventValue is added under the key from a string resource, so it overwrites a
        // parameter of the same name.
        Map<String, String> parameterMap = parseParameters(parameters);
        if (!TextUtils.isEmpty(eventValue)) {
            String eventValueKey = mActivity.getString(R.string.sdk_event_name_value);
            if (parameterMap == null) {
                parameterMap = new HashMap<>();
            }
            //noinspection ConstantConditions merge eventValue
            parameterMap.put(eventValueKey, eventValue);
        }
        Bundle parameterBundle = null;
        if (parameterMap != null) {
            parameterBundle = new Bundle();
            for (Map.Entry<String, String> param : parameterMap.entrySet()) {
                parameterBundle.putString(param.getKey(), param.getValue());
            }
            Util.log("real parameters: " + parameterMap);
        }

        if (null != mFireBaseAnalytics) {
            mFireBaseAnalytics.logEvent(eventName, parameterBundle);
        }
        if (null != mAppEventsLogger) {
            // Facebook receives the event with a value to sum of 0.0, so only the parameters carry
            // data.
            mAppEventsLogger.logEvent(eventName, 0.0, parameterBundle);
        }
        // Singular gets the event only when its level is at or below the configured
        // singular_log_level. With a configured level of 1, LOG_INNER events are sent and
        // LOG_CUSTOM events are not.
        if (mSingularInit && logLevel <= Integer.parseInt(mActivity.getString(R.string.singular_log_level))) {
            if (parameterMap != null) {
                Singular.eventJSON(eventName, new JSONObject(parameterMap));
            } else {
                Singular.event(eventName);
            }
        }

        if (PlayFabManager.getInstance().isReady()) {
            Map<String, Object> playerEventParameters = null;
            if (parameterMap != null) {
                playerEventParameters = new HashMap<>();
                for (Map.Entry<String, String> param : parameterMap.entrySet()) {
                    playerEventParameters.put(param.getKey(), param.getValue());
                }
            }
            PlayFabManager.getInstance().playerEvent(eventName, playerEventParameters, (result, error) -> {
                if (result != null) {
                    Util.log(result.toString());
                }
            });
        }
    }

    /**
     * Nothing is sent unless both the product details and the purchase are present. Singular gets
     * the price in currency units, e.g. 4990000 micros becomes 4.99. PlayFab gets the micro price
     * divided by 100, which is 49900 for the same price.
     */
    void logPurchase(SkuDetails skuDetails, Purchase purchase) {
        if (skuDetails != null && purchase != null) {
            if (mSingularInit) {
                Singular.revenue(skuDetails.getPriceCurrencyCode(), (double) skuDetails.getPriceAmountMicros() / 1000000, purchase);
            }
            if (PlayFabManager.getInstance().isReady()) {
                String currencyCode = skuDetails.getPriceCurrencyCode();
                long priceCents = (int) (skuDetails.getPriceAmountMicros() / 100L);
                String originalJson = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                PlayFabManager.getInstance().googlePlayPurchase(currencyCode, priceCents, originalJson, signature, (result, error) -> {
                    if (result != null) {
                        Util.log(result.toString());
                    }
                });
            }
        }
    }

    /**
     * A token passed in before initSingular has run is dropped, not queued.
     */
    void logFCMToken(String token) {
        if (mSingularInit) {
            Singular.setFCMDeviceToken(token);
        }
    }

    /**
     * Only replaces the stored intent. A link in it is used by the next initSingular, not by one
     * that has already run.
     */
    public static void onNewIntent(Intent intent) {
        Util.log("sIntent 2");
        sIntent = intent;
    }
}
