/*
 * Represents an in-app billing outcome as a numeric code plus a user-facing message. It pairs
 * Google Play Billing response codes with custom negative codes for SDK-side failures. Factory
 * methods build instances from a raw code, a BillingResult or an explicit message. The code-based
 * factories resolve text through code2Msg, which prefers a localized string resource looked up
 * through the current main activity and otherwise falls back to a supplied message. Instances do
 * not change after construction and reach callers through toJSONObject.
 */
package com.seldalia.nativesdk.payment.exts;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.lib.WeakUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PPIapError {

    private final int code;
    private final String message;

    /**
     * Zero through eight and minus one to minus three match the BillingClient response codes, so a
     * value from getResponseCode can be stored in code unchanged.
     */
    public static int OK = 0;
    public static int USER_CANCELED = 1;
    public static int SERVICE_UNAVAILABLE = 2;
    public static int BILLING_UNAVAILABLE = 3;
    public static int ITEM_UNAVAILABLE = 4;
    public static int DEVELOPER_ERROR = 5;
    public static int ERROR = 6;
    public static int ITEM_ALREADY_OWNED = 7;
    public static int ITEM_NOT_OWNED = 8;

    public static int SERVICE_DISCONNECTED = -1;
    public static int FEATURE_NOT_SUPPORTED = -2;
    public static int SERVICE_TIMEOUT = -3;

    /* custom error code definitions */
    public static int CLIENT_NOT_INIT = -11;
    /**
     * Together with CLIENT_NOT_INIT just above, the custom codes run from minus eleven downward,
     * which keeps them apart from the billing-library codes listed above.
     */
    public static int CONNECTION_FAIL = -12;
    public static int SKU_ID_NOT_FOUND = -13;
    public static int SKU_ID_REQUIRE = -14;
    public static int TOKEN_REQUIRE = -15;

    public static String OK_MSG = "OK";


    public PPIapError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static PPIapError noError() {
        return new PPIapError(OK, OK_MSG);
    }

    public static PPIapError init(int code, String message) {
        return new PPIapError(code, message);
    }

    /**
     * Used when only a code is known; a code with no string resource, or no live main activity,
     * yields a message such as "Unknown iap error 42".
     */
    public static PPIapError error(int code) {
        String msg = code2Msg(code, "Unknown iap error " + code);
        return new PPIapError(code, msg);
    }

    /**
     * The library's debug message is the fallback text, so OK, which has no entry in errorMsg,
     * always keeps the debug message from the BillingResult.
     */
    public static PPIapError init(BillingResult billingResult) {
        final int code = billingResult.getResponseCode();
        final String msg = code2Msg(code, billingResult.getDebugMessage());
        return new PPIapError(code, msg);
    }

    /**
     * Maps every non-OK code to a string resource id through an anonymous HashMap subclass filled
     * in its instance initializer; it is declared after the constants, so they already hold their
     * values when the puts run.
     */
    private static final Map<Integer, Integer> errorMsg = new HashMap<Integer, Integer>() {
        {
            put(SERVICE_DISCONNECTED, R.string.error_iap_service_disconnected);
            put(FEATURE_NOT_SUPPORTED, R.string.error_iap_feature_not_supported);
            put(SERVICE_TIMEOUT, R.string.error_iap_service_timeout);
            put(CLIENT_NOT_INIT, R.string.error_iap_client_not_init);
            put(CONNECTION_FAIL, R.string.error_iap_connection_fail);
            put(SKU_ID_NOT_FOUND, R.string.error_iap_sku_id_not_found);
            put(SKU_ID_REQUIRE, R.string.error_iap_sku_id_require);
            put(TOKEN_REQUIRE, R.string.error_iap_token_require);
            put(USER_CANCELED, R.string.error_iap_user_canceled);
            put(SERVICE_UNAVAILABLE, R.string.error_iap_service_unavailable);
            put(BILLING_UNAVAILABLE, R.string.error_iap_billing_unavailable);
            put(ITEM_UNAVAILABLE, R.string.error_iap_item_unavailable);
            put(DEVELOPER_ERROR, R.string.error_iap_developer_error);
            put(ERROR, R.string.error_iap_error);
            put(ITEM_ALREADY_OWNED, R.string.error_iap_item_already_owned);
            put(ITEM_NOT_OWNED, R.string.error_iap_item_not_owned);
        }
    };

    /**
     * A resource lookup needs a Context, taken from the weakly held main activity; when the id or
     * the activity is missing, or the resource is empty, the caller's fallback is returned.
     * Example: CONNECTION_FAIL with a live activity gives the localized error_iap_connection_fail
     * text.
     */
    private static String code2Msg(int code, String debugMsg) {
        Integer msgId =  errorMsg.get(code);
        String toastMsg = "";
        Context target = WeakUtils.getMainActivity();
        if (msgId != null && target != null) {
            toastMsg = target.getString(msgId);
        }
        return !TextUtils.isEmpty(toastMsg) ? toastMsg : debugMsg;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The code is written as a string, for example "-12", not as a number; a JSONException is only
     * logged, and whatever was already put is returned.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", String.valueOf(code));
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
