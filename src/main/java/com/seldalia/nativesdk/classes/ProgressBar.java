/*
 * Shows a single large centered spinner over an activity's content and removes it when end() is
 * called or after 30 s. A weakly held singleton keeps the spinner, its hide handler and the
 * timeout between the static start and end calls. If that instance has been collected, end() acts
 * on a fresh one and hides nothing. View changes and the hide handler run on the UI thread, and
 * the timeout runs on the main looper.
 */
package com.seldalia.nativesdk.classes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seldalia.nativesdk.lib.Util;

import java.lang.ref.WeakReference;

public class ProgressBar {
    private static final int TIMEOUT_MS = 30000;
    private static final int PROGRESS_BAR_MSG = 101;
    private static WeakReference<ProgressBar> sProgressBarWeakReference;
    private android.widget.ProgressBar progressBar;
    private Handler progressHandler;
    private Handler delayHandler;
    private Runnable delayRunnable;

    private static synchronized ProgressBar getInstance() {
        ProgressBar progressBar = null;
        if (sProgressBarWeakReference != null) {
            progressBar = sProgressBarWeakReference.get();
        }
        if (progressBar == null) {
            progressBar = new ProgressBar();
            sProgressBarWeakReference = new WeakReference<>(progressBar);
        }
        return progressBar;
    }

    public static void start(Activity activity) {
        getInstance()._start(activity);
    }

    public static void end() {
        getInstance()._end();
    }

    private void _start(Activity activity) {
        // For an activity that Util.isLive rejects, nothing is shown and no timeout is scheduled.
        if (!Util.isLive(activity)) return;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        // Removing the previous spinner and adding the view must happen on the UI thread; the hide
        // handler is created there too, so its messages run on that looper.
        activity.runOnUiThread(() -> {
            // The previous spinner goes first so two spinners are never visible at once.
            gone();
            progressBar = new android.widget.ProgressBar(activity, null, android.R.attr.progressBarStyleLargeInverse);
            activity.addContentView(progressBar, layoutParams);
            progressHandler = new Handler(Looper.myLooper(), msg -> {
                if (msg.what == PROGRESS_BAR_MSG) {
                    gone();
                }
                return false;
            });
        });
        // The timeout restarts on every start, so the 30 s counts from the latest call.
        scheduleTimeout(activity);
    }

    private void _end() {
        cancelTimeout();
        if (progressBar != null && progressHandler != null) {
            // The hide is sent as a message, so gone() runs on the handler's UI looper even when
            // end() is called from another thread.
            Message message = new Message();
            message.what = PROGRESS_BAR_MSG;
            progressHandler.sendMessage(message);
        }
    }

    private void gone() {
        // Pending hide messages are dropped so they cannot fire after this call.
        if (progressHandler != null) {
            progressHandler.removeMessages(PROGRESS_BAR_MSG);
            progressHandler = null;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            // Detaching from the parent removes the view from the layout; hiding it alone would
            // leave it attached.
            if (progressBar.getParent() != null) ((ViewGroup) progressBar.getParent()).removeView(progressBar);
            progressBar = null;
        }
    }

    private void cancelTimeout() {
        if (delayHandler != null) {
            if (delayRunnable != null) {
                delayHandler.removeCallbacks(delayRunnable);
            }
            delayHandler = null;
            delayRunnable = null;
        }
    }

    private void scheduleTimeout(Activity activity) {
        cancelTimeout();
        // The timeout runs on the main looper; TIMEOUT_MS is 30 s.
        delayHandler = new Handler(activity.getMainLooper());
        // The runnable calls gone() directly on the main thread, so the spinner is removed even if
        // end() is never called.
        delayRunnable = () -> gone();
        delayHandler.postDelayed(delayRunnable, TIMEOUT_MS);
    }
}
