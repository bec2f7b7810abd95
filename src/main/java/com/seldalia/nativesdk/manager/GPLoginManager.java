/*
 * Runs a Google sign-in for the host activity and reports the outcome through a
 * LoginCallbackInterface and an optional LoginManagerEvent listener. startLogin launches the
 * sign-in intent, shows a progress bar and arms a 31-second timeout. The host must pass its
 * onActivityResult data to handleActivityResult, which cancels the timeout and turns the account
 * into a UserData or null. That value then goes to convertUnionUser, which calls
 * RequestService.unionUser and delivers the server's user, or an error code, to the callback. The
 * timeout runnable and the result path share the mResultReceived flag, so no timeout is reported
 * once a result has arrived.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.ProgressBar;
import com.seldalia.nativesdk.classes.dataclass.UserData;
import com.seldalia.nativesdk.interfaces.LoginCallbackInterface;
import com.seldalia.nativesdk.lib.PPAlert;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.service.RequestService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GPLoginManager {

    /**
     * Used as the type of every UserData built in this class and as the "type" entry of
     * getLastAccount's map.
     */
    public static String LOGIN_TYPE = "1";
    /**
     * handleActivityResult ignores results with any other request code, so the host activity must
     * not use 100 for its own requests.
     */
    static int REQUEST_CODE = 100;
    /**
     * Passed to the login callback by the timeout runnable.
     */
    static int TIMEOUT_CODE = 15;
    /**
     * Passed to the login callback when the union-user response cannot be parsed.
     */
    static int SERVER_ERROR = 16;
    private final Activity mActivity;
    private final String mWebClientId;
    private final LoginCallbackInterface mLoginCallbackInterface;
    private final String mLoginCallbackName;
    /**
     * Status code of the last failed sign-in. It starts at 0 and is what convertUnionUser(null)
     * reports to the callback.
     */
    private int mResultCode = 0;
    /**
     * Set by a successful handleActivityResult or by getLastAccount. It may be null when no id
     * token was requested, and getIdToken turns that into an empty string.
     */
    private String idToken;

    /**
     * Cleared by startLogin and set by handleActivityResult. The timeout runnable reports only
     * while it is false.
     */
    private boolean mResultReceived = false;
    private Runnable delayRunnable;
    private static final int LOGIN_TIMEOUT_MS = 31 * 1000;

    private Handler delayHandler;
    private LoginManagerEvent mLoginManagerEvent;

    /**
     * The callback name is a random string with the prefix "login_". It stays fixed for the
     * object's lifetime and is sent with every callback.
     */
    GPLoginManager(Activity activity, final String webClientId, final LoginCallbackInterface callback) {
        mActivity = activity;
        mWebClientId = webClientId;
        mLoginCallbackInterface = callback;
        mLoginCallbackName = Util.randomName("login_");
    }

    public interface LoginManagerEvent {
        void onEvent(String eventName, int code);
    }

    public void registerLoginManagerEvent(LoginManagerEvent listener) {
        mLoginManagerEvent = listener;
    }

    /**
     * Does nothing when no listener has been registered.
     */
    public void triggerLoginManagerEvent(String eventName, int code) {
        if (null != mLoginManagerEvent) {
            mLoginManagerEvent.onEvent(eventName, code);
        }
    }

    /**
     * Only starts the flow. The account arrives later through the host's onActivityResult, which
     * must forward to handleActivityResult.
     */
    public void startLogin() {

        GoogleSignInOptions signInOptions;
        // Without a web client id only email is requested in addition to the default sign-in, so
        // the account carries no id token.
        if (TextUtils.isEmpty(mWebClientId)) {
            signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
        } else {
            signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(mWebClientId)
                    .requestEmail()
                    .build();
        }

        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(mActivity, signInOptions);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // A result from an earlier sign-in no longer silences this one's timeout.
        this.mResultReceived = false;
        mActivity.startActivityForResult(signInIntent, REQUEST_CODE);
        // Show progress bar.
        ProgressBar.start(mActivity);
        // Armed after the intent is started, so the 31000 ms count begins once the sign-in UI has
        // been requested.
        startTimeout();
    }

    /**
     * Posts on the main looper so the toast and callback run on the UI thread. The runnable only
     * reports if handleActivityResult has not set mResultReceived first.
     */
    private void startTimeout() {
        delayHandler = new Handler(mActivity.getMainLooper());
        delayRunnable = () -> {
            if (!this.mResultReceived) {
                ProgressBar.end();
                Util.toast(mActivity, "Login fail, Code is: " + TIMEOUT_CODE);
                // The callback receives TIMEOUT_CODE with UserData.emptyUser(), because
                // triggerLoginCallbackInterface replaces the null user.
                triggerLoginCallbackInterface(TIMEOUT_CODE, null);
                // Clears the handler fields, so a later cancelTimeout from handleActivityResult
                // finds nothing to remove.
                cancelTimeout();
            }
        };
        delayHandler.postDelayed(delayRunnable, LOGIN_TIMEOUT_MS);
    }

    /**
     * After one call delayHandler is null, so further calls do nothing.
     */
    private void cancelTimeout() {
        if (null != delayHandler) {
            if (null != delayRunnable) {
                delayHandler.removeCallbacks(delayRunnable);
            }
            delayHandler = null;
            delayRunnable = null;
        }
    }

    String getIdToken() {
        return null == idToken ? "" : idToken;
    }

    /**
     * Returns null for a foreign request code, for an account with an empty id, and when sign-in
     * throws ApiException. Only the success path fires "login_call_success".
     */
    UserData handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE) {

            // Set before anything else, so a timeout runnable already queued on the main looper
            // finds it and does nothing.
            this.mResultReceived = true;
            // Hide progress bar
            ProgressBar.end();
            cancelTimeout();

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the sign-in failed, including when the user
                // cancels, and control goes to the catch block.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String _id = account.getId();
                // mResultCode is left unchanged here, so convertUnionUser(null) reports the
                // previously stored code.
                if (TextUtils.isEmpty(_id)) return null;

                String _name = account.getDisplayName();
                if (_name == null) _name = "";

                String _avatar = "";
                if (account.getPhotoUrl() != null) _avatar = account.getPhotoUrl().toString();

                idToken = account.getIdToken();

                triggerLoginManagerEvent("login_call_success", 0);
                return new UserData(_id, _name, _avatar, LOGIN_TYPE);
            } catch (ApiException e) {
                Util.log("Login activity result: " + e.getLocalizedMessage());
                mResultCode = e.getStatusCode();
                // Three status codes get a message from string resources. Any other code is shown
                // raw, for example "Login fail, Code is: 7".
                if (mResultCode == 12501) {
                    Util.toast(mActivity, mActivity.getString(R.string.login_user_cancel));
                    Util.log("signInResult:failed reason= " + mActivity.getString(R.string.login_user_cancel));
                } else if (mResultCode == 12500) {
                    Util.toast(mActivity, mActivity.getString(R.string.login_install_gp));
                    Util.log("signInResult:failed reason= " + mActivity.getString(R.string.login_install_gp));
                } else if (mResultCode == 10) {
                    Util.toast(mActivity, mActivity.getString(R.string.login_sign_error));
                    Util.log("signInResult:failed reason= " + mActivity.getString(R.string.login_sign_error));
                } else {
                    Util.toast(mActivity, "Login fail, Code is: " + mResultCode);
                    Util.log("signInResult:failed code= " + e.getStatusCode());
                }
                // A status of 0 is replaced by 68000, so listeners never receive 0 on this failure
                // path.
                triggerLoginManagerEvent("", mResultCode == 0 ? 68000 : mResultCode);
                return null;
            }
        }

        return null;
    }

    /**
     * Does nothing without a callback. A null user is replaced by UserData.emptyUser(), so the
     * callback never receives null.
     */
    void triggerLoginCallbackInterface(int code, UserData user) {
        if (null == mLoginCallbackInterface) return;

        if (null == user) user = UserData.emptyUser();

        mLoginCallbackInterface.onCallback(code, mLoginCallbackName, user);
    }

    public void convertUnionUser(UserData userData) {

        if (null == userData) {
            // After a failed sign-in this reports the status stored in the catch block. After an
            // empty account id it reports whatever code was stored earlier, which is 0 if no
            // sign-in has failed.
            triggerLoginCallbackInterface(mResultCode, null);
            triggerLoginManagerEvent("login_null", 0);
            return;
        }

        ProgressBar.start(mActivity);

        // The progress bar is ended first, so it closes on every outcome.
        RequestService.unionUser(mActivity, userData, userData.getType(), (ok, resStr) -> {
            ProgressBar.end();

            if (!ok) {
                // Only the tip and event 68001 are produced here. The login callback is not
                // invoked on this path.
                PPAlert.getInstance().provideTips(mActivity, "Unable to get user info, maybe your network is unavailable.");
                triggerLoginManagerEvent("", 68001);
                return;
            }

            try {
                JSONObject resData = new JSONObject(resStr);
                // getInt and getJSONObject throw when "code" or "data" is missing, even for a
                // non-zero code. That exception leads to the SERVER_ERROR callback.
                int code = resData.getInt("code");
                JSONObject dataObj = resData.getJSONObject("data");
                if (code == 0) {
                    final String user_id = dataObj.optString("open_id");
                    final String user_name = dataObj.optString("name");
                    final String user_avatar = dataObj.optString("avatar");
                    triggerLoginCallbackInterface(0, new UserData(user_id, user_name, user_avatar, LOGIN_TYPE));
                    triggerLoginManagerEvent("login_union", 0);
                } else {
                    // On a non-zero server code the message comes from data.msg, with a default.
                    // Only event 68002 follows, and the login callback is not invoked.
                    final String messageStr = dataObj.optString("msg", "server inner error.");
                    PPAlert.getInstance().provideTips(mActivity, messageStr);
                    triggerLoginManagerEvent("", 68002);
                }

            } catch (Exception e) {
                triggerLoginCallbackInterface(SERVER_ERROR, null);
                e.printStackTrace();
            }
        });
    }

    /**
     * Reads the cached account without showing any UI. Returns null when there is no account or it
     * has no id. A missing display name falls back to the id. As a side effect, idToken is
     * replaced with this account's token.
     */
    public Map<String, String> getLastAccount() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        if (account == null) return null;

        Map<String, String> map = new HashMap<>();
        String _id = account.getId();
        if (_id == null) return null;

        String _name = account.getDisplayName();
        if (_name == null) _name = _id;

        String _avatar = "";
        if (account.getPhotoUrl() != null) _avatar = account.getPhotoUrl().toString();

        map.put("id", _id);
        map.put("name", _name);
        map.put("avatar", _avatar);

        idToken = account.getIdToken();

        map.put("type", LOGIN_TYPE);
        return map;
    }
}
