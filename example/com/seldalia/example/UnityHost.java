/*
 * Replays a script of Unity-style calls against MainActivity inside Robolectric and prints
 * everything observable after each step. play reads the script, builds the launch intent from a
 * leading launch line, and dispatches each later line to receiveResult, tap, newIntent, timed
 * looper idling or a reflective call. After every step, settle() idles the main looper until
 * nothing new appears. report() prints only new toasts, INFO logs, dialogs and started activities,
 * using counters of how many entries of each list it has already printed. The newest activity
 * started for a result waits in mForResult until a result line answers it.
 */
package com.seldalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.seldalia.backend.Backend;
import com.seldalia.unitysdk.MainActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does Unity's part under Robolectric: starts the backend stand-in, builds MainActivity and plays
 * a call file (-Dcalls=FILE), one line each:
 * <pre>
 * launch k=v&amp;k=v        (first line only) start MainActivity with this intent; data=URI, last,
 *                        sets its data
 * method arg|arg         call MainActivity.method with these String arguments; $NAME stands for
 *                        the unionId of the newest reply whose payload is NAME
 * result CODE k=v&amp;k=v   answer the newest activity started for a result
 * tap TEXT               tap that button on the dialog showing
 * intent k=v&amp;k=v        hand MainActivity a new intent and resume it
 * wait SECONDS           let that much time pass
 * </pre>
 * It prints each return value, UnitySendMessage, toast, dialog, started activity and what the
 * stand-ins log.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    /**
     * Counts of toasts, dialogs and log entries already printed, so report() prints only the
     * entries added since its last call.
     */
    private int mToasts = 0;
    private int mDialogs = 0;
    private int mLogs = 0;
    /**
     * The newest activity started for a result that no result line has answered yet, or null when
     * none waits.
     */
    private ShadowActivity.IntentForResult mForResult;

    @Test
    public void play() throws Exception {
        // Started first, because setup() below already runs MainActivity's create, start and
        // resume.
        Backend.start();
        // Without -Dcalls, getProperty returns null and Paths.get throws, so the test fails before
        // anything runs.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls")));
        Intent launch = new Intent(Intent.ACTION_MAIN);
        // Only the first line may be a launch line. It is removed so the loop below never sees it,
        // and substring(7) drops "launch ". Without a launch line, the activity starts with a bare
        // ACTION_MAIN intent.
        if (!lines.isEmpty() && lines.get(0).startsWith("launch ")) {
            launch = intent(lines.remove(0).substring(7));
        }
        mController = Robolectric.buildActivity(MainActivity.class, launch).setup();
        mActivity = mController.get();
        settle();
        for (String line : lines) {
            // Blank lines and lines starting with # are skipped without an echo or a settle.
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // Splits only once. For "result -1 a=b", words[0] is result and rest is "-1 a=b".
            String[] words = line.trim().split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "result":
                    // parts[0], for example "-1", becomes the result code, and the rest becomes
                    // the extras of the returned data intent. A code that is not a number throws
                    // NumberFormatException.
                    String[] parts = rest.split(" ", 2);
                    if (mForResult == null) {
                        System.out.println("no activity waits for a result");
                        break;
                    }
                    shadowOf(mActivity).receiveResult(mForResult.intent, Integer.parseInt(parts[0]),
                            intent(parts.length > 1 ? parts[1] : ""));
                    // Cleared so that a second result line reports that nothing waits, until
                    // report() records a new request.
                    mForResult = null;
                    break;
                case "tap":
                    tap(rest);
                    break;
                case "intent":
                    // Pause, new intent, resume is the order in which a running activity receives
                    // onNewIntent.
                    mController.pause().newIntent(intent(rest)).resume();
                    break;
                case "wait":
                    // Time advances in 100 ms steps: "wait 1.5" gives end 1500 and fifteen steps,
                    // while "wait 0.05" gives end 50 and still one full step. The real 10 ms sleep
                    // per step lets other threads post their replies.
                    long end = (long) (Double.parseDouble(rest) * 1000);
                    for (long t = 0; t < end; t += 100) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                        Thread.sleep(10);
                    }
                    break;
                default:
                    // Any other first word is taken as the name of a MainActivity method.
                    call(words[0], rest);
            }
            settle();
        }
    }

    private void call(String name, String rest) throws Exception {
        // split with -1 keeps trailing empty arguments, so "a|" gives two arguments, "a" and "".
        // An empty rest gives no arguments.
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\|", -1);
        // The first public method, inherited ones included, that getMethods lists with a matching
        // name and parameter count is the one invoked. Overloads with the same count are not told
        // apart.
        for (Method method : MainActivity.class.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
            Object[] values = new Object[args.length];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                // Unity hands over strings; any other parameter (an Activity) gets null.
                values[i] = types[i] == String.class ? arg(args[i]) : null;
            }
            // An exception thrown by the method arrives wrapped in InvocationTargetException and
            // fails the test.
            Object result = method.invoke(mActivity, values);
            if (method.getReturnType() != void.class) {
                System.out.println("return: " + result);
            }
            return;
        }
        System.out.println("no method " + name + " with " + args.length + " arguments");
    }

    /** "$NAME" stands for the unionId of the newest reply whose payload is NAME. */
    private static String arg(String value) {
        if (!value.startsWith("$")) return value;
        // Scans the Unity tag's entries from newest to oldest and parses each message's third
        // space-separated field as JSON. Entries with fewer fields, or that fail to parse, are
        // skipped. If no payload matches, the $NAME text itself is passed on.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (int i = logs.size() - 1; i >= 0; i--) {
            try {
                JSONObject json = new JSONObject(logs.get(i).msg.split(" ", 3)[2]);
                if (value.substring(1).equals(json.optString("payload"))) return json.optString("unionId");
            } catch (Exception ignored) {
                // not an envelope
            }
        }
        return value;
    }

    private static Intent intent(String pairs) {
        Intent intent = new Intent();
        int data = pairs.indexOf("data=");
        if (data >= 0) {
            // The link runs to the end of the line, its own & included.
            intent.setData(Uri.parse(pairs.substring(data + 5)));
            pairs = pairs.substring(0, data);
        }
        for (String pair : pairs.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            // Every extra is a String, and a pair with no = gets an empty value.
            intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return intent;
    }

    /** Lets network replies and posted work arrive, printing what showed meanwhile. */
    private void settle() throws InterruptedException {
        // Stops after ten quiet rounds in a row, about half a second, or after 100 rounds, about
        // five seconds of sleep. A round that reported a toast, dialog or started activity resets
        // the quiet count; new log lines do not.
        for (int quiet = 0, i = 0; quiet < 10 && i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = report() ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    private boolean report() {
        boolean any = false;
        List<Toast> toasts = shadowOf(mActivity.getApplication()).getShownToasts();
        // The counter advances to the list's size, so each toast is printed only once.
        for (; mToasts < toasts.size(); mToasts++, any = true) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; mLogs < logs.size(); mLogs++) {
            ShadowLog.LogItem item = logs.get(mLogs);
            // What the stand-ins received (they log at INFO); Unity's messages are printed apart.
            if (item.type == Log.INFO && !item.tag.equals("Unity")) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; mDialogs < dialogs.size(); mDialogs++, any = true) {
            List<String> texts = new ArrayList<>();
            List<String> buttons = new ArrayList<>();
            collect(dialogs.get(mDialogs).getWindow().getDecorView(), texts, buttons);
            System.out.println("dialog: " + String.join(" | ", texts) + " " + buttons);
        }
        Intent started;
        // Drains every plain start and also prints a chooser's wrapped intent stored under
        // EXTRA_INTENT.
        while ((started = shadowOf(mActivity).getNextStartedActivity()) != null) {
            any = true;
            System.out.println("started: " + describe(started));
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            if (inner != null) {
                System.out.println("  chooser holds: " + describe(inner));
            }
        }
        ShadowActivity.IntentForResult forResult;
        // Only the newest request for a result is kept; earlier unanswered ones are dropped.
        while ((forResult = shadowOf(mActivity).getNextStartedActivityForResult()) != null) {
            mForResult = forResult;
        }
        return any;
    }

    private static String describe(Intent intent) {
        return intent + (intent.getExtras() != null ? " extras " + intent.getExtras() : "");
    }

    /**
     * Walks visible views depth-first. Button is tested before TextView because Button is a
     * TextView subclass, and empty TextViews are left out. A ViewGroup's children are visited only
     * when the group is not itself a TextView.
     */
    private static void collect(View view, List<String> texts, List<String> buttons) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Button) {
            buttons.add(((Button) view).getText().toString());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, buttons);
            }
        }
    }

    private void tap(String text) {
        // Only the newest dialog is searched, and the button's whole text must match exactly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            System.out.println("no button " + text);
            return;
        }
        button.performClick();
    }

    /**
     * Returns the first Button, depth-first, that is visible and has exactly this text. Only the
     * Button's own visibility is checked, not its parents'.
     */
    private static View find(View view, String text) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE
                && ((Button) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
