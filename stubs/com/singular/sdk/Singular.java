/**
 * Stand-in for the Singular SDK (not the real SDK): logs what it is sent; init reads _dl and _p
 * from the link in the config's intent and calls the link handler on the main looper.
 */
package com.singular.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

/**
 * The Singular SDK sends sessions, events and revenue to Singular's servers; this stub sends
 * nothing and only logs each call once init has stored a config.
 */
public final class Singular {
    private static SingularConfig sConfig;

    private Singular() {
    }

    public static boolean init(Context context, SingularConfig config) {
        if (config.apiKey == null || config.apiKey.isEmpty() || config.secret == null || config.secret.isEmpty()) {
            Log.i("Singular", "init refused: api key and secret are required");
            return false;
        }
        sConfig = config;
        Log.i("Singular", "init key=" + config.apiKey + " customUserId=" + config.customUserId);
        Uri link = config.linkIntent == null ? null : config.linkIntent.getData();
        // The Singular SDK also resolves short links over the network; this stub only reads _dl
        // and _p from the intent's own link.
        if (link != null && config.linkHandler != null && link.isHierarchical()
                && (link.getQueryParameter("_dl") != null || link.getQueryParameter("_p") != null)) {
            SingularLinkParams params = new SingularLinkParams(link.getQueryParameter("_dl"), link.getQueryParameter("_p"));
            Log.i("Singular", "link " + link + " _dl=" + params.getDeeplink() + " _p=" + params.getPassthrough());
            SingularLinkHandler handler = config.linkHandler;
            new Handler(Looper.getMainLooper()).post(() -> handler.onResolved(params));
        }
        return true;
    }

    private static boolean ready(String what) {
        if (sConfig == null) {
            Log.i("Singular", what + " dropped: not initialized");
        }
        return sConfig != null;
    }

    public static boolean event(String name) {
        if (!ready("event " + name)) return false;
        Log.i("Singular", "event " + name);
        return true;
    }

    public static boolean eventJSON(String name, JSONObject args) {
        if (!ready("eventJSON " + name)) return false;
        Log.i("Singular", "eventJSON " + name + " " + args);
        return true;
    }

    public static boolean revenue(String currency, double amount, Object purchase) {
        if (!ready("revenue")) return false;
        Log.i("Singular", "revenue " + amount + " " + currency + " " + purchase);
        return true;
    }

    public static void setFCMDeviceToken(String token) {
        if (!ready("setFCMDeviceToken")) return;
        Log.i("Singular", "setFCMDeviceToken " + token);
    }
}
