/** Stand-in for Google Play Billing (not the real library): the answer of a consume call. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
