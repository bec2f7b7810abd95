/** Stand-in for the Google Mobile Ads Mediation Test Suite (not the real library): opens its screen. */
package com.google.android.ads.mediationtestsuite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class MediationTestSuite {
    public static final String TAG = "MediationTestSuite";
    public static void setAdRequest(AdRequest adRequest) {
        Log.i(TAG, "setAdRequest");
    }

    public static void launch(Context context) {
        Log.i(TAG, "launch " + context.getPackageName());
        Intent intent = new Intent(context, MediationTestSuiteActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
