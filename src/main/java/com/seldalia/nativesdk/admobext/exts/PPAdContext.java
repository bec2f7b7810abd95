/*
 * Immutable pairing of an Android Context with an ad id string; both are set once in the
 * constructor and only read afterwards.
 */
package com.seldalia.nativesdk.admobext.exts;

import android.content.Context;

public class PPAdContext {
    private final Context mContext;
    private final String mAdId;

    public PPAdContext(Context context, String adId) {
        this.mContext = context;
        this.mAdId = adId;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAdId() {
        return mAdId;
    }
}
