/*
 * Runs the activity's two purchase interfaces against a billing client whose products come from a
 * JSON file named by a system property, and the payment API against the local backend. Each test
 * writes the two-product catalogue before it runs and clears the property after. Purchase screens
 * are BillingFlowActivity launches answered with result intents, where extras choose a paid,
 * pending or cancelled outcome. Replies are checked by code and by the JSON data each carries.
 */
package com.seldalia.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowActivity;
import com.seldalia.backend.Backend;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.manager.SeldaLiaManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Payment V2 and Billing V1 on the billing stand-in, as Unity calls them. */
public class PaymentTest extends UnityTestBase {
    /**
     * Two products: a dollar one with price_amount_micros 990000 and a euro one with 4990000 whose
     * display price uses a comma. The tests expect prices 0.99 and 4.99, that is micros /
     * 1,000,000, not a parse of the display string.
     */
    private static final String CATALOG = "["
            + "{\"productId\":\"coins_100\",\"type\":\"inapp\",\"title\":\"100 Coins\",\"description\":\"A bag of coins\","
            + "\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"iconUrl\":\"http://localhost/coins.png\"},"
            + "{\"productId\":\"gems_50\",\"type\":\"inapp\",\"title\":\"50 Gems\",\"description\":\"A pouch of gems\","
            + "\"price\":\"€4,99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\",\"iconUrl\":\"http://localhost/gems.png\"}]";

    @Before
    public void catalogue() throws Exception {
        // The temp file is deleted when the JVM exits, and its path goes into the property the
        // billing client reads.
        Path file = Files.createTempFile("catalog", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, CATALOG.getBytes(StandardCharsets.UTF_8));
        System.setProperty(BillingClient.CATALOG_PROPERTY, file.toString());
    }

    @After
    public void noCatalogue() {
        // Clearing the property keeps the catalogue from reaching later tests.
        System.clearProperty(BillingClient.CATALOG_PROPERTY);
    }

    @Test
    public void billingV1ListsTheCatalogue() throws Exception {
        // Before onReady, the catalogue query answers -1.
        activity.getCatalogAsync("Shop", "onEarly", "coins_100");
        assertEquals(-1, reply("onEarly").getInt("code"));

        activity.onReady("Shop", "onReady");
        assertEquals(0, reply("onReady").getInt("code"));
        // Unknown ids are dropped: three are asked for and two are returned, and items are looked
        // up by id rather than position.
        activity.getCatalogAsync("Shop", "onCatalog", "gems_50,coins_100,nope");
        JSONObject catalog = reply("onCatalog");
        assertEquals(0, catalog.getInt("code"));
        JSONArray items = catalog.getJSONArray("data");
        assertEquals(2, items.length());
        JSONObject coins = item(items, "coins_100");
        assertEquals(0.99, coins.getDouble("price"), 1e-9);
        // The currency symbol is expected as $ for USD and € for EUR.
        assertEquals("$", coins.getString("priceCurrencySymbol"));
        assertEquals("USD", coins.getString("priceCurrencyCode"));
        assertEquals("100 Coins", coins.getString("title"));
        assertEquals("http://localhost/coins.png", coins.getString("imageURI"));
        JSONObject gems = item(items, "gems_50");
        assertEquals(4.99, gems.getDouble("price"), 1e-9);
        assertEquals("€", gems.getString("priceCurrencySymbol"));

        // A run without a catalogue has no products.
        System.clearProperty(BillingClient.CATALOG_PROPERTY);
        // The property is read per query: with it cleared mid-test, the same call returns an empty
        // list.
        activity.getCatalogAsync("Shop", "onNoCatalog", "coins_100");
        assertEquals(0, reply("onNoCatalog").getJSONArray("data").length());
    }

