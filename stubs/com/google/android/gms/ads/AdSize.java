/** Stand-in for Google Mobile Ads (not the real SDK): a banner size in dp. */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * The stand-in's rule for an anchored adaptive banner: the given width, and a height of 15 %
     * of it kept within 50..90 dp. For example, 392 gives 392x59.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, Math.round(width * 0.15f))));
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public String toString() {
        return (mWidth == FULL_WIDTH ? "FULL_WIDTH" : String.valueOf(mWidth)) + "x"
                + (mHeight == AUTO_HEIGHT ? "AUTO_HEIGHT" : String.valueOf(mHeight));
    }
}
