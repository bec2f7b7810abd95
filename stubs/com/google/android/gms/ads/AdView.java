/** Stand-in for Google Mobile Ads (not the real SDK): a banner view, a real ViewGroup. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A loaded banner holds one child, the creative, sized to the ad size. A click on a loaded banner
 * opens its landing page: onAdClicked and onAdOpened, then onAdClosed when the user is back.
 */
public class AdView extends FrameLayout {
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener = new AdListener() {
    };
    private ResponseInfo mResponseInfo;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> click());
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        LoadAdError checked = AdServing.check("banner " + mAdSize, mAdUnitId, adRequest);
        LoadAdError error = checked == null && mAdSize == null ? new LoadAdError(
                AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: no ad size", MobileAds.ERROR_DOMAIN) : checked;
        AdServing.post(() -> {
            if (mDestroyed) return;
            if (error != null) {
                mAdListener.onAdFailedToLoad(error);
                return;
            }
            mResponseInfo = new ResponseInfo(AdServing.ADMOB_ADAPTER);
            removeAllViews();
            TextView creative = new TextView(getContext());
            creative.setText("Ad " + mAdUnitId);
            addView(creative, new LayoutParams(px(mAdSize.getWidth()), px(mAdSize.getHeight())));
            mAdListener.onAdLoaded();
        });
    }

    /**
     * Null until an ad has loaded.
     */
    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void destroy() {
        Log.i(AdServing.TAG, "destroy banner " + mAdUnitId);
        mDestroyed = true;
        mResponseInfo = null;
    }

    private void click() {
        if (mResponseInfo == null || mDestroyed) return;
        Log.i(AdServing.TAG, "click banner " + mAdUnitId);
        mAdListener.onAdClicked();
        mAdListener.onAdOpened();
        AdServing.post(() -> mAdListener.onAdClosed());
    }

    private int px(int dp) {
        if (dp == AdSize.FULL_WIDTH) return ViewGroup.LayoutParams.MATCH_PARENT;
        if (dp == AdSize.AUTO_HEIGHT) dp = 50;
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }
}
