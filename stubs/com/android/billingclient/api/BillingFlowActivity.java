/**
 * Stand-in for Google Play's purchase screen (not the real one): it takes no payment and answers
 * unpaid (the user cancelled). Only a test, answering the screen's result RESULT_OK with the
 * boolean extra EXTRA_PAID, makes a purchase pay; with EXTRA_PENDING, a purchase not paid yet.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BillingFlowActivity extends Activity {
    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_PAID = "paid";
    public static final String EXTRA_PENDING = "pending";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Billing", "purchase screen for " + getIntent().getStringExtra(EXTRA_SKU) + ": no payment taken");
        setResult(RESULT_CANCELED);
        finish();
    }
}