    @Test
    public void purchaseScreenAnswersUnpaid() throws Exception {
        activity.onReady("Shop", "onReady");
        reply("onReady");
        // An unknown product answers -3 without a screen; otherwise nextScreen below would get
        // that screen first and fail the SKU check.
        activity.purchaseAsync("Shop", "onUnknown", "nope");
        assertEquals(-3, reply("onUnknown").getInt("code"));

        activity.purchaseAsync("Shop", "onCancel", "coins_100");
        ShadowActivity.IntentForResult screen = nextScreen();
        // The screen gets the SKU in EXTRA_SKU; a cancel answers code 1 with an empty data array
        // and leaves nothing owned.
        assertEquals("coins_100", screen.intent.getStringExtra(BillingFlowActivity.EXTRA_SKU));
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        JSONObject cancelled = reply("onCancel");
        assertEquals(1, cancelled.getInt("code"));
        assertEquals(0, cancelled.getJSONArray("data").length());

        activity.getPurchasesAsync("Shop", "onOwned");
        assertEquals(0, reply("onOwned").getJSONArray("data").length());
    }

    @Test
    public void paidPurchaseReachesFinishAnalyticsAndConsume() throws Exception {
        activity.onReady("Shop", "onReady");
        reply("onReady");
        // onPaymentFinish registers the reply method that later receives each finished purchase.
        activity.onPaymentFinish("Shop", "onFinish");
        activity.purchaseAsync("Shop", "onBuy", "coins_100");
        pay(nextScreen());
        JSONObject bought = reply("onBuy");
        assertEquals(0, bought.getInt("code"));
        JSONObject item = bought.getJSONArray("data").getJSONObject(0);
        assertEquals("coins_100", item.getString("productID"));
        String token = item.getString("purchaseToken");
        // signedRequest is two parts joined by --GP--; the second is Base64 of the purchase JSON,
        // whose purchaseToken and orderId must match the reply's purchaseToken and paymentID.
        String[] signed = item.getString("signedRequest").split("--GP--");
        assertEquals(2, signed.length);
        JSONObject original = new JSONObject(new String(Base64.decode(signed[1], Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals(token, original.getString("purchaseToken"));
        assertEquals(item.getString("paymentID"), original.getString("orderId"));

        // 800 ms later the purchase is logged and reaches onPaymentFinish.
        idleFor(1000);
        JSONObject finish = reply("onFinish").getJSONObject("data");
        // Price here is the micros amount over 100: 990000 / 100 = 9900.
        assertEquals(9900, finish.getInt("Price"));
        assertEquals("USD", finish.getString("CurrencyCode"));
        assertEquals(token, finish.getString("PurchaseToken"));
        assertTrue(logged("Singular", "revenue 0.99 USD"));
        // PlayFab validation runs asynchronously, so its log is awaited.
        waitUntil(() -> logged("PlayFab", "ValidateGooglePlayPurchase"));

        activity.getPurchasesAsync("Shop", "onOwned");
        assertEquals(token, reply("onOwned").getJSONArray("data").getJSONObject(0).getString("purchaseToken"));
        // While the product is owned, buying it again answers 7.
        activity.purchaseAsync("Shop", "onBuyAgain", "coins_100");
        assertEquals(7, reply("onBuyAgain").getInt("code"));

        activity.consumePurchaseAsync("Shop", "onConsume", token);
        JSONObject consumed = reply("onConsume");
        assertEquals(0, consumed.getInt("code"));
        assertEquals(token, consumed.getJSONObject("data").getString("purchaseToken"));
        activity.getPurchasesAsync("Shop", "onOwnedAfter");
        assertEquals(0, reply("onOwnedAfter").getJSONArray("data").length());
        // After a consume the purchase is gone, and consuming the same token again answers 8.
        activity.consumePurchaseAsync("Shop", "onConsumeAgain", token);
        assertEquals(8, reply("onConsumeAgain").getInt("code"));
    }

    @Test
    public void paymentV2AnswersErrorsAndUnpaid() throws Exception {
        // payReady answers synchronously; payReadyAsync sends the same readiness to Unity as code
        // 0.
        assertTrue(activity.payReady());
        activity.payReadyAsync("Shop", "onPayReady");
        assertEquals(0, reply("onPayReady").getInt("code"));

        // An empty id list answers -14 and also carries an error object in data, with the code as
        // a string and the error_iap_sku_id_require message.
        activity.getProductsAsync("Shop", "onNoId", "");
        JSONObject noId = reply("onNoId");
        assertEquals(-14, noId.getInt("code"));
        assertEquals("-14", noId.getJSONArray("data").getJSONObject(0).getString("code"));
        assertEquals(activity.getString(R.string.error_iap_sku_id_require), noId.getJSONArray("data").getJSONObject(0).getString("message"));

        // The space after the comma does not stop gems_50 being found, and nope is dropped.
        activity.getProductsAsync("Shop", "onProducts", "gems_50, nope");
        JSONArray products = reply("onProducts").getJSONArray("data");
        assertEquals(1, products.length());
        assertEquals(4.99, item(products, "gems_50").getDouble("price"), 1e-9);
        assertEquals("€", item(products, "gems_50").getString("priceCurrencySymbol"));

        activity.paymentAsync("Shop", "onNoSuch", "nope");
        // An unknown product answers -13 here, where Billing V1 answered -3.
        assertEquals(-13, reply("onNoSuch").getInt("code"));
        activity.paymentAsync("Shop", "onPay", "gems_50");
        // A cancel answers 1 with the error_iap_user_canceled text in data.message.
        shadowOf(activity).receiveResult(nextScreen().intent, Activity.RESULT_CANCELED, null);
        JSONObject unpaid = reply("onPay");
        assertEquals(1, unpaid.getInt("code"));
        assertEquals(activity.getString(R.string.error_iap_user_canceled), unpaid.getJSONObject("data").getString("message"));

        activity.getPurchaseAsync("Shop", "onOwned");
        assertEquals(0, reply("onOwned").getJSONArray("data").length());
        // Consuming with an empty token answers -15.
        activity.consumeAsync("Shop", "onNoToken", "");
        assertEquals(-15, reply("onNoToken").getInt("code"));
    }

    @Test
    public void paymentV2PaidPurchaseIsOwnedUntilConsumed() throws Exception {
        // Payment V2 needs no onReady call before paying.
        activity.onPaymentFinish("Shop", "onFinish");
        activity.paymentAsync("Shop", "onPay", "gems_50");
        pay(nextScreen());
        JSONObject paid = reply("onPay");
        assertEquals(0, paid.getInt("code"));
        assertEquals("gems_50", paid.getJSONObject("data").getString("productID"));
        String token = paid.getJSONObject("data").getString("purchaseToken");
        JSONObject finish = reply("onFinish").getJSONObject("data");
        // The same micros / 100 rule gives 4990000 / 100 = 49900, in EUR.
        assertEquals(49900, finish.getInt("Price"));
        assertEquals("EUR", finish.getString("CurrencyCode"));

        activity.getPurchaseAsync("Shop", "onOwned");
        assertEquals(token, reply("onOwned").getJSONArray("data").getJSONObject(0).getString("purchaseToken"));
        activity.consumeAsync("Shop", "onConsume", token);
        JSONObject consumed = reply("onConsume");
        assertEquals(0, consumed.getInt("code"));
        assertEquals(token, consumed.getJSONObject("data").getString("purchaseToken"));
        activity.consumeAsync("Shop", "onConsumeAgain", token);
        assertEquals(8, reply("onConsumeAgain").getInt("code"));
    }

    @Test
    public void paymentV2PendingPurchaseIsNotPaid() throws Exception {
        activity.onPaymentFinish("Shop", "onFinish");
        activity.paymentAsync("Shop", "onPay", "gems_50");
        // RESULT_OK with EXTRA_PENDING instead of EXTRA_PAID is expected to answer a nonzero code
        // with no token and, waited past the 800 ms finish delay, never to reach onPaymentFinish.
        shadowOf(activity).receiveResult(nextScreen().intent, Activity.RESULT_OK,
                new Intent().putExtra(BillingFlowActivity.EXTRA_PENDING, true));
        JSONObject pending = reply("onPay");
        assertNotEquals(0, pending.getInt("code"));
        assertFalse(pending.getJSONObject("data").has("purchaseToken"));
        idleFor(1000);
        assertNull(find("onFinish"));
    }

    @Test
    public void paymentV2AfterDestroyIsNotInitialised() throws Exception {
        // Once the activity is destroyed, readiness reads false, and the async check answers -11
        // with the code repeated as a string in data.
        controller.pause().stop().destroy();
        assertFalse(activity.payReady());
        activity.payReadyAsync("Shop", "onPayReady");
        JSONObject reply = reply("onPayReady");
        assertEquals(-11, reply.getInt("code"));
        assertEquals("-11", reply.getJSONObject("data").getString("code"));
    }

    @Test
    public void paymentApiAnswersFromTheBackend() throws Exception {
        activity.apiProductsAsync("Shop", "onApiProducts");
        JSONObject products = reply("onApiProducts");
        assertEquals(0, products.getInt("code"));
        // Products come straight from the backend's payment_products data, compared as JSON text.
        assertEquals(Backend.data().getJSONArray("payment_products").toString(), products.getJSONArray("data").toString());

        activity.apiPurchaseAsync("Shop", "onOrdersBefore");
        // The order count before posting lets the test find the new order at that index, the end
        // of the list.
        int before = reply("onOrdersBefore").getJSONArray("data").length();
        // The order is posted for the user id from SeldaLiaManager.getCpUuid(), and
        // apiPurchaseAsync is expected to list it.
        String user = SeldaLiaManager.getCpUuid();
        assertEquals(0, post("user_id=" + enc(user) + "&product_id=coins_100&purchase_token=tok-1").getInt("code"));
        activity.apiPurchaseAsync("Shop", "onOrders");
        JSONArray orders = reply("onOrders").getJSONArray("data");
        assertEquals(before + 1, orders.length());
        assertEquals("coins_100", orders.getJSONObject(before).getString("product_id"));
        assertEquals("tok-1", orders.getJSONObject(before).getString("purchase_token"));
    }

    private ShadowActivity.IntentForResult nextScreen() {
        // The same wait as the login screens: poll for the next activity started for a result,
        // then insist it is BillingFlowActivity.
        ShadowActivity.IntentForResult[] screen = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (screen[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(BillingFlowActivity.class.getName(), screen[0].intent.getComponent().getClassName());
        return screen[0];
    }

    /** Only a test pays: RESULT_OK with the boolean paid extra. */
    private void pay(ShadowActivity.IntentForResult screen) {
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK,
                new Intent().putExtra(BillingFlowActivity.EXTRA_PAID, true));
    }

    private static JSONObject item(JSONArray items, String productId) throws Exception {
        // Looks up by productID rather than position, since the tests do not fix reply order.
        for (int i = 0; i < items.length(); i++) {
            if (productId.equals(items.getJSONObject(i).getString("productID"))) {
                return items.getJSONObject(i);
            }
        }
        throw new AssertionError(productId + " missing from " + items);
    }

    private static String enc(String value) throws Exception {
        // The user id is URL-encoded before it goes into the form body.
        return URLEncoder.encode(value, "UTF-8");
    }

    /** Records an order as the game's server would. */
    private static JSONObject post(String form) throws Exception {
        // Posts the form to /payment/orders on the loopback address and Backend.PORT.
        // getInputStream throws an IOException for an HTTP error status, so a rejected post fails
        // the test instead of returning a code.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + Backend.PORT + "/payment/orders").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
