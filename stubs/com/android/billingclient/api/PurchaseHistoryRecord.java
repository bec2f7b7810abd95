/** Stand-in for Google Play Billing (not the real library): a past purchase (consumed or not), read from its original JSON. */
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the JSON once when built; the getters read its fields, giving 0 or an empty string for an
 * absent one.
 */
public class PurchaseHistoryRecord {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsed;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mParsed = new JSONObject(jsonPurchaseInfo);
    }

    public List<String> getSkus() {
        return Purchase.skus(mParsed);
    }

    public long getPurchaseTime() {
        return mParsed.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return mParsed.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return mParsed.optString("developerPayload");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
