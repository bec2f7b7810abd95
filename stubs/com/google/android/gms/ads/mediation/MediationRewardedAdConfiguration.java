/** Stand-in for Google Mobile Ads (not the real SDK): what the host gives an adapter to load a rewarded ad. */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationRewardedAdConfiguration {
    private final Context mContext;
    private final Bundle mServerParameters;
    private final Bundle mMediationExtras;

    public MediationRewardedAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras) {
        mContext = context;
        mServerParameters = serverParameters;
        mMediationExtras = mediationExtras;
    }

    public Context getContext() {
        return mContext;
    }

    public Bundle getServerParameters() {
        return mServerParameters;
    }

    public Bundle getMediationExtras() {
        return mMediationExtras;
    }
}
