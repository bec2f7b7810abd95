/**
 * Stand-in for the SDK's payment API (not the real service). GET /payment/products answers the
 * "payment_products" of stubs/backend-data.json; GET /payment/orders?user_id= answers that user's
 * orders, kept in memory. A POST to /payment/orders (user_id, product_id, purchase_token) records
 * an order, as the game's server does for a purchase it has verified; here only tests do that.
 * Answers are {"code":0,"data":[...]} or {"code":N,"msg":"..."}.
 */
package com.seldalia.backend;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendPayment {
    private static final Map<String, List<JSONObject>> sOrders = new ConcurrentHashMap<>();
    private static final AtomicInteger sOrderSeq = new AtomicInteger(1000);

    public static void register() {
        Backend.route("/payment/products", BackendPayment::products);
        Backend.route("/payment/orders", BackendPayment::orders);
    }

    private static Backend.Reply products(Backend.Req req) throws Exception {
        Log.i("Backend", "payment products for " + req.param("package_name"));
        JSONArray products = Backend.data().optJSONArray("payment_products");
        return ok(products != null ? products : new JSONArray());
    }

    private static Backend.Reply orders(Backend.Req req) throws Exception {
        String userId = req.param("user_id");
        Log.i("Backend", "payment orders " + req.method + " user " + userId);
        if (userId.isEmpty()) {
            return error(1, "user_id required");
        }
        List<JSONObject> orders = sOrders.computeIfAbsent(userId, id -> new ArrayList<>());
        if (req.method.equals("POST")) {
            String productId = req.param("product_id");
            String token = req.param("purchase_token");
            if (product(productId) == null) {
                return error(2, "unknown product: " + productId);
            }
            if (token.isEmpty()) {
                return error(3, "purchase_token required");
            }
            synchronized (orders) {
                orders.add(new JSONObject()
                        .put("order_id", "SO" + sOrderSeq.incrementAndGet())
                        .put("product_id", productId)
                        .put("purchase_token", token)
                        .put("status", "paid")
                        .put("time", System.currentTimeMillis() / 1000));
            }
        }
        synchronized (orders) {
            return ok(new JSONArray(orders));
        }
    }

    private static JSONObject product(String productId) {
        JSONArray products = Backend.data().optJSONArray("payment_products");
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product != null && productId.equals(product.optString("product_id"))) {
                return product;
            }
        }
        return null;
    }

    private static Backend.Reply ok(JSONArray data) throws Exception {
        return Backend.json(new JSONObject().put("code", 0).put("data", data));
    }

    private static Backend.Reply error(int code, String msg) throws Exception {
        return Backend.json(new JSONObject().put("code", code).put("msg", msg));
    }
}
