package com.seldalia.nativesdk.classes.dataclass;

import com.seldalia.nativesdk.interfaces.AdCompleteListener;
import com.seldalia.nativesdk.lib.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad listeners waiting for their result, keyed by id. A load registers under a new id, which
 * becomes the ad's handle; show, hide and close register under that handle. Each listener is
 * popped by the result it waits for, so it fires at most once.
 */
public class ListenerData {
    private static final Map<String, AdCompleteListener> sAdListeners = new HashMap<>();

    /**
     * Returns the new id the listener is stored under.
     */
    public static String addAdListener(AdCompleteListener listener) {
        String id = Util.randomName("ad_");
        addAdListener(id, listener);
        return id;
    }

    /**
     * Replaces any listener still waiting under the same id.
     */
    public static void addAdListener(String id, AdCompleteListener listener) {
        synchronized (sAdListeners) {
            sAdListeners.put(id, listener);
        }
    }

    /**
     * Returns and removes the listener stored under id, or null.
     */
    public static AdCompleteListener popAdListener(String id) {
        synchronized (sAdListeners) {
            return sAdListeners.remove(id);
        }
    }
}
