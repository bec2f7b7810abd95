/** Stand-in for the PlayFab client SDK (not the real SDK): the requests and results PlayFabManager uses. */
package com.playfab;

import java.util.List;
import java.util.Map;

/**
 * Each model carries only a few of the PlayFab SDK's fields; the SDK's LoginResult, for example,
 * also carries SessionTicket and NewlyCreated.
 */
public class PlayFabClientModels {

    public static class LoginWithCustomIDRequest {
        public String CustomId;
        public Map<String, String> CustomTags;
        public Boolean CreateAccount;
    }

    public static class LoginResult {
        public String PlayFabId;
    }

    public static class WriteClientPlayerEventRequest {
        public String EventName;
        public Map<String, Object> Body;
    }

    public static class WriteEventResponse {
        public String EventId;
    }

    public static class ValidateGooglePlayPurchaseRequest {
        public String CurrencyCode;
        public Long PurchasePrice;
        public String ReceiptJson;
        public String Signature;
    }

    public static class PurchaseReceiptFulfillment {
        public String RecordedTransactionCurrency;
        public Long RecordedTransactionTotal;
        public String ProductId;

        @Override
        public String toString() {
            return "{" + ProductId + " " + RecordedTransactionTotal + " " + RecordedTransactionCurrency + "}";
        }
    }

    public static class ValidateGooglePlayPurchaseResult {
        public List<PurchaseReceiptFulfillment> Fulfillments;
    }

    public static class GetTitleDataRequest {
    }

    public static class GetTitleDataResult {
        public Map<String, String> Data;
    }
}
