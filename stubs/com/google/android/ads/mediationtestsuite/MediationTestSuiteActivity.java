/** Stand-in for the Google Mobile Ads Mediation Test Suite (not the real library): its screen. */
package com.google.android.ads.mediationtestsuite;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.ads.AdServing;

/**
 * Lists the ad sources the app can load from: here only the AdMob network that serves the
 * stand-in's ads.
 */
public class MediationTestSuiteActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = "Mediation Test Suite\n" + AdServing.ADMOB_ADAPTER;
        Log.i(MediationTestSuite.TAG, "screen " + text.replace('\n', ' '));
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
