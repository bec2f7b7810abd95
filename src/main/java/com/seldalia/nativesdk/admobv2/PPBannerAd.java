/*
 * Manages one AdMob banner view. load builds a new smart-size AdView for the given ad unit, with
 * this object as its listener, and the listener reports the load result to the callback saved by
 * load. show places the loaded view in the activity's content, choosing position and margin from a
 * separator-split argument string; hide detaches it and keeps it, and close detaches and destroys
 * it. show, hide and close report ERROR_AD_NOT_LOAD when no view exists, so load must come first.
 */
package com.seldalia.nativesdk.admobv2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.admobv2.exts.PPAdCallback;
import com.seldalia.nativesdk.admobv2.exts.PPAdError;
import com.seldalia.nativesdk.admobv2.exts.PPAdEvent;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.manager.AdMobV2Manager;

public class PPBannerAd extends AdListener {

    /**
     * Matched against the second field of the argument string given to show.
     */
    public static String POSITION_TOP = "top";
    public static String POSITION_CENTER = "center";


    public String identify = Util.cbName("bn_");

    /**
     * Saved by load before loadAd starts, because onAdLoaded and onAdFailedToLoad report to it.
     */
    private PPAdCallback mAdCallbackLoad;
    private AdView mBannerAdView;

    public void load(Context activity, String adArgs, PPAdCallback adCallbackLoad) {

        mAdCallbackLoad = adCallbackLoad;
        // A banner from an earlier load is closed, so it does not stay in the layout.
        if (mBannerAdView != null) close((event, error) -> { });

        // load uses its whole argument as the ad unit id, while show splits its own argument into
        // fields.
        mBannerAdView = new AdView(activity);
        mBannerAdView.setAdSize( AdSize.SMART_BANNER);
        mBannerAdView.setAdUnitId(adArgs);
        mBannerAdView.setAdListener(this);
        mBannerAdView.loadAd(AdMobV2Manager.adRequest());

    }

    public void show(Activity activity, String adArgs, PPAdCallback adCallback) {
        if (mBannerAdView == null) {
            adCallback.onCallback(PPAdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_LOAD));
            return;
        }

        // A view exists but Util.isLive rejects the activity, so the banner is not attached and
        // ERROR_AD_NOT_SHOW is reported.
        if (!Util.isLive(activity)) {
            adCallback.onCallback(PPAdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_SHOW));
            return;
        }

        FrameLayout.LayoutParams layoutParams;
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A null or empty argument becomes "", which splits into one field, so the banner stays at
        // bottom centre with no margin.
        if (TextUtils.isEmpty(adArgs)) {
            adArgs = "";
        }

        // The separator comes from a string resource; String.split reads it as a regular
        // expression.
        String type = activity.getString(R.string.string_split_char);
        String[] args = adArgs.split(type);

        // Bottom centre is the default; field 1 equal to "top" or "center" replaces it, and any
        // other value keeps it.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

        if (args.length > 1) {
            if (args[1].equals(POSITION_TOP)) {
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
            } else if (args[1].equals(POSITION_CENTER)) {
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER;
            }
        }

        // Field 2 is a signed margin: "20" sets topMargin 20, "-30" sets bottomMargin 30, and "0"
        // or text that does not parse leaves both unset.
        if (args.length > 2) {
            int margin = 0;
            try {
                margin = Integer.parseInt(args[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (margin > 0) {
                layoutParams.topMargin = margin;
            } else if (margin < 0) {
                layoutParams.bottomMargin = -margin;
            }
        }

        // A view can have only one parent, so it is taken out of any earlier container before
        // being added again.
        if (mBannerAdView.getParent() != null) {
            ((ViewGroup) mBannerAdView.getParent()).removeView(mBannerAdView);
        }

        activity.addContentView(mBannerAdView, layoutParams);
        // ON_OPENED is reported here, once the view is added, since the listener's onAdOpened does
        // nothing.
        adCallback.onCallback(PPAdEvent.ON_OPENED, PPAdError.noError());
    }

    public void hide(PPAdCallback adCallback) {
        if (mBannerAdView == null) {
            adCallback.onCallback(PPAdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_LOAD));
            return;
        }

        // A view with no parent is loaded but not on screen, so ERROR_AD_NOT_SHOW is reported and
        // the view is kept for a later show.
        if (mBannerAdView.getParent() == null) {
            adCallback.onCallback(PPAdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_SHOW));
            return;
        }

        ((ViewGroup) mBannerAdView.getParent()).removeView(mBannerAdView);
        adCallback.onCallback(PPAdEvent.ON_HIDDEN, PPAdError.noError());

    }

    public void close(PPAdCallback adCallback) {
        if (mBannerAdView == null) {
            adCallback.onCallback(PPAdEvent.ON_FAILED, PPAdError.error(PPAdError.ERROR_AD_NOT_LOAD));
            return;
        }
        if (mBannerAdView.getParent() != null) {
            ((ViewGroup) mBannerAdView.getParent()).removeView(mBannerAdView);
        }
        // The view is dropped after destroy(), so show() and hide() report ERROR_AD_NOT_LOAD until
        // the next load().
        mBannerAdView.removeAllViews();
        mBannerAdView.destroy();
        mBannerAdView = null;
        adCallback.onCallback(PPAdEvent.ON_CLOSED, PPAdError.noError());
    }

    public String mediationName() {
        if (mBannerAdView != null && mBannerAdView.getResponseInfo() != null) {
            return mBannerAdView.getResponseInfo().getMediationAdapterClassName();
        }
        // Null when there is no view or no response info, so the load log then prints null.
        return null;
    }


    // AdMob listener
    @Override
    public void onAdLoaded() {
        mAdCallbackLoad.onCallback(PPAdEvent.ON_LOADED, PPAdError.noError());
        Util.log("PPInterstitialAd load mediation: " + mediationName());
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        mAdCallbackLoad.onCallback(PPAdEvent.ON_FAILED, PPAdError.init(adError));
    }

    @Override
    public void onAdOpened() {}

    @Override
    public void onAdClosed() { }

}
