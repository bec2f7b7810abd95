/*
 * A callback delivering an int code together with a JSON object of data.
 */
package com.seldalia.nativesdk.interfaces;

import org.json.JSONObject;

public interface CommonCompleteListener {
    void onComplete(int code, JSONObject data);
}
