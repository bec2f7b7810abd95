/** Stand-in for Google Mobile Ads (not the real SDK): the reward a rewarded ad earns. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
