/**
 * Stand-in for Google Play Billing (not the real library): connects at once; answers product
 * queries from the catalogue that the run supplies, a JSON array of SkuDetails objects in the file
 * named by the system property billing.catalog (none: no products); owned purchases start empty
 * and are kept for the run, as the Play account would keep them. The purchase flow starts the
 * purchase screen (BillingFlowActivity) for a result; only an answer RESULT_OK with the boolean
 * extra BillingFlowActivity.EXTRA_PAID pays (EXTRA_PENDING: a purchase not paid yet), anything
 * else is the user cancelling. As Play Billing 4, build() refuses a client without pending
 * purchases enabled.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingClient {
    private static final String TAG = "Billing";
    public static final String CATALOG_PROPERTY = "billing.catalog";
    private static final int REQUEST_PURCHASE = 7301;
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    // The account: owned (not consumed) purchases and every purchase made, each with its type.
    private static final Map<Purchase, String> sOwned = new LinkedHashMap<>();
    private static final Map<PurchaseHistoryRecord, String> sHistory = new LinkedHashMap<>();
    private static int sOrders = 0;

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private boolean mConnected = false;

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /**
     * The codes present have the same values as in Play Billing, but there are only six; others
     * such as BILLING_UNAVAILABLE or DEVELOPER_ERROR are absent and never given here.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;
        private boolean mPendingPurchases = false;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            mPendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (!mPendingPurchases) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            // Play Billing's build also throws IllegalArgumentException when the context or the
            // purchases-updated listener is missing; this one builds with either missing.
            return new BillingClient(mContext, mListener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        Log.i(TAG, "startConnection");
        sMain.post(() -> {
            mConnected = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return mConnected;
    }

    public void endConnection() {
        Log.i(TAG, "endConnection");
        mConnected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        Log.i(TAG, "querySkuDetailsAsync " + params.getSkuType() + " " + params.getSkusList());
        if (!mConnected) {
            sMain.post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        BillingResult result = result(BillingResponseCode.OK, "");
        try {
            for (SkuDetails skuDetails : catalog()) {
                if (skuDetails.getType().equals(params.getSkuType()) && params.getSkusList().contains(skuDetails.getSku())) {
                    found.add(skuDetails);
                }
            }
        } catch (Exception e) {
            result = result(BillingResponseCode.ERROR, "catalogue unreadable: " + e);
        }
        BillingResult answer = result;
        sMain.post(() -> listener.onSkuDetailsResponse(answer, found));
    }

    /** Starts the purchase screen; its activity result reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.mSkuDetails;
        Log.i(TAG, "launchBillingFlow " + skuDetails.getSku());
        if (!mConnected) {
            return disconnected();
        }
        for (Purchase purchase : sOwned.keySet()) {
            if (purchase.getSkus().contains(skuDetails.getSku())) {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED, "already owned: " + skuDetails.getSku());
            }
        }
        FlowFragment fragment = new FlowFragment();
        fragment.mClient = this;
        fragment.mSkuDetails = skuDetails;
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        fragment.startActivityForResult(new Intent(activity, BillingFlowActivity.class)
                .putExtra(BillingFlowActivity.EXTRA_SKU, skuDetails.getSku()), REQUEST_PURCHASE);
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        Log.i(TAG, "queryPurchasesAsync " + skuType);
        List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<Purchase, String> owned : sOwned.entrySet()) {
            if (mConnected && owned.getValue().equals(skuType)) {
                purchases.add(owned.getKey());
            }
        }
        BillingResult result = mConnected ? result(BillingResponseCode.OK, "") : disconnected();
        sMain.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        Log.i(TAG, "queryPurchaseHistoryAsync " + skuType);
        // Newest first.
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        // Every paid purchase is listed, so an item bought, consumed and bought again appears
        // twice, whereas Play Billing returns only the most recent purchase per product.
        for (Map.Entry<PurchaseHistoryRecord, String> record : sHistory.entrySet()) {
            if (record.getValue().equals(skuType)) {
                records.add(0, record.getKey());
            }
        }
        BillingResult result = mConnected ? result(BillingResponseCode.OK, "") : disconnected();
        List<PurchaseHistoryRecord> answer = mConnected ? records : null;
        sMain.post(() -> listener.onPurchaseHistoryResponse(result, answer));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        Log.i(TAG, "consumeAsync " + token);
        BillingResult result = disconnected();
        if (mConnected) {
            Purchase owned = null;
            for (Purchase purchase : sOwned.keySet()) {
                if (purchase.getPurchaseToken().equals(token)) {
                    owned = purchase;
                }
            }
            result = owned == null ? result(BillingResponseCode.ITEM_NOT_OWNED, "not owned: " + token)
                    : result(BillingResponseCode.OK, "");
            sOwned.remove(owned);
        }
        BillingResult answer = result;
        sMain.post(() -> listener.onConsumeResponse(answer, token));
    }

    /** The purchase screen answered: paid or pending makes a purchase, anything else cancels. */
    private void onFlowResult(SkuDetails skuDetails, boolean paid, boolean pending) {
        Log.i(TAG, "purchase screen answered " + (paid ? "paid" : pending ? "pending" : "unpaid") + " for " + skuDetails.getSku());
        if (!paid && !pending) {
            mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "user cancelled"), null);
            return;
        }
        try {
            String orderId = String.format("GPA.3300-0000-0000-%05d", ++sOrders);
            String json = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", mContext.getPackageName())
                    .put("productId", skuDetails.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", paid ? 0 : 4)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("acknowledged", false).toString();
            // Not Play's RSA signature: a SHA-256 digest of the JSON, so that it follows the content.
            String signature = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)));
            Purchase purchase = new Purchase(json, signature);
            // The account keeps only paid purchases.
            if (paid) {
                sOwned.put(purchase, skuDetails.getType());
                sHistory.put(new PurchaseHistoryRecord(json, signature), skuDetails.getType());
            }
            mListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        } catch (Exception e) {
            mListener.onPurchasesUpdated(result(BillingResponseCode.ERROR, String.valueOf(e)), null);
        }
    }

    private static List<SkuDetails> catalog() throws Exception {
        List<SkuDetails> list = new ArrayList<>();
        String file = System.getProperty(CATALOG_PROPERTY);
        if (TextUtils.isEmpty(file)) {
            return list;
        }
        JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        for (int i = 0; i < products.length(); i++) {
            list.add(new SkuDetails(products.getJSONObject(i).toString()));
        }
        return list;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    /** A headless fragment, so that the purchase screen's result comes back here and not to the host. */
    public static class FlowFragment extends Fragment {
        BillingClient mClient;
        SkuDetails mSkuDetails;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            boolean answered = resultCode == Activity.RESULT_OK && data != null;
            if (mClient != null) {
                mClient.onFlowResult(mSkuDetails, answered && data.getBooleanExtra(BillingFlowActivity.EXTRA_PAID, false),
                        answered && data.getBooleanExtra(BillingFlowActivity.EXTRA_PENDING, false));
            }
        }
    }
}
