/** Stand-in for Firebase Cloud Messaging (not the real SDK): a received message; its notification part comes from gcm.n.title and gcm.n.body. */
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    /** null when the message has no notification part. */
    public Notification getNotification() {
        if (!mBundle.containsKey("gcm.n.title") && !mBundle.containsKey("gcm.n.body")) {
            return null;
        }
        return new Notification(mBundle.getString("gcm.n.title"), mBundle.getString("gcm.n.body"));
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
