/** Stand-in for Google Mobile Ads (not the real SDK): one adapter's initialization state. */
package com.google.android.gms.ads.initialization;

public class AdapterStatus {
    private final String mDescription;
    private final int mLatency;

    public AdapterStatus(String description, int latency) {
        mDescription = description;
        mLatency = latency;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Milliseconds the adapter took to initialize.
     */
    public int getLatency() {
        return mLatency;
    }
}
