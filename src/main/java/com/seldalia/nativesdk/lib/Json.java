/*
 * Builds small JSONObjects for error messages and one-key values, printing and swallowing
 * JSONException so each method still returns a value.
 */
package com.seldalia.nativesdk.lib;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Json {

    public static final String POSITION_KEY = "errPos";
    public static final String MESSAGE_KEY = "errMsg";

    public static JSONObject messageJson(String message) {
        return messageJson(message, 0);
    }

    /**
     * errPos comes from Util.codeLine with the given depth and is omitted when empty; errMsg is
     * always written, passed through Util.safeString.
     */
    public static JSONObject messageJson(String message, int depth) {
        String position = Util.codeLine(Json.class.getName(), depth);
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(position)) {
                json.put(POSITION_KEY, position);
            }
            json.put(MESSAGE_KEY, Util.safeString(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject one(String key, int value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String oneString(String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns the value under the key the iterator yields first, or def when error is null or has
     * no keys; for {"email":"bad"} that is bad.
     */
    public static String firstError(JSONObject error, String def) {
        String message = def;
        if (error != null) {
            Iterator<String> it = error.keys();
            if (it.hasNext()) {
                message = error.optString(it.next());
            }
        }
        return message;
    }
}
