/*
 * Talks to an email-collection backend in three steps, each signed with a JWT that is fetched once
 * and cached in static fields. assertToken either reports the cached token as usable or posts the
 * package name and access key to fetch a new one; userLogin, submitEmail and emailFinished each
 * send their own request inside its callback. userLogin must succeed first, because it stores the
 * server-issued UUID that the other two send and check for. The token, its expiry and the UUID are
 * process-wide statics shared by every caller, and Callback is invoked either synchronously or
 * from the HTTP callback thread.
 */
package com.seldalia.nativesdk.lib;

import android.content.Context;
import android.text.TextUtils;

import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.Constants;
import com.seldalia.nativesdk.classes.dataclass.UserData;
import com.seldalia.nativesdk.manager.GPLoginManager;
import com.seldalia.nativesdk.manager.SeldaLiaManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EmailApi {
    public static final int STATE_FINISHED = 0;

    /**
     * Added to Util.timestamp() on each fetch, so a token is treated as valid for 86400 units of
     * that clock.
     */
    private static final int tokenLife = 24 * 60 * 60;
    /**
     * Zero until the first token fetch, which isTokenExpire treats as expired.
     */
    private static long tokenExpire;
    /**
     * Empty until userLogin receives a data object; submitEmail and emailFinished refuse to run
     * while it is empty.
     */
    private static String UUID = "";
    private static String mApiToken = "";
    private static final String JWT = "JWT ";

    public interface Callback {
        void onFinish(boolean success, JSONObject object);
    }

    /**
     * Reports success without any request when a token is cached and unexpired; otherwise fetches
     * one and reports the outcome, so callers should read mApiToken only after a successful
     * callback.
     */
    protected static void assertToken(Context context, Callback callback) {
        if (TextUtils.isEmpty(mApiToken) || isTokenExpire()) {
            String tokenUri = context.getString(R.string.api_token_uri);
            String accessKey = context.getString(R.string.api_access_key);

            // A missing access key fails immediately, before any network call.
            if (TextUtils.isEmpty(accessKey)) {
                callback.onFinish(false, Json.messageJson("access key empty"));
                return;
            }
            Map<String, String> param = new HashMap<String, String>() {{
                put("packageName", SeldaLiaManager.PACKAGE_NAME);
                put("accessKey", accessKey);
            }};
            // On the failure path of Http.postJson, its own error JSON is passed through unchanged
            // to callback.
            Http.postJson(tokenUri, new JSONObject(param),
                    new HashMap<String, String>() {{
                        put("Accept-Language", Util.getLangCode(context));
                    }},
                    ((success, json) -> {
                        if (success) {
                            String token = json.optString("access_token");
                            // A reply that parses but lacks access_token is turned into a failure
                            // carrying the server's error message.
                            if (!TextUtils.isEmpty(token)) {
                                mApiToken = token;
                                tokenExpire = Util.timestamp() + tokenLife;
                            } else {
                                success = false;
                                json = Json.messageJson(Http.pullErrorMsg(json, Constants.EMAIL_API_ERROR_MSG));
                            }
                        }
                        callback.onFinish(success, json);
                    })
            );

        } else {
            // This branch calls back on the caller's thread, before assertToken returns.
            callback.onFinish(true, Json.messageJson("OK"));
        }
    }

    private static boolean isTokenExpire() {
        // Only a time strictly after the expiry counts as expired; a timestamp equal to
        // tokenExpire still counts as valid.
        return tokenExpire <= 0 || Util.timestamp() > tokenExpire;
    }

    public static void userLogin(Context context, UserData data, Callback callback) {
        String loginUri = context.getString(R.string.api_login_uri);
        // Built before the token check; only the headers depend on the token.
        Map<String, String> param = new HashMap<String, String>() {{
            put("platform", Util.PLATFORM);
            put("packageName", SeldaLiaManager.PACKAGE_NAME);
            put("lang", Util.getLangCode(context));
            put("version", SeldaLiaManager.VERSION_CODE);
            put("loginType", GPLoginManager.LOGIN_TYPE);
            put("deviceId", SeldaLiaManager.DEVICE_ID);
            put("thirdUuid", data.getId());
            put("thirdUserName",data.getName());
            put("thirdUserAvatar",data.getAvatar());
        }};

        assertToken(context, (success, json) -> {
            if (!success) {
                callback.onFinish(false, json);
                return;
            }
            Map<String, String> head = new HashMap<String, String>() {{
                put("Accept-Language", Util.getLangCode(context));
                // mApiToken is read here, after assertToken has stored any newly fetched token.
                put("Authorization", JWT + mApiToken);
            }};
            Http.postJson(loginUri, new JSONObject(param), head,
                    ((ok, result) -> {
                        if (ok) {
                            // The server signals success with errorCode 0; a missing errorCode
                            // defaults to -1 and so counts as an error.
                            int errorCode = result.optInt("errorCode", -1);
                            if (errorCode == 0) {
                                ok = true;
                                // Only the data object is passed on; if it is absent, result
                                // becomes null and the caller gets ok true with an "empty json
                                // data" message.
                                result = result.optJSONObject("data");
                                if (result != null) {
                                    // Stored even when the reply has no uuid, in which case UUID
                                    // becomes empty and later submitEmail and emailFinished calls
                                    // are refused.
                                    UUID = result.optString("uuid", "");
                                    ReportApi.reportInThread(context, UUID);
                                }
                            } else {
                                ok = false;
                                result = Json.messageJson(Http.pullErrorMsg(result, Constants.EMAIL_API_ERROR_MSG));
                            }
                        }
                        callback.onFinish(ok, result == null ? Json.messageJson("empty json data") : result);
                    })
            );
        });
    }

    public static void submitEmail(Context context, String email, Callback callback) {
        // Requires a prior successful userLogin; otherwise fails synchronously without touching
        // the token.
        if (TextUtils.isEmpty(UUID)) {
            callback.onFinish(false, Json.messageJson("UUID is empty"));
            return;
        }
        String submitUri = context.getString(R.string.api_submit_uri);
        Map<String, String> param = new HashMap<String, String>() {{
            put("uuid", UUID);
            put("email", email);
        }};

        assertToken(context, (success, json) -> {
            if (!success) {
                callback.onFinish(false, json);
                return;
            }

            Map<String, String> head = new HashMap<String, String>() {{
                put("Accept-Language", Util.getLangCode(context));
                put("Authorization", JWT + mApiToken);
            }};
            Http.postJson(submitUri, new JSONObject(param), head,
                    ((ok, result) -> {
                        if (ok) {
                            int errorCode = result.optInt("errorCode", -1);
                            if (errorCode == 0) {
                                ok = true;
                                // As in userLogin, a reply without data still reports success,
                                // with the placeholder message.
                                result = result.optJSONObject("data");
                            } else {
                                ok = false;
                                result = Json.messageJson(Http.pullErrorMsg(result, Constants.EMAIL_API_ERROR_MSG));
                            }
                        }
                        callback.onFinish(ok, result == null ? Json.messageJson("empty json data") : result);
                    })
            );
        });
    }

    public static void emailFinished(Context context, Callback callback) {
        if (TextUtils.isEmpty(UUID)) {
            callback.onFinish(false, Json.messageJson("UUID is empty"));
            return;
        }

        String finishUri = context.getString(R.string.api_finish_uri);
        Map<String, String> param = new HashMap<String, String>() {{
            put("uuid", UUID);
        }};

        assertToken(context, (success, json) -> {
            if (!success) {
                callback.onFinish(false, json);
                return;
            }
            // built after assertToken so a freshly fetched token is used
            Map<String, String> head = new HashMap<String, String>() {{
                put("Accept-Language", Util.getLangCode(context));
                put("Authorization", JWT + mApiToken);
            }};
            Http.postJson(finishUri, new JSONObject(param), head,
                    ((ok, result) -> {
                        if (ok) {
                            int errorCode = result.optInt("errorCode", -1);
                            if (errorCode == 0) {
                                ok = true;
                                result = result.optJSONObject("data");
                            } else {
                                ok = false;
                                result = Json.messageJson(Http.pullErrorMsg(result, Constants.EMAIL_API_ERROR_MSG));
                            }
                        }
                        callback.onFinish(ok, result == null ? Json.messageJson("empty json data") : result);
                    })
            );
        });
    }

    /**
     * Returns an empty string until userLogin has stored a uuid.
     */
    public static String getUUID() {
        return UUID;
    }
}
