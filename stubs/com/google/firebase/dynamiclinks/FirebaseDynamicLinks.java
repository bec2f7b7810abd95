/** Stand-in for Firebase Dynamic Links (not the real SDK): makes short links under the given prefix and keeps what each one stands for. */
package com.google.firebase.dynamiclinks;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks sInstance;
    /** Short link to the long link it stands for. */
    final Map<String, String> mLinks = new LinkedHashMap<>();

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDynamicLinks();
        }
        return sInstance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }
}
