/** Stand-in for Google Play Billing (not the real library): the answer of an owned-purchases query. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
