package com.seldalia.nativesdk.admob;

/**
 * How many loaded, unshown ads AdMobManager keeps of each type; setAdNumMax sets all three at
 * once.
 */
public class AdMaxNum {
    private int mInterstitialAdMaxNum = 5;
    private int mRewardedAdMaxNum = 3;
    private int mAdViewMaxNum = 2;

    public int getInterstitialAdMaxNum() {
        return mInterstitialAdMaxNum;
    }

    public void setInterstitialAdMaxNum(int interstitialAdMaxNum) {
        mInterstitialAdMaxNum = interstitialAdMaxNum;
    }

    public int getRewardedAdMaxNum() {
        return mRewardedAdMaxNum;
    }

    public void setRewardedAdMaxNum(int rewardedAdMaxNum) {
        mRewardedAdMaxNum = rewardedAdMaxNum;
    }

    public int getAdViewMaxNum() {
        return mAdViewMaxNum;
    }

    public void setAdViewMaxNum(int adViewMaxNum) {
        mAdViewMaxNum = adViewMaxNum;
    }
}
