/** Stand-in for Google Mobile Ads (not the real SDK): an adapter's answer to initialize. */
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    void onInitializationFailed(String error);
}
