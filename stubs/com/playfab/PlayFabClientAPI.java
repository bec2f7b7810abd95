/**
 * Stand-in for the PlayFab client SDK (not the real SDK): keeps players by custom id in memory;
 * one client session at a time; calls other than login are refused before a login. Each call is
 * a FutureTask the caller runs.
 */
package com.playfab;

import android.util.Log;

import com.playfab.PlayFabClientModels.GetTitleDataRequest;
import com.playfab.PlayFabClientModels.GetTitleDataResult;
import com.playfab.PlayFabClientModels.LoginResult;
import com.playfab.PlayFabClientModels.LoginWithCustomIDRequest;
import com.playfab.PlayFabClientModels.PurchaseReceiptFulfillment;
import com.playfab.PlayFabClientModels.ValidateGooglePlayPurchaseRequest;
import com.playfab.PlayFabClientModels.ValidateGooglePlayPurchaseResult;
import com.playfab.PlayFabClientModels.WriteClientPlayerEventRequest;
import com.playfab.PlayFabClientModels.WriteEventResponse;
import com.playfab.PlayFabErrors.PlayFabError;
import com.playfab.PlayFabErrors.PlayFabErrorCode;
import com.playfab.PlayFabErrors.PlayFabResult;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

public class PlayFabClientAPI {
    /** Players of each title by custom id: title/customId -> PlayFabId. */
    private static final Map<String, String> sPlayers = new HashMap<>();
    private static final AtomicLong sEvents = new AtomicLong();
    /**
     * Stands for the session: a login sets it to the player id, unlike the SDK, which keeps a
     * session ticket in PlayFabSettings.
     */
    private static String sSessionPlayer;

    public static FutureTask<PlayFabResult<LoginResult>> LoginWithCustomIDAsync(LoginWithCustomIDRequest request) {
        return new FutureTask<>(() -> {
            // Reads only PlayFabSettings.TitleId and returns an error result, whereas the SDK
            // first takes a TitleId set on the request and throws when neither is set.
            if (PlayFabSettings.TitleId == null || PlayFabSettings.TitleId.isEmpty()) {
                return error(PlayFabErrorCode.InvalidTitleId, 400, "TitleId must be set");
            }
            if (request.CustomId == null || request.CustomId.isEmpty()) {
                return error(PlayFabErrorCode.InvalidParams, 400, "CustomId is required");
            }
            LoginResult result = new LoginResult();
            boolean newlyCreated;
            synchronized (sPlayers) {
                String key = PlayFabSettings.TitleId + "/" + request.CustomId;
                newlyCreated = !sPlayers.containsKey(key);
                if (newlyCreated && !Boolean.TRUE.equals(request.CreateAccount)) {
                    return error(PlayFabErrorCode.AccountNotFound, 400, "User not found");
                }
                if (newlyCreated) {
                    sPlayers.put(key, UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
                }
                result.PlayFabId = sPlayers.get(key);
                sSessionPlayer = result.PlayFabId;
            }
            Log.i("PlayFab", "LoginWithCustomID " + request.CustomId + " tags=" + request.CustomTags
                    + " -> " + result.PlayFabId + (newlyCreated ? " (new)" : ""));
            return ok(result);
        });
    }

    public static FutureTask<PlayFabResult<WriteEventResponse>> WritePlayerEventAsync(WriteClientPlayerEventRequest request) {
        return new FutureTask<>(() -> {
            if (sSessionPlayer == null) {
                return error(PlayFabErrorCode.NotAuthenticated, 401, "Must be logged in to call this method");
            }
            if (request.EventName == null || request.EventName.isEmpty()) {
                return error(PlayFabErrorCode.InvalidParams, 400, "Invalid EventName: " + request.EventName);
            }
            WriteEventResponse result = new WriteEventResponse();
            // Event ids come from a process-wide counter in hex (the third event gets 3, the
            // sixteenth 10), not from the service.
            result.EventId = Long.toHexString(sEvents.incrementAndGet());
            Log.i("PlayFab", "WritePlayerEvent " + sSessionPlayer + " " + request.EventName + " "
                    + (request.Body == null ? "{}" : new JSONObject(request.Body)) + " -> " + result.EventId);
            return ok(result);
        });
    }

    /** The receipt is read for its productId; the stand-in cannot check Google's signature. */
    public static FutureTask<PlayFabResult<ValidateGooglePlayPurchaseResult>> ValidateGooglePlayPurchaseAsync(ValidateGooglePlayPurchaseRequest request) {
        return new FutureTask<>(() -> {
            if (sSessionPlayer == null) {
                return error(PlayFabErrorCode.NotAuthenticated, 401, "Must be logged in to call this method");
            }
            PurchaseReceiptFulfillment fulfillment = new PurchaseReceiptFulfillment();
            try {
                fulfillment.ProductId = new JSONObject(request.ReceiptJson).getString("productId");
            } catch (Exception e) {
                return error(PlayFabErrorCode.InvalidParams, 400, "ReceiptJson is not a Google Play receipt");
            }
            fulfillment.RecordedTransactionCurrency = request.CurrencyCode;
            fulfillment.RecordedTransactionTotal = request.PurchasePrice;
            ValidateGooglePlayPurchaseResult result = new ValidateGooglePlayPurchaseResult();
            result.Fulfillments = Collections.singletonList(fulfillment);
            Log.i("PlayFab", "ValidateGooglePlayPurchase " + sSessionPlayer + " " + fulfillment);
            return ok(result);
        });
    }

    /** The stand-in's titles hold no title data. */
    public static FutureTask<PlayFabResult<GetTitleDataResult>> GetTitleDataAsync(GetTitleDataRequest request) {
        return new FutureTask<>(() -> {
            if (sSessionPlayer == null) {
                return error(PlayFabErrorCode.NotAuthenticated, 401, "Must be logged in to call this method");
            }
            GetTitleDataResult result = new GetTitleDataResult();
            result.Data = new HashMap<>();
            Log.i("PlayFab", "GetTitleData " + PlayFabSettings.TitleId + " -> " + result.Data);
            return ok(result);
        });
    }

    private static <T> PlayFabResult<T> ok(T value) {
        PlayFabResult<T> result = new PlayFabResult<>();
        result.Result = value;
        return result;
    }

    private static <T> PlayFabResult<T> error(PlayFabErrorCode code, int httpCode, String message) {
        Log.i("PlayFab", "error " + code + ": " + message);
        PlayFabError error = new PlayFabError();
        error.pfErrorCode = code;
        error.httpCode = httpCode;
        error.errorMessage = message;
        PlayFabResult<T> result = new PlayFabResult<>();
        result.Error = error;
        return result;
    }
}
