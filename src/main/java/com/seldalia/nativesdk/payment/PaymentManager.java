/*
 * Wraps Google Play Billing for in-app products and answers in JSON with PPIapError codes. init
 * builds the single client and connects it; each public call checks for a client first and answers
 * CLIENT_NOT_INIT without one. Product lookups go through querySkuDetails, which caches every
 * returned SkuDetails by id in mSkuDetailsMap, so paymentAsync can launch a known product without
 * asking again. A purchase flow parks its product and listener in mPaySkuDetails and mPayListener
 * until onPurchasesUpdated takes and clears them. onDestroy ends the client and drops the cache
 * and any flow under way, and init calls it first.
 */
package com.seldalia.nativesdk.payment;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.seldalia.nativesdk.interfaces.CommonCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonListCompleteListener;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.payment.exts.PPIapError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment V2: one billing client for the app, made by init. A failure answers with its PPIapError
 * code and toJSONObject() (in a one-item array for list answers). Products and purchases answer in
 * the shapes that SeldaLiaManager's getCatalogAsync and getPurchasesAsync build.
 */
public class PaymentManager {

    /**
     * Called before the flow's own listener, and only for a purchase in the PURCHASED state whose
     * product the flow knew.
     */
    public interface PaymentSuccessListener {
        void onSuccess(SkuDetails skuDetails, Purchase purchase);
    }

    /**
     * volatile so that the unlocked read in getInstance sees a fully built instance.
     */
    private static volatile PaymentManager mPaymentManager;

    private BillingClient mBillingClient;
    /**
     * Filled by querySkuDetails with any product the store returns and emptied by onDestroy, so it
     * only holds products of the current client.
     */
    private final Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    /**
     * Not cleared by onDestroy, so the hook outlives a re-init.
     */
    private PaymentSuccessListener mPaymentSuccessListener;
    // The purchase flow under way: its product and listener.
    private SkuDetails mPaySkuDetails;
    private CommonCompleteListener mPayListener;

    /**
     * Double-checked locking: once made, the instance is returned without taking the lock; the
     * inner check stops two threads that both saw null from each making one.
     */
    public static PaymentManager getInstance() {
        if (mPaymentManager == null) {
            synchronized (PaymentManager.class) {
                if (mPaymentManager == null) {
                    mPaymentManager = new PaymentManager();
                }
            }
        }
        return mPaymentManager;
    }

    public static boolean hasInstance() {
        return mPaymentManager != null;
    }

    /**
     * Makes a new billing client for the activity (ending the previous one) and connects it.
     */
    public void init(Activity activity) {
        // Ends the old client first and drops its cached products and pending flow, so nothing of
        // the previous activity's client is left.
        onDestroy();
        mBillingClient = BillingClient.newBuilder(activity).setListener(this::onPurchasesUpdated).enablePendingPurchases().build();
        // With a null listener the setup result is only logged.
        connect(null);
    }

    public boolean payReady() {
        return mBillingClient != null && mBillingClient.isReady();
    }

    /**
     * Answers 0 when connected; otherwise connects and answers with the connection's result.
     */
    public void payReadyAsync(CommonCompleteListener listener) {
        if (mBillingClient == null) {
            answer(listener, PPIapError.error(PPIapError.CLIENT_NOT_INIT));
        } else if (mBillingClient.isReady()) {
            answer(listener, PPIapError.noError());
        } else {
            connect(listener);
        }
    }

    private void connect(CommonCompleteListener listener) {
        // A disconnect is only logged; nothing reconnects here, but payReadyAsync connects again
        // when the client reports it is not ready.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Util.log("Payment V2 connected: " + billingResult.getResponseCode());
                answer(listener, error(billingResult));
            }

