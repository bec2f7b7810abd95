/**
 * Stand-in for Firebase Cloud Messaging (not the real SDK): the service Firebase starts with a
 * message (extras gcm.n.title, gcm.n.body, ...) or a new token (extra "token").
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("token")) {
            Log.i("FirebaseMessaging", "deliver token to " + getClass().getSimpleName());
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && intent.getExtras() != null) {
            Log.i("FirebaseMessaging", "deliver message to " + getClass().getSimpleName());
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
