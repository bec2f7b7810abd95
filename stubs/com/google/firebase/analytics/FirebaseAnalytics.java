/** Stand-in for Firebase Analytics (not the real SDK): logs the user id, user properties and events it receives. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setUserId(String id) {
        Log.i("FirebaseAnalytics", "setUserId " + id);
    }

    /** A null value clears the property. */
    public void setUserProperty(String name, String value) {
        Log.i("FirebaseAnalytics", value == null ? "clearUserProperty " + name : "setUserProperty " + name + "=" + value);
    }

    /**
     * Only logs, with keys sorted; unlike the SDK, it neither checks nor sends the event name or
     * parameters.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            for (String key : new java.util.TreeSet<>(params.keySet())) {
                text.append(text.length() == 0 ? "" : ",").append(key).append('=').append(params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", "logEvent " + name + " {" + text + "}");
    }
}
