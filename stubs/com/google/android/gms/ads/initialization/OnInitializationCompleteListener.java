/** Stand-in for Google Mobile Ads (not the real SDK): told when MobileAds has initialized. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
