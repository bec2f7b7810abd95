/*
 * Wraps Firebase Cloud Messaging: fetches the registration token on request, subscribes the device
 * to a per-country topic and shows incoming notification messages as toasts. The latest token
 * lives in a static field written by both the fetch callback and onNewToken. getFCMToken therefore
 * returns whichever wrote last, or null before either has run.
 */
package com.seldalia.nativesdk.service;

import android.os.Handler;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.lib.WeakUtils;

public class FCMService extends FirebaseMessagingService {

    private static String mFCMToken;

    public interface OnCompleteListener {
        void onComplete(String token);
    }

    /**
     * The listener fires only after a successful fetch that returns a non-empty token; a failure
     * is just logged and the listener is never called.
     */
    public static void fcmToken(final OnCompleteListener onCompleteListener) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Util.log("FCM getToken failed, Exception: " + (task.getException() != null ? task.getException().toString() : ""));
                return;
            }

            // Get new FCM registration token
            String token = task.getResult();
            if (!TextUtils.isEmpty(token)) {
                mFCMToken = token;

                if (onCompleteListener != null) {
                    onCompleteListener.onComplete(mFCMToken);
                }

                Util.log("FCM token: " + mFCMToken);
            }
        });
    }

    public static void subscribeTopic(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return;
        }

        // Example: the country code "US" subscribes the device to the topic "country_us".
        FirebaseMessaging.getInstance().subscribeToTopic("country_" + countryCode.toLowerCase())
            .addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Util.log("FCM subscribeTopic fail");
                } else {
                    Util.log("FCM subscribeTopic success");
                }
            });
    }

    public static String getFCMToken() {
        return mFCMToken;
    }

    @Override
    public void onNewToken(String token) {
        mFCMToken = token;
    }

    /**
     * Only messages with a notification payload are handled. Their title and body are joined by a
     * newline and posted to the main handler, because this callback does not run on the main
     * thread.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() != null) {
            String content = remoteMessage.getNotification().getTitle() + "\n" + remoteMessage.getNotification().getBody();

            Util.log("message notification: " + content);

            Handler handler = Util.getMainHandler();
            handler.post(() -> {
                Util.toast(WeakUtils.getMainActivity(), content);
            });
        }
    }

}
