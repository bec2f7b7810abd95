/*
 * Drives one rewarded-ad cycle through the adapter inside a Robolectric test. It builds an
 * Activity, wraps the parameter string in a server Bundle, calls initialize and then
 * loadRewardedAd, and shows the ad only if the load callback handed one back. Each step that waits
 * on callbacks is followed by idle(), so work queued on the main looper runs before the outcome is
 * read. The load callback and the show step share a one-element array, and PrintingCallback writes
 * every rewarded-ad event to standard output.
 */
package com.seldalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.seldalia.nativesdk.adapter.BUAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Plays the Google Mobile Ads mediation host's part for BUAdapter (the Pangle rewarded adapter):
 * initialize with a REWARDED configuration, loadRewardedAd, showAd, and prints each callback.
 * Run on demand: mvn -q test -Dtest=BUAdapterHost [-Dparameter=appId::codeId]
 */
@RunWith(RobolectricTestRunner.class)
public class BUAdapterHost {

    private static void print(String line) {
        System.out.println("[BUAdapter] " + line);
    }

    /**
     * Runs every task queued on Robolectric's main looper. Without this, anything posted to the
     * main thread would stay queued, and loaded[0] could still be null at the check below.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The parameter comes from -Dparameter and falls back to the built-in value. The same
        // Bundle serves as server parameters for both initialize and load.
        String parameter = System.getProperty("parameter", "5001121::945000001");
        Bundle server = new Bundle();
        server.putString("parameter", parameter);
        BUAdapter adapter = new BUAdapter();
        print("parameter " + parameter + ", adapter version " + adapter.getVersionInfo());

        // The initialization outcome is only printed. The load below starts whichever
        // initialization callback fired, or if none did.
        adapter.initialize(activity, new InitializationCompleteCallback() {
            @Override
            public void onInitializationSucceeded() {
                print("onInitializationSucceeded");
            }

            @Override
            public void onInitializationFailed(String error) {
                print("onInitializationFailed " + error);
            }
        }, Collections.singletonList(new MediationConfiguration(AdFormat.REWARDED, server)));

        // A one-element array lets the anonymous callback hand the ad back, because a local
        // captured by an inner class must be effectively final.
        MediationRewardedAd[] loaded = new MediationRewardedAd[1];
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, server, new Bundle()),
                new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                    @Override
                    public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
                        print("onSuccess");
                        loaded[0] = ad;
                        return new PrintingCallback();
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        print("onFailure " + adError.getCode() + " " + adError.getMessage());
                    }
                });
        idle();

        // Skipped when the load failed or when no success arrived before idle() drained the queue.
        if (loaded[0] != null) {
            print("showAd");
            loaded[0].showAd(activity);
            idle();
        }
        // Reports the newest toast shown at any point in the run, whether during initialize, load
        // or show.
        if (ShadowToast.getLatestToast() != null) {
            print("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Prints each show-time event by name, adding the reward amount and type, or the error code
     * and message.
     */
    private static class PrintingCallback implements MediationRewardedAdCallback {
        @Override
        public void onAdOpened() {
            print("onAdOpened");
        }

        @Override
        public void onVideoStart() {
            print("onVideoStart");
        }

        @Override
        public void reportAdClicked() {
            print("reportAdClicked");
        }

        @Override
        public void onVideoComplete() {
            print("onVideoComplete");
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            print("onUserEarnedReward " + rewardItem.getAmount() + " '" + rewardItem.getType() + "'");
        }

        @Override
        public void onAdClosed() {
            print("onAdClosed");
        }

        @Override
        public void onAdFailedToShow(AdError adError) {
            print("onAdFailedToShow " + adError.getCode() + " " + adError.getMessage());
        }
    }
}
