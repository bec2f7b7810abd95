/*
 * Constructing the manager immediately launches the Google sign-in screen and shows a progress
 * indicator, so the hosting activity must forward its activity result to handleActivityResult.
 * That method turns the returned account into a UserData and stores its ID token, or records the
 * failure status in mResultCode and shows a toast. handleUnionUser then sends that user to the
 * server through RequestService.unionUser and passes the server's identity, or an empty user, to
 * the callback along with mResultCode. getLastAccount reads the cached signed-in account without
 * any UI and also refreshes idToken.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Intent;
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

public class GooglePlayLoginManager {

    /**
     * handleActivityResult ignores results carrying any other request code and returns null for
     * them.
     */
    static int REQUEST_CODE = 100;
    public static String LOGIN_TYPE = "1";

    private final Activity mActivity;
    private final String webClientId;

    private String idToken;
    /**
     * Stays 0 until a sign-in attempt fails with an ApiException, then holds that exception's
     * status code; handleUnionUser reports this value to the callback.
     */
    private int mResultCode = 0;

    /**
     * Because init runs here, creating an instance starts sign-in at once.
     */
    GooglePlayLoginManager(Activity activity, String webClientId) {
        this.mActivity = activity;
        this.webClientId = webClientId;
        init();
    }

    private void init() {

        GoogleSignInOptions options;

        // Without a web client id no ID token is requested, so getIdToken then yields "".
        if (TextUtils.isEmpty(webClientId)) {
            options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
        } else {
            options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(webClientId)
                    .requestEmail()
                    .build();
        }

        GoogleSignInClient googleClient = GoogleSignIn.getClient(mActivity, options);
        Intent signInIntent = googleClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, REQUEST_CODE);
        ProgressBar.start(mActivity);
    }

    /**
     * Returns "" instead of null when no token has been obtained yet or none was requested.
     */
    String getIdToken() {
        return idToken == null ? "" : idToken;
    }

    UserData handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // The progress indicator is closed before parsing so it ends on both success and
            // failure.
            ProgressBar.end();

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (null != account) {
                    String id = account.getId();
                    // A missing account id is treated like a failure, but mResultCode is left
                    // unchanged.
                    if (id == null) return null;
                    String name = account.getDisplayName();
                    // The display name falls back to the id and the avatar to "", so UserData
                    // never gets null for these fields.
                    if (name == null) name = id;
                    String avatar = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
                    idToken = account.getIdToken();
                    return new UserData(id, name, avatar, LOGIN_TYPE);
                }
            } catch (ApiException e) {
                Util.log("Login activity result: " + e.getLocalizedMessage());
                mResultCode = e.getStatusCode();
                // Status 12501 shows the user_cancel_login text and 12500 the
                // please_install_google_play text; any other code shows the code number followed
                // by the exception message.
                if (mResultCode == 12501) {
                    Util.toast(mActivity, mActivity.getString(R.string.user_cancel_login));
                    Util.log("signInResult:failed reason= " + mActivity.getString(R.string.user_cancel_login));
                } else if (mResultCode == 12500) {
                    Util.toast(mActivity, mActivity.getString(R.string.please_install_google_play));
                    Util.log("signInResult:failed reason= " + mActivity.getString(R.string.please_install_google_play));
                } else {
                    Util.toast(mActivity, mResultCode + " " + e.getLocalizedMessage());
                    Util.log("signInResult:failed code= " + e.getStatusCode());
                }
            }
        }
        // Reached for a foreign request code, a null account, or after any ApiException.
        return null;
    }

    void handleUnionUser(LoginCallbackInterface callback, UserData user, String loginToken) {
        String errorTitle = mActivity.getString(R.string.error_tips_title);
        // The callback is not invoked here; the user sees only an alert.
        if (callback == null || loginToken == null) {
            PPAlert.getInstance().alertDialog(mActivity, errorTitle, "login callback interface empty");
            return;
        }

        // A failed or cancelled sign-in is reported without a server call, carrying the stored
        // failure status.
        if (user == null) {
            callback.onCallback(mResultCode, loginToken, UserData.emptyUser());
            return;
        }

        RequestService.unionUser(mActivity, user, LOGIN_TYPE, (status, result) -> {
            // On a request failure only an alert is shown and the callback is never called.
            if (!status) {
                PPAlert.getInstance().alertDialog(mActivity, errorTitle, "union user api error");
                return;
            }

            try {
                JSONObject root = new JSONObject(result);
                int code = root.getInt("code");
                // "data" must be present even when code is non-zero. A missing field throws and
                // reaches the callback as GPLoginManager.SERVER_ERROR with an empty user.
                JSONObject data = root.getJSONObject("data");
                if (code == 0) {
                    String openId = data.getString("open_id");
                    String name = data.getString("name");
                    String avatar = data.getString("avatar");
                    UserData unionUser = new UserData(openId, name, avatar, LOGIN_TYPE);
                    callback.onCallback(mResultCode, loginToken, unionUser);
                } else {
                    // On a non-zero code the server's message is shown and the callback is not
                    // invoked.
                    String msg = data.getString("msg");
                    PPAlert.getInstance().alertDialog(mActivity, errorTitle, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onCallback(GPLoginManager.SERVER_ERROR, loginToken, UserData.emptyUser());
            }
        });

    }

    /**
     * Uses the cached account, so it needs no prior handleActivityResult; it applies the same null
     * and fallback rules and returns the keys id, name, avatar and type, or null when no account
     * or id exists.
     */
    public Map<String, String> getLastAccount() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        if (null != account){
            Map<String, String> user = new HashMap<>();
            String id = account.getId();
            if (id == null) return null;
            String name = account.getDisplayName();
            if (name == null) name = id;
            String avatar = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
            idToken = account.getIdToken();
            user.put("id", id);
            user.put("name", name);
            user.put("avatar", avatar);
            user.put("type", LOGIN_TYPE);
            return user;
        }
        return null;
    }


}
