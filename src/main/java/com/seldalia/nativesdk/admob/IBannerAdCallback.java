package com.seldalia.nativesdk.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.seldalia.nativesdk.manager.AdMobManager;

/**
 * Relays one banner's AdView events to the AdMobManager under mCbName. The view is stored only
 * once it has loaded, so showBannerAd finds nothing before that.
 */
public class IBannerAdCallback extends AdListener {
    public static final String POSITION_TOP = "top";
    public static final String POSITION_CENTER = "center";

    private final AdMobManager mAdMobManager;
    private final String mCbName;
    private final AdView mAdView;

    public IBannerAdCallback(AdMobManager manager, String cbName, AdView adView) {
        mAdMobManager = manager;
        mCbName = cbName;
        mAdView = adView;
    }

    /**
     * "unknown" until a response names its adapter.
     */
    public String mediationName() {
        ResponseInfo info = mAdView.getResponseInfo();
        String name = info == null ? null : info.getMediationAdapterClassName();
        return name == null ? "unknown" : name;
    }

    @Override
    public void onAdLoaded() {
        mAdMobManager.putAdViewMap(mCbName, mAdView);
        mAdMobManager.onLoaded(mCbName);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        mAdMobManager.onError(mCbName, loadAdError.getCode());
    }

    @Override
    public void onAdOpened() {
        mAdMobManager.onOpened(mCbName, AdMobManager.bannerTag, mediationName());
    }
}
