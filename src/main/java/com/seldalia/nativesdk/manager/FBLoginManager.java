/*
 * Logs a user in with Facebook through one shared instance and hands the resulting profile to each
 * caller waiting at the time. login queues the callback, and only the first caller of a round does
 * work: it reuses a current, unexpired token or opens the login screen from the activity set last
 * in getInstance. The Facebook callback registered in the constructor sends a success to me, which
 * reads id, name and picture from /me, while cancel, error and an empty profile go straight to
 * finish. finish empties the queue before answering, so the next login starts a new round. The
 * hosting activity must forward onActivityResult for the login screen's result to reach that
 * callback.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.seldalia.nativesdk.classes.dataclass.UserData;
import com.seldalia.nativesdk.interfaces.CommonCallback;
import com.seldalia.nativesdk.lib.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Facebook login over the Facebook SDK: a valid current token is reused, otherwise the login
 * screen is started; the user comes from the Graph API's /me. Every caller waiting on one login
 * gets its outcome.
 */
public class FBLoginManager {

    /**
     * Passed as the last argument of each UserData that me builds.
     */
    public static String LOGIN_TYPE = "2";
    // Any failure (cancel, error, no profile) is reported with this code and a null user.
    static int LOGIN_FAIL = -1;
    private static FBLoginManager sInstance;
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();
    /**
     * Callbacks of the login round under way; a non-empty list means a round is running, which is
     * what the size check in login relies on.
     */
    private final List<LoginCallback> mWaiting = new ArrayList<>();
    private Activity mActivity;

    public interface LoginCallback {
        void onCallback(int error, UserData userData);
    }

    public interface FriendsCallback {
        void onCallback(JSONArray friendIds);
    }

    private FBLoginManager() {
        // The constructor runs once, through getInstance, so this callback is registered once for
        // the whole process.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                me(result.getAccessToken());
            }

            @Override
            public void onCancel() {
                Util.log("Facebook login cancel");
                finish(LOGIN_FAIL, null);
            }

            @Override
            public void onError(FacebookException error) {
                Util.log("Facebook login error: " + error.getMessage());
                finish(LOGIN_FAIL, null);
            }
        });
    }

    /**
     * The activity given last is the one that starts the login screen.
     */
    public static synchronized FBLoginManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new FBLoginManager();
        }
        sInstance.mActivity = activity;
        return sInstance;
    }

    public void login(LoginCallback callback) {
        mWaiting.add(callback);
        // A login already under way answers this caller too.
        if (mWaiting.size() > 1) return;

        // A token that exists and has not expired skips the login screen and goes straight to /me.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            me(token);
            return;
        }
        // The screen's result comes back through onActivityResult into mCallbackManager and then
        // to the callback registered in the constructor.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "user_friends"));
    }

    private void me(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, (object, response) -> {
            // A missing object or an empty id counts as a failed login, not as a user without an
            // id.
            if (object == null || object.optString("id").isEmpty()) {
                Util.log("Facebook me fail: " + response);
                finish(LOGIN_FAIL, null);
                return;
            }
            JSONObject picture = object.optJSONObject("picture");
            // The picture comes as {"picture":{"data":{"url":...}}}; a missing picture or data
            // level leaves the avatar as "".
            JSONObject pictureData = picture == null ? null : picture.optJSONObject("data");
            String avatar = pictureData == null ? "" : pictureData.optString("url");
            finish(0, new UserData(object.optString("id"), object.optString("name"), avatar, LOGIN_TYPE));
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void finish(int error, UserData userData) {
        // The list is copied and cleared before any callback runs, so a callback that calls login
        // again starts a fresh round instead of changing the list being walked.
        List<LoginCallback> waiting = new ArrayList<>(mWaiting);
        mWaiting.clear();
        for (LoginCallback callback : waiting) {
            if (callback != null) {
                callback.onCallback(error, userData);
            }
        }
    }

    /**
     * The ids of the user's friends who use this app; an empty array when there are none or the
     * request fails.
     */
    public void friendsApi(FriendsCallback callback) {
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), (objects, response) -> {
            JSONArray friendIds = new JSONArray();
            // The objects null check sits in the loop condition, so a failed request skips the
            // loop and still answers.
            for (int i = 0; objects != null && i < objects.length(); i++) {
                JSONObject friend = objects.optJSONObject(i);
                if (friend != null && friend.has("id")) {
                    friendIds.put(friend.optString("id"));
                }
            }
            // Failure and "no friends" both answer an empty array; only this log tells them apart.
            if (objects == null) {
                Util.log("Facebook friends fail: " + response);
            }
            callback.onCallback(friendIds);
        }).executeAsync();
    }

    public void logout(CommonCallback callback) {
        // Answers right after logOut, leaving any login round in mWaiting as it is.
        LoginManager.getInstance().logOut();
        if (callback != null) {
            callback.onCallback();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
