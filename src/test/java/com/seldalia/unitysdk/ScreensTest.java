/*
 * Drives MainActivity's Unity-facing screen calls under Robolectric and checks what each one
 * leaves behind: replies read with the base class's reply helper, activities started (taken one by
 * one with nextStarted), dialogs and their buttons found by text, toasts, the clipboard, alarms,
 * notifications and log lines. The effects of a call are not all in place when it returns, so most
 * checks come after idle, idleFor or a waitUntil poll. Expected messages and URLs are the answers
 * of the server at localhost:18093 and the app's manifest values. The activity, its controller and
 * the waiting helpers come from UnityTestBase, and every test works on that one activity.
 */
package com.seldalia.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.DragDialog;
import com.seldalia.nativesdk.lib.LangUtils;
import com.seldalia.nativesdk.lib.Store;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.manager.EmailActivity;
import com.seldalia.nativesdk.manager.SupportActivity;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** E-mail reward, support pages and dialogs, language, sharing,
 * local notifications and the crossing video, called as Unity calls MainActivity. */
public class ScreensTest extends UnityTestBase {
    /**
     * Application id of the app under test; it is the prefix of the share content authority, the
     * id in market links and the referrer of the crossing redirect.
     */
    private static final String PACKAGE = "com.seldalia.unitysdk";
    /**
     * Prefix of the short links made for shared query strings; the share test expects eight
     * lowercase hex characters after it.
     */
    private static final String SHORT_LINK = "http://localhost:18093/s/";

    /**
     * Walks the e-mail reward through its steps in order, because each call reads what the one
     * before left: the page fails before any bind, bind reports step 0, a valid submit moves it to
     * step 1, and emailFinished moves it to step 2.
     */
    @Test
    public void emailBindPageSubmitAndFinish() throws Exception {
        activity.emailPage("Obj", "onPageEarly");
        JSONObject early = reply("onPageEarly");
        assertEquals(-1, early.getInt("code"));
        assertEquals("mail info is null, call email bind first.", early.getJSONObject("data").getString("errMsg"));

        activity.emailBind("Obj", "onBind");
        JSONObject bind = reply("onBind");
        assertEquals(0, bind.getInt("code"));
        assertEquals(0, bind.getJSONObject("data").getInt("step"));
        // Nothing to finish before an e-mail is bound: the server's message comes back.
        activity.emailFinished("Obj", "onFinishEarly");
        JSONObject finishEarly = reply("onFinishEarly");
        assertEquals(-1, finishEarly.getInt("code"));
        assertEquals("No e-mail is bound yet.", finishEarly.getJSONObject("data").getString("errMsg"));

        activity.emailPage("Obj", "onPage");
        assertEquals(0, reply("onPage").getInt("code"));
        // The page call starts EmailActivity with the bound mail info as a JSON string extra; its
        // uuid is used below to find the submit log line.
        Intent page = nextStarted();
        assertEquals(EmailActivity.class.getName(), page.getComponent().getClassName());
        JSONObject info = new JSONObject(page.getStringExtra("mail_info"));
        assertEquals(0, info.getInt("rewardStatus"));

        // The started intent is replayed into a real EmailActivity so that its input, submit
        // button and answer view can be driven directly.
        EmailActivity email = Robolectric.buildActivity(EmailActivity.class, page).setup().get();
        EditText input = email.findViewById(R.id.email_input);
        Button submit = email.findViewById(R.id.email_submit);
        TextView answer = email.findViewById(R.id.email_answer);
        input.setText("player-at-example");
        submit.performClick();
        // The answer text is set some time after the click, so the test polls until it is
        // non-empty before comparing.
        waitUntil(() -> answer.getText().length() > 0);
        assertEquals("Enter a valid email address.", answer.getText().toString());

        input.setText("player@seldalia.example");
        submit.performClick();
        waitUntil(() -> answer.getText().toString().contains("player@"));
        assertEquals("player@seldalia.example is saved for your reward.", answer.getText().toString());
        // The submit is logged as the mail info's uuid followed by the address, both in one
        // message.
        assertTrue(loggedAll("email submit " + info.getString("uuid") + " player@seldalia.example"));

        activity.emailBind("Obj", "onBindSubmitted");
        assertEquals(1, reply("onBindSubmitted").getJSONObject("data").getInt("step"));
        activity.emailFinished("Obj", "onFinish");
        JSONObject finish = reply("onFinish");
        assertEquals(0, finish.getInt("code"));
        // A successful finish carries an empty string as its data, not a JSON object.
        assertEquals("", finish.getString("data"));
        activity.emailBind("Obj", "onBindFinished");
        assertEquals(2, reply("onBindFinished").getJSONObject("data").getInt("step"));

        email.findViewById(R.id.email_close).performClick();
        assertTrue(email.isFinishing());
    }

