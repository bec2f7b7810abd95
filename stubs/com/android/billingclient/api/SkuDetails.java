/** Stand-in for Google Play Billing (not the real library): one product, read from its JSON (an entry of the catalogue). */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject mParsed;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mParsed = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return mParsed.optString("productId");
    }

    public String getType() {
        return mParsed.optString("type", BillingClient.SkuType.INAPP);
    }

    public String getTitle() {
        return mParsed.optString("title");
    }

    public String getDescription() {
        return mParsed.optString("description");
    }

    public String getIconUrl() {
        return mParsed.optString("iconUrl");
    }

    /** The formatted price, e.g. "$0.99". */
    public String getPrice() {
        return mParsed.optString("price");
    }

    public long getPriceAmountMicros() {
        return mParsed.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mParsed.optString("price_currency_code");
    }
}
