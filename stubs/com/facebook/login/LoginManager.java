/**
 * Stand-in for Facebook Login (not the real SDK): starts FacebookActivity (the login screen) for a
 * result; the result's extras are the account (id, name, picture, friends as comma-separated ids),
 * RESULT_CANCELED is a cancel, an "error" extra an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> onResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i("FacebookLogin", "login screen permissions=" + permissions);
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    /**
     * Only the access token is cleared here; the Facebook SDK's logOut also clears the current
     * profile.
     */
    public void logOut() {
        Log.i("FacebookLogin", "logOut " + AccessToken.getCurrentAccessToken());
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String id = data == null ? null : data.getStringExtra("id");
        if (data != null && data.hasExtra("error")) {
            Log.i("FacebookLogin", "login error " + data.getStringExtra("error"));
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (resultCode != Activity.RESULT_OK || id == null) {
            Log.i("FacebookLogin", "login cancelled");
            callback.onCancel();
        } else {
            try {
                JSONObject account = new JSONObject().put("id", id).put("name", data.getStringExtra("name"));
                String picture = data.getStringExtra("picture");
                if (picture != null) {
                    account.put("picture", new JSONObject().put("data", new JSONObject().put("url", picture)));
                }
                JSONArray friends = new JSONArray();
                String friendIds = data.getStringExtra("friends");
                for (String friend : friendIds == null ? new String[0] : friendIds.split(",")) {
                    if (!friend.trim().isEmpty()) friends.put(friend.trim());
                }
                account.put("friends", friends);
                // The token holds no permissions and expires 60 days from now, whereas the SDK's
                // token keeps the granted permissions and the server's expiry.
                AccessToken accessToken = new AccessToken(id, account);
                AccessToken.setCurrentAccessToken(accessToken);
                Log.i("FacebookLogin", "logged in " + account);
                callback.onSuccess(new LoginResult(accessToken));
            } catch (Exception e) {
                callback.onError(new FacebookException(e.toString()));
            }
        }
        return true;
    }
}
