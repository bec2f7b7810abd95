/*
 * Normalizes mediation adapter names into short lowercase labels.
 */
package com.seldalia.nativesdk.lib;

import android.text.TextUtils;

public class Mediation {
    public static final String RW_TYPE = "rw";
    public static final String IT_TYPE = "it";
    public static final String BN_TYPE = "BN";

    /**
     * 统一规范互活名称
     * */
    public static String formatName(String name, String type) {
        // Returned as is for null or empty names.
        String mediation = "unknown";
        if (TextUtils.isEmpty(name)) {
            Util.log("mediation name is empty: " + type);
            return mediation;
        }
        mediation = name.toLowerCase();

        String[] keys = new String[] {
                "ttrewarded::toutiao",
                "buadapter::buad",
                "facebook",
                "vungle",
                "applovin",
                "chartboost",
                "unity",
                "ironsource",
                "admob",
        };
        boolean found = false;
        for (String key : keys) {
            // A key written as match::label matches on the left part and reports the right part; a
            // plain key is both match and label.
            String label = key;
            String[] parts;
            if (key.contains("::") && (parts = key.split("::")).length == 2) {
                key = parts[0];
                label = parts[1];
            }
            // The first key contained in the lowercased name wins, so the order of keys decides
            // overlaps.
            if (mediation.contains(key)) {
                mediation = label;
                found = true;
                break;
            }
        }

        if (!found) {
            // Without a match, fixed fragments are stripped and dots become underscores:
            // my.pkg.BarAdapter becomes my.pkg.baradapter, then my.pkg.bar, then my_pkg_bar.
            mediation = mediation
                    .replace("com.google.ads.mediation.", "")
                    .replace("adapter", "")
                    .replace(".", "_")
                    .replace("mediation", "")
                    .replace("com", "");
        }

        return mediation;
    }
}
