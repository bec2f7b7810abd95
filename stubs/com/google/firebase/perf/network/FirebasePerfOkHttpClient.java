/** Stand-in for Firebase Performance (not the real SDK): logs the request and hands the call on to OkHttp. */
package com.google.firebase.perf.network;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        Log.i("FirebasePerf", call.request().method() + " " + call.request().url());
        call.enqueue(callback);
    }
}