    @Test
    public void supportPagesLoadTheUrlTheCodeBuilds() throws Exception {
        activity.supportPage();
        Intent plain = nextStarted();
        assertNull(plain.getStringExtra("name"));
        assertEquals("http://localhost:18093/support", loadedUrl(plain));

        // The page asks for a screenshot and is rebuilt after its process died while the camera
        // was open; the chooser's answer then finds the camera file's path again.
        ActivityController<SupportActivity> support = Robolectric.buildActivity(SupportActivity.class, plain).setup();
        WebView web = first(support.get().getWindow().getDecorView(), WebView.class);
        // Opening the file chooser starts a picker for a result; its request code is kept so that
        // the answer can go to the rebuilt activity.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, null);
        int request = shadowOf(support.get()).getNextStartedActivityForResult().requestCode;
        Bundle saved = new Bundle();
        // The saved bundle is what a process death leaves behind; setup(saved) hands it to the new
        // activity as its saved state.
        support.saveInstanceState(saved);
        SupportActivity rebuilt = Robolectric.buildActivity(SupportActivity.class, plain).setup(saved).get();
        // A cancelled answer with no data reaches an activity whose chooser callback is gone; the
        // test only needs this to pass without throwing.
        shadowOf(rebuilt).callOnActivityResult(request, Activity.RESULT_CANCELED, null);

        activity.supportPageNew("My Game", "user-1");
        Intent intent = nextStarted();
        assertEquals("My+Game", intent.getStringExtra("name"));
        String metadata = intent.getStringExtra("metadata");
        // The extra is decoded as UTF-8 before parsing; userId comes from the call and version
        // from the manifest's 1.2.0.
        JSONObject data = new JSONObject(URLDecoder.decode(metadata, StandardCharsets.UTF_8));
        assertEquals("user-1", data.getString("userId"));
        assertEquals("Android", data.getString("platform"));
        assertEquals("1.2.0", data.getString("version"));
        // The loaded URL keeps the metadata in the same encoded form that the extra carries.
        assertEquals("http://localhost:18093/support/new?game=My+Game&metadata=" + metadata, loadedUrl(intent));
    }

    @Test
    public void supportFeedbackAndMarkingDialogsPlaceTheMailAndActOnTaps() {
        activity.support("help@game.example");
        assertEquals("Need help? Open the support page, or write to help@game.example.", dialogMessage());
        tap("Support page");
        Intent page = nextStarted();
        assertEquals(SupportActivity.class.getName(), page.getComponent().getClassName());
        // The page opened from the dialog carries a default game name that is already '+'-encoded.
        assertEquals("Seldalia+Demo", page.getStringExtra("name"));

        // With no argument the dialog uses a default address, which Copy e-mail puts on the
        // clipboard.
        activity.support();
        tap("Copy e-mail");
        assertEquals("support@seldalia.example", clipboard());

        // Without an '@' there is no support page button; copying still works.
        activity.feedback("no-address");
        assertEquals("Tell us what to improve: no-address", dialogMessage());
        assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Support page"));
        tap("Copy e-mail");
        assertEquals("no-address", clipboard());

        // storeInstalled makes the market URI of this package resolvable so that Rate now has a
        // store to open.
        storeInstalled(PACKAGE);
        activity.giveMarking();
        tap("Rate now");
        assertEquals("market://details?id=" + PACKAGE, nextStarted().getDataString());
        activity.giveMarking();
        // Declining the rating leads to the feedback dialog with its default feedback address.
        tap("Not really");
        assertEquals("Tell us what to improve: feedback@seldalia.example", dialogMessage());

        activity.sendMailTo("", "");
        // The toast is posted to the main looper, so idle runs before it is read.
        idle();
        assertEquals("No e-mail address given.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setLangConfirmedIsUsedAtTheNextStart() {
        try {
            activity.setLang("ja");
            tap("Yes");
            assertEquals("ja", Store.sp(activity).getString(LangUtils.LANG_KEY, null));
            assertEquals("Language saved. Restart the game to apply it.", ShadowToast.getTextOfLatestToast());

            // A newly built MainActivity reads the stored value at start, as the game would after
            // a restart.
            MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals("ja", next.getLanguageCode());

            // An unsupported code is stored as "", the system language.
            next.setLang("fr");
            tap("Yes");
            assertEquals("", Store.sp(next).getString(LangUtils.LANG_KEY, null));
        } finally {
            // The stored language is removed in finally so that other tests don't see the chosen
            // code even when an assertion fails.
            Store.sp(activity).edit().remove(LangUtils.LANG_KEY).commit();
        }
    }

    @Test
    public void shareSendsTheImageAndTheShortLink() {
        // The image goes in as a data URI with its 'data:image/png;base64,' prefix, as pngBase64
        // builds it.
        activity.share(pngBase64(), "Come play", "invite=42");
        Intent send = chosen(nextStarted());
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + PACKAGE + ".fp/share/share_image.png", String.valueOf(image));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the message, a newline, then the short link; the pattern is passed as the
        // failure message so that a mismatch shows the actual text.
        assertTrue(text, text.matches("Come play\n" + SHORT_LINK + "[0-9a-f]{8}"));
        // The short-link request is logged with the query string base64-encoded after
        // 'p=pp_share_'.
        assertTrue(loggedAll("share short p=pp_share_" + Util.base64Encode("invite=42")));

        // A link that is already a URL is shared as it is.
        activity.share(pngBase64(), "Come play", "https://seldalia.example/i");
        assertEquals("Come play\nhttps://seldalia.example/i", chosen(nextStarted()).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareAppCheckAndShareAppToATarget() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        assertEquals("whatsapp," + PACKAGE, activity.shareAppCheck("facebook,whatsapp," + PACKAGE + ",com.not.there"));

        activity.shareApp("Join me", "", "invite=7", "whatsapp");
        Intent send = chosen(nextStarted());
        assertEquals("com.whatsapp", send.getPackage());
        // With an empty image URL the shared intent is plain text aimed straight at the target
        // package.
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Join me\n" + SHORT_LINK));
        // An image the server answers 404 for is no image: the text goes alone.
        activity.shareApp("Join me", "http://localhost:18093/no-such.png", "invite=7", "whatsapp");
        assertEquals("text/plain", chosen(nextStarted()).getType());

        // Facebook is not installed: its web sharer opens with the link.
        activity.shareApp("Join me", "", "https://seldalia.example/i", "facebook");
        // The link is percent-encoded as the sharer's u parameter.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fseldalia.example%2Fi",
                nextStarted().getDataString());
    }

