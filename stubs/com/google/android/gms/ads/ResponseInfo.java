/** Stand-in for Google Mobile Ads (not the real SDK): what served a loaded ad. */
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String mAdapterClassName;

    public ResponseInfo(String adapterClassName) {
        mAdapterClassName = adapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mAdapterClassName;
    }
}
