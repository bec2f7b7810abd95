/**
 * Stand-in for the Facebook Graph API (not the real SDK): /me and /me/friends answered from the
 * account behind the access token; the callback is posted on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken mToken;
    private final String mPath;
    private final GraphJSONObjectCallback mObjectCallback;
    private final GraphJSONArrayCallback mArrayCallback;
    private Bundle mParameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private GraphRequest(AccessToken token, String path, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        mToken = token;
        mPath = path;
        mObjectCallback = objectCallback;
        mArrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, "me/friends", null, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * executeAsync returns nothing here, whereas the Facebook SDK's returns the running
     * GraphRequestAsyncTask.
     */
    public void executeAsync() {
        Log.i("GraphRequest", mPath + " " + mParameters.getString("fields", "") + " as " + mToken);
        JSONObject object = null;
        JSONArray objects = null;
        String raw;
        try {
            if (mToken == null || mToken.isExpired()) {
                raw = "{\"error\":{\"code\":190,\"message\":\"An active access token must be used\"}}";
            } else if (mObjectCallback != null) {
                object = new JSONObject();
                // Only the fields asked for, id and name when none are named.
                for (String field : mParameters.getString("fields", "id,name").split(",")) {
                    if (mToken.mAccount.has(field.trim())) {
                        object.put(field.trim(), mToken.mAccount.get(field.trim()));
                    }
                }
                raw = object.toString();
            } else {
                objects = new JSONArray();
                JSONArray friends = mToken.mAccount.optJSONArray("friends");
                // Friends ignore the fields parameter and carry only their id, unlike the Graph
                // API, which gives id and name when no fields are named.
                for (int i = 0; friends != null && i < friends.length(); i++) {
                    objects.put(new JSONObject().put("id", friends.getString(i)));
                }
                raw = new JSONObject().put("data", objects).toString();
            }
        } catch (Exception e) {
            raw = "{\"error\":{\"message\":\"" + e + "\"}}";
            object = null;
            objects = null;
        }
        GraphResponse response = new GraphResponse(raw);
        JSONObject finalObject = object;
        JSONArray finalObjects = objects;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mObjectCallback != null) {
                mObjectCallback.onCompleted(finalObject, response);
            } else {
                mArrayCallback.onCompleted(finalObjects, response);
            }
        });
    }
}
