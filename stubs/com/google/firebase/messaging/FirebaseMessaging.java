/** Stand-in for Firebase Cloud Messaging (not the real SDK): a token made once and kept; the topics subscribed to are remembered. */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public final class FirebaseMessaging {
    private static FirebaseMessaging sInstance;
    private String mToken;
    private final Set<String> mTopics = new TreeSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public synchronized Task<String> getToken() {
        if (mToken == null) {
            mToken = "fcm-" + UUID.randomUUID().toString().replace("-", "");
        }
        Log.i("FirebaseMessaging", "getToken " + mToken);
        return Tasks.forResult(mToken);
    }

    /** Topic names are letters, digits and -_.~% (up to 900 chars), as Firebase requires. */
    public synchronized Task<Void> subscribeToTopic(String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9_.~%-]{1,900}")) {
            Log.i("FirebaseMessaging", "subscribeToTopic refused: " + topic);
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        mTopics.add(topic);
        Log.i("FirebaseMessaging", "subscribeToTopic " + topic + " topics=" + mTopics);
        return Tasks.forResult(null);
    }
}
