package com.seldalia.nativesdk.manager;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.seldalia.nativesdk.lib.Util;

import java.util.List;

/**
 * Billing V1: one billing client per manager. The constructor starts the connection and
 * onBillingSetupFinished gets its response code. One purchase flow at a time: its listener gets
 * the billing response code and, when paid, the purchases.
 */
public abstract class BillingManager {

    public interface PurchaseListener {
        void onComplete(int responseCode, List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingClient mBillingClient;
    // True from startConnection until its setup result arrives.
    private boolean mConnecting = false;
    private PurchaseListener mPurchaseListener;

    public BillingManager(Activity activity) {
        mActivity = activity;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this::onPurchasesUpdated).enablePendingPurchases().build();
        startConnection();
    }

    abstract void onBillingSetupFinished(int responseCode);

    public boolean isReady() {
        return mBillingClient.isReady();
    }

    /**
     * True when a new connection may be started, false while one is under way.
     */
    public boolean isInit() {
        return !mConnecting;
    }

    public void startConnection() {
        mConnecting = true;
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                mConnecting = false;
                BillingManager.this.onBillingSetupFinished(billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Util.log("billing disconnected");
            }
        });
    }

    public void getSkuDetailsAsync(List<String> skuList, String skuType, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * A flow that cannot start answers its listener at once with the billing response code.
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails, PurchaseListener listener) {
        mPurchaseListener = listener;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, params);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            onPurchasesUpdated(billingResult, null);
        }
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Util.log("onPurchasesUpdated " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        PurchaseListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (listener != null) {
            listener.onComplete(billingResult.getResponseCode(), purchases);
        }
    }

    public void queryPurchaseAsync(String skuType, PurchasesResponseListener listener) {
        mBillingClient.queryPurchasesAsync(skuType, listener);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        mBillingClient.queryPurchaseHistoryAsync(skuType, listener);
    }

    /**
     * Consumes the purchase, so that its product can be bought again.
     */
    public void handlePurchase(String purchaseToken, ConsumeResponseListener listener) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.consumeAsync(params, listener);
    }
}
