/** Stand-in for Google Mobile Ads (not the real SDK): an adapter's answer to a load. */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/**
 * onSuccess hands the loaded ad to the host, which returns the callback for its show events.
 */
public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);
}
