/** Stand-in for the Singular SDK's internal helpers (not the real SDK): there is no Google Play advertising id here, so the lookups answer null. */
package com.singular.sdk.internal;

import android.content.Context;

public final class Utils {
    private Utils() {
    }

    public static String getPlayStoreAdId(Context context) {
        return null;
    }

    public static String getPlayStoreAdIdByBackupMethod(Context context) {
        return null;
    }

    public static boolean isEmptyOrNull(String value) {
        return value == null || value.isEmpty();
    }
}
