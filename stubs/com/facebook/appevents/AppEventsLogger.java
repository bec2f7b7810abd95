/** Stand-in for Facebook App Events (not the real SDK): logs the events it receives. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        Log.i("AppEventsLogger", "newLogger " + context.getPackageName());
        return new AppEventsLogger();
    }

    /**
     * Events only go to the log; the Facebook SDK sends them to Facebook.
     */
    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        StringBuilder text = new StringBuilder();
        if (parameters != null) {
            for (String key : new TreeSet<>(parameters.keySet())) {
                text.append(text.length() == 0 ? "" : ",").append(key).append('=').append(parameters.get(key));
            }
        }
        Log.i("AppEventsLogger", "logEvent " + eventName + " " + valueToSum + " {" + text + "}");
    }
}
