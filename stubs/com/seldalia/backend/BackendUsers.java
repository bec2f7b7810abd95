package com.seldalia.backend;

import android.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Stand-in for the SDK backend's user routes (not the real service): union user (an open id kept
 * for each user type and id), policy (is_show until that open id accepted; accept "yes" is
 * stored) and app version from the data file's "app_version". Shapes are the ones
 * RequestService's callers read. State is kept in memory.
 */
public class BackendUsers {
    private static final String TAG = "Backend";
    /** user_type/user_id -> union user {open_id, name, avatar}. */
    private static final Map<String, JSONObject> sUsers = new ConcurrentHashMap<>();
    private static final Set<String> sAccepted = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger sNextId = new AtomicInteger(100001);

    public static void register() {
        Backend.route("/union/user", BackendUsers::unionUser);
        Backend.route("/union/policy", BackendUsers::policy);
        Backend.route("/app/version", BackendUsers::appVersion);
    }

    private static Backend.Reply answer(int code, JSONObject data) throws Exception {
        return Backend.json(new JSONObject().put("code", code).put("data", data));
    }

    private static Backend.Reply refuse(String message) throws Exception {
        Log.i(TAG, "refused: " + message);
        return answer(1, new JSONObject().put("msg", message));
    }

    /** Name and avatar follow the latest login; the open id stays. */
    private static Backend.Reply unionUser(Backend.Req req) throws Exception {
        String type = req.param("user_type");
        String id = req.param("user_id");
        Log.i(TAG, "union user " + type + "/" + id + " " + req.param("user_name"));
        if (type.isEmpty() || id.isEmpty()) {
            return refuse("user_type and user_id are required");
        }
        JSONObject user = sUsers.computeIfAbsent(type + "/" + id, key -> {
            try {
                return new JSONObject().put("open_id", "u" + sNextId.getAndIncrement());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        synchronized (user) {
            user.put("name", req.param("user_name")).put("avatar", req.param("user_avatar"));
            return answer(0, new JSONObject(user.toString()));
        }
    }

    private static boolean known(String openId) {
        for (JSONObject user : sUsers.values()) {
            if (openId.equals(user.optString("open_id"))) return true;
        }
        return false;
    }

    private static Backend.Reply policy(Backend.Req req) throws Exception {
        String openId = req.param("user_id");
        String accept = req.param("accept");
        Log.i(TAG, "policy " + req.param("user_type") + "/" + openId + " accept=" + accept);
        if (!known(openId)) {
            return refuse("unknown user: " + openId);
        }
        if (accept.equals("yes")) {
            sAccepted.add(openId);
        }
        return answer(0, new JSONObject().put("is_show", sAccepted.contains(openId) ? 0 : 1));
    }

    private static Backend.Reply appVersion(Backend.Req req) throws Exception {
        JSONObject version = Backend.data().getJSONObject("app_version");
        Log.i(TAG, "app version " + req.param("package_name") + " -> " + version);
        return Backend.json(version);
    }
}
