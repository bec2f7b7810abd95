/*
 * Immutable screen width, height and density, with a dp-to-px helper.
 */
package com.seldalia.nativesdk.classes;

public class ScreenSize {
    private final int mWidth;
    private final int mHeight;
    private final float mDensity;

    public ScreenSize(int width, int height, float density) {
        mWidth = width;
        mHeight = height;
        mDensity = density;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * @return convert dp to px density
     */
    public float getDensity() {
        // A zero or negative density falls back to 1, so sizes pass through unchanged.
        return mDensity > 0 ? mDensity : 1;
    }

    public int getDensityInt(int size) {
        // Fractions are truncated; for example, 10 dp at density 2.75 gives 27.5, which becomes
        // 27.
        return (int) (size * getDensity());
    }
}
