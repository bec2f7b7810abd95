/*
 * Wraps PlayFab client calls behind a lazily created singleton and one Callback shape, which
 * receives either a string map or a PFMError. init stores the title id, and loginWithId must
 * succeed before googlePlayPurchase or playerEvent will send anything; getTitleData has no such
 * check. Each request's FutureTask runs on a new thread while a single-thread scheduler polls it
 * every 10 ms. Once the task is done, the scheduler shuts itself down and passes the result or
 * error to the caller on that scheduler thread. PF_INIT and PF_LOGIN are static, so every caller
 * shares them.
 */
package com.seldalia.nativesdk.manager;

import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.playfab.PlayFabSettings;
import com.seldalia.nativesdk.lib.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PlayFabManager {

    private volatile static PlayFabManager sInstance = null;
    /**
     * Set only by init.
     */
    private static boolean PF_INIT;
    /**
     * Set only by a successful loginWithId and never cleared in this class.
     */
    private static boolean PF_LOGIN;
    /**
     * Polling period in milliseconds for PFTaskThreadScheduled.
     */
    private final static int scheduledSpeed = 10;

    private PlayFabManager() {

    }

    /**
     * Double-checked creation. sInstance is volatile, so a thread that skips the lock still sees a
     * fully built instance.
     */
    public static PlayFabManager getInstance() {
        if (null == sInstance) {
            synchronized (AdMobExtManager.class) {
                if (null == sInstance) {
                    sInstance = new PlayFabManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * As called from PFTaskThreadScheduled, exactly one of the two arguments is non-null.
     */
    private interface ScheduledFinished<ResultT> {
        void onFinished(final ResultT Result, final PlayFabErrors.PlayFabError error);
    }

    /**
     * Starts the task on its own thread, then checks isDone every 10 ms from a fresh scheduler.
     * The finished callback therefore runs on that scheduler's thread, not the main thread.
     */
    private <ResultT> void PFTaskThreadScheduled(FutureTask<PlayFabErrors.PlayFabResult<ResultT>> task, ScheduledFinished<ResultT> finished) {
        new Thread(task).start();
        ScheduledExecutorService shutdownScheduler = Executors.newSingleThreadScheduledExecutor();
        shutdownScheduler.scheduleAtFixedRate(() -> {
            if (task.isDone()) {
                // Shut down before the result is handled, so no further periodic runs start and
                // finished is called only once per task.
                shutdownScheduler.shutdown();
                PlayFabErrors.PlayFabResult<ResultT> playFabResult = null;
                // Kept only when get() returns null without throwing. An exception replaces it
                // with its message.
                String errStr = "result is null";
                try {
                    playFabResult = task.get();
                } catch (Exception e) {
                    errStr = e.getLocalizedMessage();
                    e.printStackTrace();
                }

                // A Result is preferred over an Error. When both are null, a synthetic Unknown
                // error is passed instead.
                if (playFabResult != null) {
                    if (playFabResult.Result != null) {
                        finished.onFinished(playFabResult.Result, null);
                    } else if (playFabResult.Error != null) {
                        finished.onFinished(null, playFabResult.Error);
                    } else {
                        finished.onFinished(null, PFError("Result and Error both null"));
                    }
                } else {
                    finished.onFinished(null, PFError(errStr));
                }
            }
        }, 0, scheduledSpeed, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds an error with code Unknown and the given message. httpCode and errorDetails keep
     * their defaults.
     */
    private PlayFabErrors.PlayFabError PFError(String errorMessage) {
        PlayFabErrors.PlayFabError pfError = new PlayFabErrors.PlayFabError();
        pfError.pfErrorCode = PlayFabErrors.PlayFabErrorCode.Unknown;
        pfError.errorMessage = errorMessage;
        return pfError;
    }

    /**
     * Makes no network call. It only sets the global title id and the PF_INIT flag.
     */
    public void init(final String TitleID) {
        PlayFabSettings.TitleId = TitleID;
        PF_INIT = true;
    }

    public void loginWithId(final String UserID, final PlayFabManager.Callback CB) {

        if (!PF_INIT) {
            CB.onFinished(null, new PFMError(PFError("PlayFab not init.")));
            return;
        }

        PlayFabClientModels.LoginWithCustomIDRequest request = new PlayFabClientModels.LoginWithCustomIDRequest();
        request.CustomId = UserID;
        // Builds an anonymous HashMap subclass that carries one entry.
        request.CustomTags = new HashMap<String, String>() {{
            put("Platform", "Android");
        }};
        // With CreateAccount set, PlayFab creates a new account when the custom id is unknown
        // instead of failing.
        request.CreateAccount = true;

        PFTaskThreadScheduled(PlayFabClientAPI.LoginWithCustomIDAsync(request), (res, err) -> {

            // Both checks run, but ScheduledFinished never supplies both values, so CB is called
            // exactly once.
            if (res != null) {
                PF_LOGIN = true;
                CB.onFinished(new HashMap<String, String>() {
                    {
                        put("PlayFabId", res.PlayFabId);
                    }
                }, null);
            }

            if (err != null) {
                Util.log(formatPlayFabError(err));
                CB.onFinished(null, new PFMError(err));
            }
        });
    }

    public boolean isReady() {
        return PF_LOGIN;
    }

    /**
     * Sends the request whether or not init or login has happened. Any failure arrives as a
     * PFMError.
     */
    public void getTitleData(final PlayFabManager.Callback CB) {

        PFTaskThreadScheduled(PlayFabClientAPI.GetTitleDataAsync(new PlayFabClientModels.GetTitleDataRequest()), (res, err) -> {

            if (err != null) {
                Util.log(formatPlayFabError(err));
                CB.onFinished(null, new PFMError(err));
                return;
            }

            if (res != null) {
                CB.onFinished(new HashMap<String, String>() {{
                    // Copies every title-data entry into the result map. An empty Data gives an
                    // empty map.
                    for (String key : res.Data.keySet()) {
                        put(key, res.Data.get(key));
                    }
                }}, null);
            }
        });
    }

    /**
     * Requires PF_LOGIN. On success the callback gets an empty map, and the fulfillments are only
     * logged.
     */
    public void googlePlayPurchase(final String CurrencyCode, final long PurchasePrice, final String ReceiptJson, final String Signature, final PlayFabManager.Callback CB) {

        if (!PF_LOGIN) {
            CB.onFinished(null, new PFMError(PFError("PlayFab not login.")));
            return;
        }

        PlayFabClientModels.ValidateGooglePlayPurchaseRequest request = new PlayFabClientModels.ValidateGooglePlayPurchaseRequest();
        request.CurrencyCode = CurrencyCode;
        request.PurchasePrice = PurchasePrice;
        request.ReceiptJson = ReceiptJson;
        request.Signature = Signature;

        PFTaskThreadScheduled(PlayFabClientAPI.ValidateGooglePlayPurchaseAsync(request), (res, err) -> {

            if (res != null) {
                Util.log("Validation successful: " + res.Fulfillments.toString());
                CB.onFinished(new HashMap<String, String>(), null);
            }

            if (err != null) {
                Util.log(formatPlayFabError(err));
                CB.onFinished(null, new PFMError(err));
            }
        });
    }

    /**
     * Requires PF_LOGIN. On success the map holds the new event's id under "EventId".
     */
    public void playerEvent(String EventName, Map<String, Object> Body, final PlayFabManager.Callback CB) {

        if (!PF_LOGIN) {
            CB.onFinished(null, new PFMError(PFError("PlayFab not login.")));
            return;
        }

        PlayFabClientModels.WriteClientPlayerEventRequest request = new PlayFabClientModels.WriteClientPlayerEventRequest();
        request.EventName = EventName;
        request.Body = Body;

        PFTaskThreadScheduled(PlayFabClientAPI.WritePlayerEventAsync(request), (res, err) -> {

            if (res != null) {
                CB.onFinished(new HashMap<String, String>() {
                    {
                        put("EventId", res.EventId);
                    }
                }, null);
            }

            if (err != null) {
                Util.log(formatPlayFabError(err));
                CB.onFinished(null, new PFMError(err));
            }
        });
    }

    /**
     * Returns null for a null error and an empty string when it has neither a message nor details.
     * Each detail message adds one line, so a key with two messages adds two lines.
     */
    private static String formatPlayFabError(PlayFabErrors.PlayFabError pfError) {

        if (pfError == null) {
            return null;
        }

        StringBuilder errorInString = new StringBuilder();

        if (pfError.errorMessage != null) {
            errorInString.append("errorMessage: ")
                    .append(pfError.errorMessage)
                    .append(" pfErrorCode.id: ")
                    .append(pfError.pfErrorCode.id)
                    .append(" pfErrorCode.name: ")
                    .append(pfError.pfErrorCode.name())
                    .append(" httpCode: ")
                    .append(pfError.httpCode);
        }

        if (pfError.errorDetails != null) {
            for (Map.Entry<String, List<String>> error : pfError.errorDetails.entrySet()) {
                for (String message : error.getValue()) {
                    errorInString.append("\n")
                            .append("key: ")
                            .append(error.getKey())
                            .append(" message: ")
                            .append(message)
                            .append(" pfErrorCode.id: ")
                            .append(pfError.pfErrorCode.id);
                }
            }
        }

        return errorInString.toString();
    }

    /**
     * Copies the PlayFab error fields one to one. code holds the HTTP status, and details refers
     * to the same map as the source error.
     */
    public static class PFMError {

        public int code;
        public int id;
        public String name;
        public String message;
        public Map<String, List<String>> details;

        public PFMError(PlayFabErrors.PlayFabError pfError) {
            code = pfError.httpCode;
            id = pfError.pfErrorCode.id;
            name = pfError.pfErrorCode.name();
            message = pfError.errorMessage;
            details = pfError.errorDetails;
        }

        @Override
        public String toString() {
            return "PFMError{" +
                    "code=" + code +
                    ", id=" + id +
                    ", name='" + name + '\'' +
                    ", message='" + message + '\'' +
                    ", details=" + details +
                    '}';
        }
    }

    /**
     * Every call made in this class passes exactly one non-null argument: the result map on
     * success, otherwise the error.
     */
    public interface Callback {
        void onFinished(final Map<String, String> Result, final PFMError error);
    }
}
