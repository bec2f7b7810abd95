package com.seldalia.nativesdk.payment;

import android.app.Activity;

import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.interfaces.CommonListCompleteListener;
import com.seldalia.nativesdk.lib.Http;
import com.seldalia.nativesdk.lib.Json;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.lib.WeakUtils;
import com.seldalia.nativesdk.manager.SeldaLiaManager;
import com.seldalia.nativesdk.payment.exts.PPIapError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * The SDK's payment API for the current user (SeldaLiaManager.getCpUuid()). The server answers
 * {"code":0,"data":[...]}; the listener gets, on the main thread, 0 and that list, or a PPIapError
 * code and toJSONObject() in a one-item array.
 */
public class PaymentApi {

    /**
     * The products that the server sells for this app.
     */
    public static void productList(CommonListCompleteListener listener) {
        request(R.string.pp_payment_products_api, listener);
    }

    /**
     * The orders that the server holds for this user.
     */
    public static void orderCheck(CommonListCompleteListener listener) {
        request(R.string.pp_payment_orders_api, listener);
    }

    private static void request(int urlId, CommonListCompleteListener listener) {
        Activity activity = WeakUtils.getMainActivity();
        if (activity == null) {
            answer(listener, PPIapError.error(PPIapError.CLIENT_NOT_INIT), null);
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("package_name", SeldaLiaManager.PACKAGE_NAME);
        param.put("user_id", SeldaLiaManager.getCpUuid());
        Http.get(activity.getString(urlId), param, null, (success, json) -> {
            Util.log("payment api " + success + " " + json);
            if (!success) {
                answer(listener, PPIapError.init(PPIapError.CONNECTION_FAIL, json.optString(Json.MESSAGE_KEY)), null);
            } else if (json.optInt("code", PPIapError.ERROR) != PPIapError.OK) {
                answer(listener, PPIapError.init(json.optInt("code", PPIapError.ERROR), json.optString("msg")), null);
            } else {
                JSONArray data = json.optJSONArray("data");
                answer(listener, PPIapError.noError(), data != null ? data : new JSONArray());
            }
        });
    }

    private static void answer(CommonListCompleteListener listener, PPIapError error, JSONArray data) {
        if (listener == null) {
            return;
        }
        JSONArray result = data != null ? data : new JSONArray().put(error.toJSONObject());
        Util.getMainHandler().post(() -> listener.onComplete(error.getCode(), result));
    }
}
