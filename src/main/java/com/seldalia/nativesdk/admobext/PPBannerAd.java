/*
 * Wraps a Google Mobile Ads AdView banner in a load, show, hide and close lifecycle that reports
 * each step to a PPAdCallback. load builds a fresh AdView and registers this object as its
 * AdListener, so load results go to the callback of the most recent load. show attaches the view
 * to the Activity's content with gravity and margin taken from a position string, hide detaches
 * it, and close destroys it. Each of these reports ON_FAILED with ERROR_AD_NOT_LOAD when no AdView
 * exists.
 */
package com.seldalia.nativesdk.admobext;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.admobext.exts.PPAdCallback;
import com.seldalia.nativesdk.admobext.exts.PPAdError;
import com.seldalia.nativesdk.admobext.exts.PPAdEvent;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.manager.AdMobManager;

public class PPBannerAd extends AdListener {
    /**
     * Random name with the "bn_" prefix, created once per instance by Util.randomName.
     */
    public String identify;

    public static String POSITION_CENTER = "center";
    public static String POSITION_TOP = "top";

    private AdView mBannerAdView;
    private PPAdCallback mAdCallbackLoad;

    public PPBannerAd() {
        this.identify = Util.randomName("bn_");
    }

    /**
     * Each call creates a new AdView, closing the one from an earlier load. An Activity gets its
     * size from AdMobManager; any other context gets SMART_BANNER.
     */
    public void load(Context context, String adUnitId, @NonNull PPAdCallback listener) {
        this.mAdCallbackLoad = listener;
        // Any earlier AdView is detached and destroyed first, and its close result goes to a
        // callback that ignores it.
        if (mBannerAdView != null) close((event, error) -> { });
        mBannerAdView = new AdView(context);
        if (context instanceof Activity) {
            mBannerAdView.setAdSize(AdMobManager.getAdSize((Activity) context));
        } else {
            mBannerAdView.setAdSize(AdSize.SMART_BANNER);
        }
        mBannerAdView.setAdUnitId(adUnitId);
        mBannerAdView.setAdListener(this);
        // Results arrive later in onAdLoaded or onAdFailedToLoad; show only checks that the AdView
        // exists, so it can attach the view before loading finishes.
        mBannerAdView.loadAd(AdMobManager.getAdRequest());
    }

    public void show(Activity activity, String position, PPAdCallback listener) {
        if (mBannerAdView == null) {
            listener.onCallback(PPAdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_LOAD));
            return;
        }
        // Util.isLive decides whether the Activity can take the view; when it cannot,
        // ERROR_AD_NOT_SHOW is reported.
        if (!Util.isLive(activity)) {
            listener.onCallback(PPAdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_SHOW));
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (TextUtils.isEmpty(position))
            position = "";
        // Split by a separator from resources, used as a regex. The first part is ignored, the
        // second picks top or center, and the third is a pixel offset. For example, parts
        // ["x","top","40"] give top-centred with topMargin 40, and ["x","","-25"] stay
        // bottom-centred with bottomMargin 25.
        String[] parts = position.split(activity.getString(R.string.string_split_char));
        // Bottom-centred is the default for an empty position, a missing second part or any
        // unrecognised value.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (parts.length > 1 && parts[1].equals(POSITION_TOP)) {
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if (parts.length > 1 && parts[1].equals(POSITION_CENTER)) {
            params.gravity = Gravity.CENTER;
        }
        int offset = 0;
        if(parts.length>2){
            try{
                // A non-numeric offset is printed and leaves offset 0, so no margin is set.
                offset = Integer.parseInt(parts[2]);
            }catch (Exception e){
                e.printStackTrace();
            }
            // A positive offset becomes a top margin and a negative one a bottom margin of its
            // absolute value; zero sets neither.
            if(offset>0) {
                params.topMargin = offset;
            }else if(offset<0) {
                params.bottomMargin = -offset;
            }
        }
        // A View can have only one parent, so the banner is detached from any earlier container
        // before being added again.
        if(null!=mBannerAdView.getParent()){
            ((ViewGroup) mBannerAdView.getParent()).removeView(mBannerAdView);
        }
        activity.addContentView(mBannerAdView, params);
        // ON_OPENED is reported as soon as the view is attached, whether or not loading has
        // finished.
        listener.onCallback(PPAdEvent.ON_OPENED, PPAdError.noError());
    }

    public void hide(PPAdCallback listener) {
        if (mBannerAdView == null) {
            listener.onCallback(PPAdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_LOAD));
            return;
        }
        ViewParent parent = mBannerAdView.getParent();
        // A banner that was loaded but never shown, or is already hidden, has no parent and fails
        // with ERROR_AD_NOT_SHOW.
        if (parent == null) {
            listener.onCallback(PPAdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_SHOW));
            return;
        }
        ((ViewGroup) parent).removeView(mBannerAdView);
        listener.onCallback(PPAdEvent.ON_HIDDEN, PPAdError.noError());
    }

    /**
     * Detaches and destroys the AdView; show and hide then fail with -6 until a new load creates a
     * fresh one.
     */
    public void close(PPAdCallback listener) {
        if (mBannerAdView == null) {
            listener.onCallback(PPAdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_LOAD));
            return;
        }
        if (null != mBannerAdView.getParent()) {
            ((ViewGroup) mBannerAdView.getParent()).removeView(mBannerAdView);
        }
        mBannerAdView.removeAllViews();
        mBannerAdView.destroy();
        mBannerAdView = null;
        listener.onCallback(PPAdEvent.ON_CLOSED, PPAdError.noError());
    }

    public String mediationName() {
        // Null before the AdView has response info, for example before a load responds or after
        // close.
        if (mBannerAdView != null && null != mBannerAdView.getResponseInfo()) {
            return mBannerAdView.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public void onAdLoaded() {
        Util.log("PPInterstitialAd load mediation: " + mediationName());
        // Uses the callback from the latest load, since this one listener object serves every
        // AdView the instance creates.
        mAdCallbackLoad.onCallback(PPAdEvent.ON_LOADED, PPAdError.noError());
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        mAdCallbackLoad.onCallback(PPAdEvent.ON_FAILED, PPAdError.init(loadAdError));
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
    }
}
