/*
 * Keeps one process-wide weak reference to an Activity. Setting replaces it, and reading returns
 * null if none was set, it was collected, or it is destroyed.
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class WeakUtils {

    private static WeakReference<Activity> sActivityWeakReference;

    public static void setMainActivity(Activity activity) {
        sActivityWeakReference = new WeakReference<>(activity);
    }

    public static Activity getMainActivity() {
        if (sActivityWeakReference == null) return null;

        Activity activity = sActivityWeakReference.get();

        return (activity == null || activity.isDestroyed()) ? null : activity;
    }
}
