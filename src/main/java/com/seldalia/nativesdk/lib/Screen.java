/*
 * Measures the usable window size in pixels and the density scale once, then returns that same
 * cached result on every later call, whichever activity is passed.
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import com.seldalia.nativesdk.classes.ScreenSize;

public class Screen {
    private static final int BASE_DPI = 160;
    private static ScreenSize sScreenSize = null;

    public static ScreenSize getSize(Activity activity) {

        if (sScreenSize == null){
            int width;
            int height;
            float density;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
                Insets insets = windowMetrics.getWindowInsets()
                        .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                // On API 30 and up the system bar insets are subtracted; a 2400-pixel-high window
                // with an 80-pixel status bar and a 130-pixel navigation bar gives a height of
                // 2190.
                width = windowMetrics.getBounds().width() - insets.left - insets.right;
                height = windowMetrics.getBounds().height() - insets.top - insets.bottom;
                // Density is dpi divided by the 160 baseline, so 480 dpi gives 3.0.
                density = activity.getResources().getConfiguration().densityDpi / (float) BASE_DPI;
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Older releases read DisplayMetrics, which supplies the density scale directly.
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                width = displayMetrics.widthPixels;
                height = displayMetrics.heightPixels;
                density = displayMetrics.density;
            }

            sScreenSize = new ScreenSize(width, height, density);
        }

        return sScreenSize;
    }
}
