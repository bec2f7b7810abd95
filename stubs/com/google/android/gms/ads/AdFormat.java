/** Stand-in for Google Mobile Ads (not the real SDK): the ad formats a mediation configuration names. */
package com.google.android.gms.ads;

public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED
}
