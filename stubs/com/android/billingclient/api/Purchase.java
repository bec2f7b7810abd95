/** Stand-in for Google Play Billing (not the real library): a purchase, read from its original JSON. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has fewer getters than Play Billing's Purchase: isAcknowledged, getQuantity and getPackageName
 * are absent, though the JSON that BillingClient builds carries those fields.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsed;

    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mParsed = new JSONObject(jsonPurchaseInfo);
    }

    /** "productIds" when present, else the single "productId". */
    public List<String> getSkus() {
        return skus(mParsed);
    }

    /** The JSON's purchaseState 4 is pending; any other is purchased. */
    public int getPurchaseState() {
        return mParsed.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public long getPurchaseTime() {
        return mParsed.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return mParsed.optString("purchaseToken");
    }

    public String getOrderId() {
        return mParsed.optString("orderId");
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

    static List<String> skus(JSONObject json) {
        List<String> skus = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids == null) {
            skus.add(json.optString("productId"));
        } else {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        }
        return skus;
    }
}
