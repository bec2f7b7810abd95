package com.seldalia.backend;

import android.text.Html;
import android.util.Log;

import com.seldalia.nativesdk.lib.Util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the SDK backend's screen routes (not the real service): the e-mail reward API
 * (token, login, submit, finish) in the shapes EmailApi reads, the crossing list from the data
 * file's "crossing", the SDK short link and the support pages. State is kept in memory.
 */
public class BackendScreens {
    /** The only access key the e-mail API takes. */
    static final String ACCESS_KEY = "test-access-key";
    private static final String TAG = "Backend";
    private static final Map<String, Boolean> sTokens = new ConcurrentHashMap<>();
    /** User (package/loginType/id) -> uuid, and uuid -> account. */
    private static final Map<String, String> sUuids = new ConcurrentHashMap<>();
    private static final Map<String, Account> sAccounts = new ConcurrentHashMap<>();

    /** An e-mail reward account: rewardStatus 0 no e-mail, 1 e-mail bound, 2 reward finished. */
    private static class Account {
        String uuid;
        String packageName;
        String email = "";
        int rewardStatus = 0;

        JSONObject toJson() throws Exception {
            return new JSONObject().put("uuid", uuid).put("packageName", packageName)
                    .put("email", email).put("rewardStatus", rewardStatus);
        }
    }

    public static void register() {
        Backend.route("/email/token", BackendScreens::emailToken);
        Backend.route("/email/login", BackendScreens::emailLogin);
        Backend.route("/email/submit", BackendScreens::emailSubmit);
        Backend.route("/email/finish", BackendScreens::emailFinish);
        Backend.route("/crossing", BackendScreens::crossing);
        Backend.route("/share/short", BackendScreens::shortLink);
        Backend.route("/support", BackendScreens::support);
        Backend.route("/support/new", BackendScreens::support);
    }

    private static Backend.Reply error(int status, Object message) throws Exception {
        return Backend.reply(status, new JSONObject().put("errorCode", status).put("errorMsg", message).toString());
    }

    private static Backend.Reply ok(JSONObject data) throws Exception {
        return Backend.json(new JSONObject().put("errorCode", 0).put("data", data));
    }

    private static Backend.Reply emailToken(Backend.Req req) throws Exception {
        JSONObject body = req.json();
        Log.i(TAG, "email token " + body.optString("packageName"));
        if (!ACCESS_KEY.equals(body.optString("accessKey"))) {
            return error(401, "invalid access key");
        }
        String token = UUID.randomUUID().toString();
        sTokens.put(token, true);
        return Backend.json(new JSONObject().put("access_token", token).put("expires_in", 24 * 60 * 60));
    }

    private static boolean authorized(Backend.Req req) {
        String auth = req.header("Authorization");
        return auth.startsWith("JWT ") && sTokens.containsKey(auth.substring(4));
    }

    private static Backend.Reply emailLogin(Backend.Req req) throws Exception {
        if (!authorized(req)) return error(401, "invalid token");
        JSONObject body = req.json();
        String id = body.optString("thirdUuid");
        if (id.isEmpty()) id = body.optString("deviceId");
        String packageName = body.optString("packageName");
        if (id.isEmpty() || packageName.isEmpty()) {
            return error(400, new JSONObject().put(id.isEmpty() ? "thirdUuid" : "packageName", "This field is required."));
        }
        String uuid = sUuids.computeIfAbsent(packageName + "/" + body.optString("loginType") + "/" + id,
                key -> UUID.randomUUID().toString());
        Account account = sAccounts.computeIfAbsent(uuid, key -> new Account());
        account.uuid = uuid;
        account.packageName = packageName;
        Log.i(TAG, "email login " + id + " -> " + uuid + " rewardStatus " + account.rewardStatus);
        return ok(new JSONObject().put("uuid", uuid).put("appInfo", account.toJson()));
    }

    private static Backend.Reply emailSubmit(Backend.Req req) throws Exception {
        if (!authorized(req)) return error(401, "invalid token");
        JSONObject body = req.json();
        Account account = sAccounts.get(body.optString("uuid"));
        String email = body.optString("email").trim();
        Log.i(TAG, "email submit " + body.optString("uuid") + " " + email);
        if (account == null) return error(404, "unknown uuid");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(400, new JSONObject().put("email", "Enter a valid email address."));
        }
        if (account.rewardStatus >= 2) return error(400, "The reward of this account is finished.");
        account.email = email;
        account.rewardStatus = 1;
        return ok(account.toJson());
    }

    private static Backend.Reply emailFinish(Backend.Req req) throws Exception {
        if (!authorized(req)) return error(401, "invalid token");
        Account account = sAccounts.get(req.json().optString("uuid"));
        Log.i(TAG, "email finish " + req.json().optString("uuid"));
        if (account == null) return error(404, "unknown uuid");
        if (account.rewardStatus == 0) return error(400, "No e-mail is bound yet.");
        account.rewardStatus = 2;
        return ok(account.toJson());
    }

    private static Backend.Reply crossing(Backend.Req req) throws Exception {
        Log.i(TAG, "crossing " + req.query);
        if (req.param("package_name").isEmpty()) {
            return Backend.json(new JSONObject().put("code", 1).put("msg", "package_name is required"));
        }
        return Backend.json(new JSONObject().put("code", 0).put("data", Backend.data().getJSONObject("crossing")));
    }

    /** The same p always gets the same key. */
    private static Backend.Reply shortLink(Backend.Req req) throws Exception {
        String p = req.param("p");
        Log.i(TAG, "share short p=" + p);
        if (p.isEmpty()) {
            return Backend.json(new JSONObject().put("code", 1).put("msg", "p is required"));
        }
        String key = Util.md5(p).substring(0, 8);
        return Backend.json(new JSONObject().put("code", 0).put("key", key));
    }

    /** The support page: shows the game and metadata it was opened with. */
    private static Backend.Reply support(Backend.Req req) {
        Log.i(TAG, "support page " + req.path + " " + req.query);
        String html = "<html><body><h1>Support</h1><p>game: " + Html.escapeHtml(req.param("game"))
                + "</p><p>metadata: " + Html.escapeHtml(req.param("metadata")) + "</p></body></html>";
        return new Backend.Reply(200, html, "text/html");
    }
}
