/**
 * Stand-in for Facebook Login (not the real SDK): the access token of a signed-in user. It also
 * carries what the stand-in's Graph API answers for that user (the account the login screen gave).
 */
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    /** Tokens of the stand-in last 60 days, as Facebook's long-lived tokens do. */
    private static final long LIFETIME = 60L * 24 * 3600 * 1000;
    private static AccessToken sCurrent;
    private final String mUserId;
    private final long mExpires;
    final JSONObject mAccount;

    public AccessToken(String userId, JSONObject account) {
        mUserId = userId;
        mExpires = System.currentTimeMillis() + LIFETIME;
        mAccount = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpires;
    }

    @Override
    public String toString() {
        return "AccessToken{user=" + mUserId + "}";
    }
}