            @Override
            public void onBillingServiceDisconnected() {
                Util.log("Payment V2 disconnected");
            }
        });
    }

    /**
     * productIds are comma separated; unknown ids are left out of the answer.
     */
    public void productsAsync(String productIds, CommonListCompleteListener listener) {
        if (mBillingClient == null) {
            answerList(listener, PPIapError.error(PPIapError.CLIENT_NOT_INIT));
            return;
        }
        if (TextUtils.isEmpty(productIds)) {
            answerList(listener, PPIapError.error(PPIapError.SKU_ID_REQUIRE));
            return;
        }
        List<String> skuList = new ArrayList<>();
        // Each id is trimmed and blanks are dropped: "a, b,,c" gives a, b and c.
        for (String id : productIds.split(",")) {
            if (!TextUtils.isEmpty(id.trim())) {
                skuList.add(id.trim());
            }
        }
        querySkuDetails(skuList, (billingResult, skuDetailsList) -> {
            // A null list is treated as a failure even when the code is OK.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                answerList(listener, error(billingResult));
                return;
            }
            JSONArray arr = new JSONArray();
            // A JSONException stops the loop; the items already added are still answered with OK.
            try {
                for (SkuDetails skuDetails : skuDetailsList) {
                    arr.put(productJson(skuDetails));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onComplete(PPIapError.OK, arr);
            }
        });
    }

    /**
     * The hook that a paid purchase reaches, with its product.
     */
    public void onPaymentSuccess(PaymentSuccessListener listener) {
        mPaymentSuccessListener = listener;
    }

    /**
     * Buys one product: the answer is the purchase, or the error (e.g. the user cancelled).
     */
    public void paymentAsync(Activity activity, String productId, CommonCompleteListener listener) {
        if (mBillingClient == null) {
            answer(listener, PPIapError.error(PPIapError.CLIENT_NOT_INIT));
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            answer(listener, PPIapError.error(PPIapError.SKU_ID_REQUIRE));
            return;
        }
        // Products seen in any earlier query launch at once, with no new store request.
        SkuDetails cached = mSkuDetailsMap.get(productId);
        if (cached != null) {
            launchPurchase(activity, cached, listener);
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        querySkuDetails(skuList, (billingResult, skuDetailsList) -> {
            // Read from the cache that querySkuDetails has just filled, not from the returned
            // list.
            SkuDetails skuDetails = mSkuDetailsMap.get(productId);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                answer(listener, error(billingResult));
            } else if (skuDetails == null) {
                // The store answered OK but did not return this id.
                answer(listener, PPIapError.error(PPIapError.SKU_ID_NOT_FOUND));
            } else {
                launchPurchase(activity, skuDetails, listener);
            }
        });
    }

    private void launchPurchase(Activity activity, SkuDetails skuDetails, CommonCompleteListener listener) {
        // Stored before launching so that a failed launch, routed through onPurchasesUpdated,
        // finds them; a second launch before the first answers replaces the first listener.
        mPaySkuDetails = skuDetails;
        mPayListener = listener;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, params);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // A launch that cannot start answers through the same path as a finished flow, with
            // the launch's error.
            onPurchasesUpdated(billingResult, null);
        }
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The flow's state is taken and cleared first, so each flow is answered once, and an
        // update arriving with no flow under way finds a null listener, which answer skips.
        CommonCompleteListener listener = mPayListener;
        SkuDetails skuDetails = mPaySkuDetails;
        mPayListener = null;
        mPaySkuDetails = null;
        // When the code is OK but no purchase came, error() gives noError, so the listener gets 0
        // with no purchase data.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            answer(listener, error(billingResult));
            return;
        }
        // Only the first purchase of the update is used, since one flow buys one product.
        Purchase purchase = purchases.get(0);
        // A pending purchase is not paid yet: it answers an error, with no purchase.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            answer(listener, PPIapError.error(PPIapError.ERROR));
            return;
        }
        // The success hook needs the flow's product, so a paid update that arrives with no flow
        // under way reaches neither hook nor listener.
        if (skuDetails != null && mPaymentSuccessListener != null) {
            mPaymentSuccessListener.onSuccess(skuDetails, purchase);
        }
        if (listener != null) {
            try {
                listener.onComplete(PPIapError.OK, purchaseJson(purchase));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The owned (not yet consumed) purchases.
     */
    public void getPurchaseAsync(CommonListCompleteListener listener) {
        if (mBillingClient == null) {
            answerList(listener, PPIapError.error(PPIapError.CLIENT_NOT_INIT));
            return;
        }
        // Only in-app products are queried, matching the INAPP type used for product lookups.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                answerList(listener, error(billingResult));
                return;
            }
            JSONArray arr = new JSONArray();
            try {
                for (Purchase purchase : purchases) {
                    // Pending purchases are left out, so the answer holds only paid, unconsumed
                    // ones.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        arr.put(purchaseJson(purchase));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onComplete(PPIapError.OK, arr);
            }
        });
    }

    /**
     * Answers the code and message, with the purchaseToken.
     */
    public void consumeAsync(String purchaseToken, CommonCompleteListener listener) {
        if (mBillingClient == null) {
            answer(listener, PPIapError.error(PPIapError.CLIENT_NOT_INIT));
            return;
        }
        if (TextUtils.isEmpty(purchaseToken)) {
            answer(listener, PPIapError.error(PPIapError.TOKEN_REQUIRE));
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The token is added to the answer so that a caller running several consumes can tell
        // which one finished.
        mBillingClient.consumeAsync(params, (billingResult, token) -> {
            PPIapError error = error(billingResult);
            JSONObject json = error.toJSONObject();
            try {
                json.put("purchaseToken", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onComplete(error.getCode(), json);
            }
        });
    }

    public void onDestroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        // The success hook is kept; everything tied to the ended client is dropped.
        mBillingClient = null;
        mSkuDetailsMap.clear();
        mPayListener = null;
        mPaySkuDetails = null;
    }

    private void querySkuDetails(List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        // Products are cached whenever a list comes back, before the caller's listener sees the
        // result.
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
            }
            listener.onSkuDetailsResponse(billingResult, skuDetailsList);
        });
    }

    /**
     * As getCatalogAsync: "$0.99" gives price 0.99 (from the micros) and priceCurrencySymbol "$".
     */
    private static JSONObject productJson(SkuDetails skuDetails) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("productID", skuDetails.getSku());
        item.put("title", skuDetails.getTitle());
        item.put("description", skuDetails.getDescription());
        item.put("imageURI", skuDetails.getIconUrl());
        // Micros divided by a million: 990000 gives 0.99.
        item.put("price", skuDetails.getPriceAmountMicros() / 1000000.0);
        item.put("priceCurrencyCode", skuDetails.getPriceCurrencyCode());
        // Strips digits, commas and dots from the formatted price: "US$1,234.00" gives "US$".
        item.put("priceCurrencySymbol", skuDetails.getPrice().replaceAll("[\\d,.]", "").trim());
        return item;
    }

    /**
     * As getPurchasesAsync: time in seconds, signedRequest = signature "--GP--" Base64(JSON).
     */
    private static JSONObject purchaseJson(Purchase purchase) throws JSONException {
        JSONObject item = new JSONObject();
        // Only the first product id of the purchase is reported.
        item.put("productID", purchase.getSkus().get(0));
        // Milliseconds to whole seconds by integer division: 1500 gives 1.
        item.put("purchaseTime", purchase.getPurchaseTime() / 1000);
        item.put("purchaseToken", purchase.getPurchaseToken());
        // NO_WRAP keeps the Base64 on one line, with no line breaks inside the signed string.
        item.put("signedRequest", purchase.getSignature() + "--GP--" + Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP));
        item.put("paymentID", purchase.getOrderId());
        // Always false here, since both callers report purchases before they are consumed.
        item.put("isConsumed", false);
        item.put("developerPayload", purchase.getDeveloperPayload());
        return item;
    }

    private static PPIapError error(BillingResult billingResult) {
        // A response code equal to PPIapError.OK gives noError; any other is handed whole to
        // PPIapError.init.
        return billingResult.getResponseCode() == PPIapError.OK ? PPIapError.noError() : PPIapError.init(billingResult);
    }

    private static void answer(CommonCompleteListener listener, PPIapError error) {
        if (listener != null) {
            listener.onComplete(error.getCode(), error.toJSONObject());
        }
    }

    /**
     * The error object goes in a one-item array so that list listeners always get an array.
     */
    private static void answerList(CommonListCompleteListener listener, PPIapError error) {
        if (listener != null) {
            listener.onComplete(error.getCode(), new JSONArray().put(error.toJSONObject()));
        }
    }
}
