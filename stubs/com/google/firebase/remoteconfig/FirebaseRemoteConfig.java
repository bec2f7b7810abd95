/**
 * Stand-in for Firebase Remote Config (not the real SDK): the defaults XML resource is parsed for
 * real; the stand-in has no server, so fetchAndActivate succeeds with nothing new and the active
 * values are the defaults.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;
    private final Map<String, String> mDefaults = new TreeMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.i("RemoteConfig", "settings minimumFetchInterval=" + settings.getMinimumFetchIntervalInSeconds());
        return Tasks.forResult(null);
    }

    /** Reads a defaultsMap of entry/key/value elements from the app's XML resource. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> defaults = new TreeMap<>();
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key.trim(), value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.i("RemoteConfig", "defaults not read: " + e);
            return Tasks.forException(e);
        }
        synchronized (this) {
            // Merges into earlier defaults, so keys from an earlier call stay, whereas the SDK's
            // call replaces the whole default set.
            mDefaults.putAll(defaults);
        }
        Log.i("RemoteConfig", "defaults " + defaults);
        return Tasks.forResult(null);
    }

    /** Nothing newer than what is active: succeeds with false (no new values activated). */
    public Task<Boolean> fetchAndActivate() {
        Log.i("RemoteConfig", "fetchAndActivate: nothing new");
        return Tasks.forResult(false);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> entry : mDefaults.entrySet()) {
            String value = entry.getValue();
            all.put(entry.getKey(), () -> value);
        }
        return all;
    }
}
