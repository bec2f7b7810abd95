/*
 * Represents an ad result as an integer code plus a message, built from raw values, from a Google
 * Mobile Ads AdError, or from a code alone. The code2Msg method replaces the fallback message with
 * a localized string resource when the code is mapped and WeakUtils.getMainActivity supplies a
 * context. Otherwise it keeps the given text. The toJSONObject method turns the pair into a JSON
 * object for passing on.
 */
package com.seldalia.nativesdk.admobext.exts;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.lib.WeakUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PPAdError {
    public static final int NO_ERROR = 0;
    public static final String NO_ERROR_MSG = "OK";


    public static final int ERROR_AD_MEDIATION_NO_FILL = 9;
    public static final int ERROR_AD_APP_ID_MISSING = 8;
    public static final int ERROR_AD_NO_FILL = 3;
    public static final int ERROR_AD_NETWORK_ERROR = 2;
    public static final int ERROR_AD_INVALID_REQUEST = 1;

    public static final int ERROR_AD_NOT_FINISH = -1;
    public static final int ERROR_AD_NOT_INIT = -2;
    public static final int ERROR_AD_ID_EMPTY = -4;
    public static final int ERROR_AD_NOT_EXISTS = -5;
    public static final int ERROR_AD_NOT_LOAD = -6;
    public static final int ERROR_AD_NOT_SHOW = -7;
    public static final int ERROR_AD_LOADING = -8;
    public static final int ERROR_AD_LIMIT = -9;
    public static final int ERROR_AD_SERVER = -10;
    public static final int ERROR_AD_SPEED = -11;
    public static final int NO_CB_NAME = -20;

    /**
     * Maps a code to a string resource id. NO_ERROR, ERROR_AD_SPEED and NO_CB_NAME have no entry,
     * so their messages are never localized.
     */
    private static final Map<Integer, Integer> errorMsg = new HashMap<Integer, Integer>() {{
        put(ERROR_AD_NOT_FINISH, R.string.error_ad_not_finish);
        put(ERROR_AD_NOT_INIT, R.string.error_ad_not_init);
        put(ERROR_AD_ID_EMPTY, R.string.error_ad_id_empty);
        put(ERROR_AD_NOT_EXISTS, R.string.error_ad_not_exists);
        put(ERROR_AD_NOT_LOAD, R.string.error_ad_not_load);
        put(ERROR_AD_NOT_SHOW, R.string.error_ad_not_show);
        put(ERROR_AD_LOADING, R.string.error_ad_loading);
        put(ERROR_AD_LIMIT, R.string.error_ad_limit);
        put(ERROR_AD_SERVER, R.string.error_ad_server);
        put(ERROR_AD_INVALID_REQUEST, R.string.error_ad_invalid_request);
        put(ERROR_AD_NETWORK_ERROR, R.string.error_ad_network_error);
        put(ERROR_AD_NO_FILL, R.string.error_ad_no_fill);
        put(ERROR_AD_APP_ID_MISSING, R.string.error_ad_app_id_missing);
        put(ERROR_AD_MEDIATION_NO_FILL, R.string.error_ad_mediation_no_fill);
    }};

    private final int code;
    private final String message;

    public PPAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static PPAdError noError() {
        return new PPAdError(NO_ERROR, NO_ERROR_MSG);
    }

    public static PPAdError init(int code, String message) {
        return new PPAdError(code, message);
    }

    public static PPAdError init(AdError adError) {
        int code = adError.getCode();
        // A code of 0 would read as NO_ERROR, so it is reported as ERROR_AD_SERVER (-10), whose
        // localized text then replaces the AdError message when a context exists.
        if (code == 0) code = ERROR_AD_SERVER;
        String msg = code2Msg(code, adError.getMessage());
        return new PPAdError(code, msg);
    }

    public static PPAdError error(int code) {
        // The fallback names the code. For example, ERROR_AD_SPEED has no mapped resource and
        // always yields "Unknown ad error -11".
        String msg = code2Msg(code, "Unknown ad error " + code);
        return new PPAdError(code, msg);
    }

    /**
     * Returns msg unchanged unless the code has a resource id and a main activity is available; an
     * empty resource string also keeps msg.
     */
    private static String code2Msg(int code, String msg) {
        Integer msgId = errorMsg.get(code);
        Context context = WeakUtils.getMainActivity();
        if (msgId != null && context != null) {
            String text = context.getString(msgId);
            if (!TextUtils.isEmpty(text)) msg = text;
        }
        return msg;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The code is written as a string such as "-5", not as a JSON number. A JSONException
            // is only printed, and the object built so far is still returned.
            jsonObject.put("code", String.valueOf(code));
            jsonObject.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
