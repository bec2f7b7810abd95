/*
 * A callback delivering an int code together with a JSON array of data.
 */
package com.seldalia.nativesdk.interfaces;

import org.json.JSONArray;

public interface CommonListCompleteListener {
    void onComplete(int code, JSONArray data);
}