    @Test
    public void localNotificationIsScheduledPostedAndOpensTheApp() throws Exception {
        // Set again before it fires, the id's alarm carries the new text.
        activity.addLocalNotification("Obj", "onAddFirst", "gift", "Gift", "Old text", "30");
        activity.addLocalNotification("Obj", "onAdd", "gift", "Daily gift", "Come back for your gift", "60");
        assertEquals(0, reply("onAdd").getInt("code"));
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The delay is in seconds, given as a string: 60 becomes a trigger 60000 ms from now,
        // checked within 5000 ms to allow for the time the call takes.
        assertEquals(System.currentTimeMillis() + 60000, alarm.getTriggerAtMs(), 5000);

        // Firing runs the alarm's pending intent, and idle lets the notification be posted before
        // the notifications are counted.
        alarms.fireAlarm(alarm);
        idle();
        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Daily gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back for your gift", notification.extras.getString(Notification.EXTRA_TEXT));

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("gift", open.getStringExtra("pp_notification_id"));
        // The content intent is delivered as a new intent to a paused and resumed activity, as
        // when the notification is tapped while the game is running.
        controller.pause().newIntent(open).resume();
        idleFor(100);
        assertTrue(loggedAll("notification=gift", "status=return"));

        // A fired alarm and an unknown id are both gone.
        activity.removeLocalNotification("Obj", "onRemoveFired", "gift");
        assertEquals(-2, reply("onRemoveFired").getInt("code"));
        activity.removeLocalNotification("Obj", "onRemoveUnknown", "no-such-id");
        assertEquals(-2, reply("onRemoveUnknown").getInt("code"));

        activity.addLocalNotification("Obj", "onAddChest", "chest", "Chest", "Your chest is ready", "3600");
        activity.addLocalNotification("Obj", "onAddWeekly", "weekly", "Weekly", "A new week", "7200");
        // Removing a pending id answers 0; clearing then cancels every remaining alarm, so
        // 'weekly' is unknown afterwards.
        activity.removeLocalNotification("Obj", "onRemove", "chest");
        assertEquals(0, reply("onRemove").getInt("code"));
        activity.clearLocalNotification("Obj", "onClear");
        assertEquals(0, reply("onClear").getInt("code"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        activity.removeLocalNotification("Obj", "onRemoveCleared", "weekly");
        assertEquals(-2, reply("onRemoveCleared").getInt("code"));
    }

    @Test
    public void crossingVideoShowsTheFirstOtherAppAndATapOpensIt() {
        activity.crossingVideo();
        DragDialog dialog = crossingDialog(null);
        // The list starts with this app itself, which is left out.
        assertEquals("https://cdn.seldalia.example/crossing/puzzle.mp4", videoUrl(dialog));
        assertTrue(loggedAll("type=xpromo", "state=show"));

        // A drag is no tap; the tap after it opens the redirect URL with this app's package.
        touch(dialog, MotionEvent.ACTION_DOWN, 20, 20);
        touch(dialog, MotionEvent.ACTION_MOVE, 60, 50);
        touch(dialog, MotionEvent.ACTION_UP, 60, 50);
        idle();
        // The touch moved 40 and 30 pixels between down and up, which the dialog treats as a drag,
        // so nothing has been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        touch(dialog, MotionEvent.ACTION_DOWN, 20, 20);
        touch(dialog, MotionEvent.ACTION_UP, 20, 20);
        // The referrer is 'utm_source=' plus this package, percent-encoded as one parameter.
        assertEquals("https://play.google.com/store/apps/details?id=com.seldalia.puzzle&referrer=utm_source%3D" + PACKAGE,
                nextStarted().getDataString());
        assertFalse(dialog.isShowing());

        // Within the answer's interval nothing more is shown.
        int shown = ShadowDialog.getShownDialogs().size();
        activity.crossingVideo();
        // The interval check shows only in the log, so the test waits for that line before
        // comparing counts.
        waitUntil(() -> loggedAll("Crossing video in interval"));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // A new start, by the handler event: the next video follows the first, and an item
        // without a redirect URL opens its market page.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        storeInstalled("com.seldalia.racing");
        next.logEvent("crossing_show");
        // Passing the first dialog makes crossingDialog wait for a different DragDialog instead of
        // returning the old one.
        DragDialog second = crossingDialog(dialog);
        VideoView video = first(second.getWindow().getDecorView(), VideoView.class);
        // Calling the completion listener directly ends the first video at once.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("https://cdn.seldalia.example/crossing/racing.mp4", videoUrl(second));
        touch(second, MotionEvent.ACTION_DOWN, 20, 20);
        touch(second, MotionEvent.ACTION_UP, 20, 20);
        // The racing item opens in the store because storeInstalled registered its market URI
        // above.
        assertEquals("market://details?id=com.seldalia.racing", nextStarted().getDataString());
    }

    /**
     * Polls until the activity has started something and returns it; each call takes one intent
     * from the shadow's queue, so each start must be read once, in order.
     */
    private Intent nextStarted() {
        // A one-element array lets the lambda hand the found intent out, since a lambda can only
        // capture effectively final locals.
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The intent inside a share chooser. */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String loadedUrl(Intent intent) {
        // Builds a SupportActivity from the intent and returns the last URL loaded by its first
        // WebView; setup runs the activity through resume, so the load has been requested.
        SupportActivity page = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        return shadowOf(first(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /**
     * True when one log message contains every part; parts spread over several messages don't
     * match. Messages that are null are skipped, and with no parts any non-null message matches.
     */
    private static boolean loggedAll(String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            boolean all = item.msg != null;
            for (String part : parts) {
                all = all && item.msg.contains(part);
            }
            if (all) return true;
        }
        return false;
    }

    /** Makes the market page of this package resolvable, as on a device with a store. */
    private void storeInstalled(String packageName) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        // The resolve entry is registered for an ACTION_VIEW intent with exactly this market URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), store);
    }

    private static String pngBase64() {
        // Encodes a blank 8×8 ARGB bitmap as PNG and returns it as a data URI; NO_WRAP keeps the
        // base64 free of line breaks.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private String clipboard() {
        // A copy made by a click is posted to the looper, so idle runs before the first item of
        // the primary clip is read.
        idle();
        return activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private String dialogMessage() {
        // Reads the message view, by the layout id of the app's own dialogs, from the latest shown
        // dialog.
        idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.self_dialog_message)).getText().toString();
    }

    /**
     * Finds the view with this text in the latest dialog and fails with the text as the message if
     * there is none; the idle before lets the dialog appear, and the idle after lets the click
     * take effect.
     */
    private void tap(String text) {
        idle();
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        idle();
    }

    /**
     * Depth-first search that checks the view itself before its children in order and returns the
     * first match of the type, or null.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private DragDialog crossingDialog(Dialog before) {
        // Waits for a showing DragDialog that is not the given one; with null any DragDialog is
        // accepted.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DragDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (DragDialog) ShadowDialog.getLatestDialog();
    }

    private static String videoUrl(Dialog dialog) {
        return shadowOf(first(dialog.getWindow().getDecorView(), VideoView.class)).getVideoURIString();
    }

    private static void touch(Dialog dialog, int action, float x, float y) {
        // Down and event times are 0 and there are no meta keys; the event is recycled after
        // dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        dialog.dispatchTouchEvent(event);
        event.recycle();
    }
}
