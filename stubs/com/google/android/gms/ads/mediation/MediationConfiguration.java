/** Stand-in for Google Mobile Ads (not the real SDK): one ad format's server parameters for an adapter. */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

import com.google.android.gms.ads.AdFormat;

public class MediationConfiguration {
    private final AdFormat mFormat;
    private final Bundle mServerParameters;

    public MediationConfiguration(AdFormat format, Bundle serverParameters) {
        mFormat = format;
        mServerParameters = serverParameters;
    }

    public AdFormat getFormat() {
        return mFormat;
    }

    public Bundle getServerParameters() {
        return mServerParameters;
    }
}
