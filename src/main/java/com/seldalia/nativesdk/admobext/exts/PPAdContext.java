package com.seldalia.nativesdk.admobext.exts;

import android.content.Context;

/**
 * Holds the context and ad id together; both are fixed when constructed.
 */
public class PPAdContext {
    private final Context mContext;
    private final String mAdId;

    public PPAdContext(Context mContext, String mAdId) {
        this.mContext = mContext;
        this.mAdId = mAdId;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAdId() {
        return mAdId;
    }
}
