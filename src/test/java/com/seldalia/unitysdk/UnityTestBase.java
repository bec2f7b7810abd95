package com.seldalia.unitysdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.seldalia.backend.Backend;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: starts the backend stand-in, builds MainActivity and reads what comes back
 * through UnitySendMessage (the Unity stand-in logs "object method data" under the tag "Unity").
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startUnity() throws Exception {
        // FileProvider keeps its roots for the process, but each test has its own files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Backend.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Every UnitySendMessage so far as {object, method, data}. */
    protected List<String[]> unity() {
        List<String[]> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            calls.add(item.msg.split(" ", 3));
        }
        return calls;
    }

    /** Waits for the reply whose "payload" is the callback name, and returns its envelope. */
    protected JSONObject reply(String payload) {
        JSONObject[] found = new JSONObject[1];
        waitUntil(() -> (found[0] = find(payload)) != null);
        return found[0];
    }

    /** The newest reply for the callback name, or null. */
    protected JSONObject find(String payload) {
        List<String[]> calls = unity();
        for (int i = calls.size() - 1; i >= 0; i--) {
            try {
                JSONObject json = new JSONObject(calls.get(i)[2]);
                if (payload.equals(json.optString("payload"))) {
                    return json;
                }
            } catch (Exception ignored) {
                // not an envelope
            }
        }
        return null;
    }

    /** Whether a stand-in logged a message containing the text under the tag. */
    protected static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** The visible button with this text under the view, or null. */
    protected static View find(View view, String text) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE
                && ((Button) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock forward, as time passing on a device. */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; network replies arrive on other threads. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }
}
