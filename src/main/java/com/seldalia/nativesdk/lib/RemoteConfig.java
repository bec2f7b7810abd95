/*
 * Sets up Firebase Remote Config from app resources and returns its values as a string map,
 * caching them in a static field. The constructor sets the minimum fetch interval and the XML
 * defaults. getConfig either hands back the cache at once or runs fetchAndActivate with a
 * completion listener tied to the activity and reports the result there.
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.seldalia.nativesdk.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemoteConfig {

    private final FirebaseRemoteConfig mFirebaseRemoteConfig;
    private final Activity mActivity;
    /**
     * Static, so every instance shares the first successful result; it stays null after a failed
     * fetch, so the next call fetches again.
     */
    private static Map<String, String> mConfig;

    public RemoteConfig(Activity activity) {
        mActivity = activity;
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        String remote_config_second = mActivity.getString(R.string.remote_config_second);
        int second = 0;
        if (!TextUtils.isEmpty(remote_config_second)) {
            try {
                second = Integer.parseInt(remote_config_second);
                // Values outside 1 to 86400 seconds, or text that fails to parse, leave second at
                // 0; for example "90000" gives 0.
                if (second <= 0 || second > 86400) {
                    second = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        // When second is 0 no interval is set and the library's default applies.
        if (second > 0) {
            builder.setMinimumFetchIntervalInSeconds(second);
        }
        FirebaseRemoteConfigSettings configSettings = builder.build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public interface RemoteConfigListener {
        void onComplete(Map<String, String> config);
    }

    public void getConfig(RemoteConfigListener listener) {
        // With a null listener the cache is skipped and a fetch is still started.
        if (mConfig != null && listener != null) {
            listener.onComplete(mConfig);
            return;
        }

        if (mFirebaseRemoteConfig != null && Util.isLive(mActivity)) {
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(mActivity, task -> {
                        // A failed fetch leaves this map empty, so the listener gets an empty map
                        // rather than null.
                        Map<String, String> config = new HashMap<>();
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Map<String, FirebaseRemoteConfigValue> map = mFirebaseRemoteConfig.getAll();
                            Iterator<Map.Entry<String, FirebaseRemoteConfigValue>> it = map.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, FirebaseRemoteConfigValue> item = it.next();
                                // Every value, including keys that come only from the XML
                                // defaults, is converted with asString.
                                config.put(item.getKey(), item.getValue().asString());
                            }
                            mConfig = config;
                            Util.log("RemoteConfig updated: " + updated);
                        } else {
                            Util.log("RemoteConfig Fetch failed");
                        }
                        if (listener != null) {
                            listener.onComplete(config);
                        }


                    });
        }
    }
}
