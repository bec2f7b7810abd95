/*
 * Sign-in screens are answered by catching the activity started for a result and feeding a result
 * intent back to the main activity. Dialogs are found by their title view and tapped by button
 * text. Outcomes are read from the JSON replies sent to Unity, from log lines checked with logged,
 * and from toasts. Most answers arrive after queued work runs, so checks poll with waitUntil.
 */
package com.seldalia.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.seldalia.backend.Backend;
import com.seldalia.backend.BackendUsers;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.manager.PlayFabManager;
import com.seldalia.nativesdk.manager.SeldaLiaManager;
import com.seldalia.nativesdk.service.FCMService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, version check, Facebook, analytics, remote config, share data, push. */
public class LoginTest extends UnityTestBase {

    /** Waits for the newest activity started for a result and checks which screen it is. */
    private ShadowActivity.IntentForResult screen(Activity on, Class<?> screen) {
        // A one-slot array carries the intent out of the lambda, which can only capture
        // effectively final locals; each poll removes the intent it reads from the queue.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (found[0] = shadowOf(on).getNextStartedActivityForResult()) != null);
        assertEquals(screen.getName(), found[0].intent.getComponent().getClassName());
        return found[0];
    }

    private void answer(ShadowActivity.IntentForResult screen, int resultCode, Intent data) {
        // The result always goes back to the main activity, whatever activity screen() was given.
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
    }

    private static Intent google(String id, String name, String photo) {
        // The token is derived from the id, so g-1001 carries tok-g-1001.
        return new Intent().putExtra("id", id).putExtra("name", name).putExtra("photo", photo).putExtra("token", "tok-" + id);
    }

    private Dialog dialogTitled(String title) {
        Dialog[] found = new Dialog[1];
        // Polls every shown dialog for one still showing whose self_dialog_title text equals the
        // title exactly.
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView titleView = dialog.findViewById(R.id.self_dialog_title);
                if (dialog.isShowing() && titleView != null && title.equals(titleView.getText().toString())) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void tap(Dialog dialog, String text) {
        // Looks for a view with the given text under the dialog's decor view and clicks it; a
        // missing button fails with its text.
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
    }

    @Test
    public void googlePlayLoginReachesTheUnionUserAndItsPolicy() throws Exception {
        activity.googlePlayLogin("Obj", "onLogin");
        ShadowActivity.IntentForResult signIn = screen(activity, SignInHubActivity.class);
        answer(signIn, Activity.RESULT_OK, google("g-1001", "Ann", "https://img.example/ann.png"));

        JSONObject reply = reply("onLogin");
        assertEquals(0, reply.getInt("code"));
        JSONObject user = reply.getJSONObject("data");
        // The union id is expected to start with u; getUid returns the Google id and getUnionUid
        // the union one.
        assertTrue(user.getString("id").startsWith("u"));
        assertEquals("Ann", user.getString("name"));
        assertEquals("https://img.example/ann.png", user.getString("avatar"));
        assertEquals("g-1001", activity.getUid());
        assertEquals(user.getString("id"), activity.getUnionUid());

        // A new user gets the policy dialog; accepting posts "yes" for that union id.
        tap(dialogTitled("Terms of Service"), "Accept");
        // The accept is logged as policy 1/<union id> accept=yes, and waitUntil lets the posting
        // finish first.
        waitUntil(() -> logged("Backend", "policy 1/" + user.optString("id") + " accept=yes"));

        // The same account again: the same union id, the name as now given, and no policy dialog
        // but the crossing video 10 s later.
        activity.userLogin("Obj", "onLogin2");
        answer(screen(activity, SignInHubActivity.class), Activity.RESULT_OK, google("g-1001", "Ann B", null));
        JSONObject again = reply("onLogin2").getJSONObject("data");
        assertEquals(user.getString("id"), again.getString("id"));
        assertEquals("Ann B", again.getString("name"));
        // A null photo reaches Unity as an empty avatar string.
        assertEquals("", again.getString("avatar"));
        // The clock moves 500 ms per poll until the crossing log appears, which covers the 10 s
        // delay.
        waitUntil(() -> {
            idleFor(500);
            return logged("Backend", "crossing ");
        });
        // policyDialogs counts every dialog shown during the test, so 1 means the second login
        // showed none.
        assertEquals(1, policyDialogs());
    }

    private long policyDialogs() {
        // Counts dialogs ever shown whose title view reads Terms of Service, whether or not they
        // are still showing.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> {
            TextView title = dialog.findViewById(R.id.self_dialog_title);
            return title != null && title.getText().toString().equals("Terms of Service");
        }).count();
    }

    @Test
    public void cancelledSignInAnswersItsCode() throws Exception {
        activity.userLogin("Obj", "onLogin");
        answer(screen(activity, SignInHubActivity.class), Activity.RESULT_CANCELED, null);

        JSONObject reply = reply("onLogin");
        // A cancelled Google sign-in answers 12501 with an empty user id and toasts Sign-in
        // cancelled.
        assertEquals(12501, reply.getInt("code"));
        assertEquals("", reply.getJSONObject("data").getString("id"));
        assertEquals("Sign-in cancelled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestLoginAnswersTheDevicesUnionId() throws Exception {
        activity.guestLogin("Obj", "onGuest");
        JSONObject reply = reply("onGuest");
        assertEquals(0, reply.getInt("code"));
        JSONObject user = reply.getJSONObject("data");
        // The guest's name is the device uuid, and the backend log line ties that uuid to a union
        // user; a second guest login returns the same id.
        assertEquals(activity.getUuid(), user.getString("name"));
        assertEquals(user.getString("id"), activity.getUnionUid());
        assertTrue(logged("Backend", "union user 0/" + activity.getUuid()));

        activity.guestLogin("Obj", "onGuest2");
        assertEquals(user.getString("id"), reply("onGuest2").getJSONObject("data").getString("id"));
    }

    @Test
    public void checkVersionAnswersZeroOrOffersTheUpdate() throws Exception {
        activity.checkVersion("Obj", "onVersion");
        // With the installed version as it is, the check answers 0.
        assertEquals(0, reply("onVersion").getInt("code"));

        // An install older than the server's latest (12): the upgrade dialog, and "Update" opens the market.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 11;
        // The market intent gets a resolving activity so that tapping Update has something to
        // start; its data is what the test compares.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        // The check runs on a new MainActivity built after versionCode has been lowered to 11.
        MainActivity old = Robolectric.buildActivity(MainActivity.class).setup().get();

        old.checkVersion("Obj", "onVersionOld");
        Dialog dialog = dialogTitled("New version");
        String message = ((TextView) dialog.findViewById(R.id.self_dialog_message)).getText().toString();
        // The message shows each version as name (code): 1.2.0 (11) for the install and 1.2.0 (12)
        // for the server.
        assertTrue(message, message.contains("1.2.0 (11)") && message.contains("1.2.0 (12)"));
        tap(dialog, "Update");
        Intent started = shadowOf(old).getNextStartedActivity();
        assertEquals(market.getData(), started.getData());
        // Choosing Update opens the market link and sends no reply to Unity.
        assertNull(find("onVersionOld"));

        // A version name with a percent sign is shown as it is.
        dialog.dismiss();
        // The route override makes the server report version 13 named 2.0 100%; the finally block
        // calls BackendUsers.register() even when an assertion fails.
        Backend.route("/app/version", req -> Backend.json(new JSONObject().put("name", "2.0 100%").put("code", 13)));
        try {
            old.checkVersion("Obj", "onVersionPercent");
            Dialog percent = dialogTitled("New version");
            String text = ((TextView) percent.findViewById(R.id.self_dialog_message)).getText().toString();
            assertTrue(text, text.contains("2.0 100% (13)"));
        } finally {
            BackendUsers.register();
        }
    }

    @Test
    public void facebookLoginFriendsAndLogout() throws Exception {
        activity.facebookLogin("Obj", "onFb");
        ShadowActivity.IntentForResult login = screen(activity, FacebookActivity.class);
        // The friends extra is a comma-separated id list, later expected back as a JSON array.
        answer(login, Activity.RESULT_OK, new Intent().putExtra("id", "fb-77").putExtra("name", "Bo")
                .putExtra("picture", "https://img.example/bo.png").putExtra("friends", "fb-8,fb-9"));
        JSONObject reply = reply("onFb");
        assertEquals(0, reply.getInt("code"));
        JSONObject user = reply.getJSONObject("data");
        assertEquals("fb-77", user.getString("id"));
        assertEquals("Bo", user.getString("name"));
        assertEquals("https://img.example/bo.png", user.getString("avatar"));

        // Signed in: the friends come without a second login screen.
        activity.getFacebookFriends("Obj", "onFriends");
        JSONObject friends = reply("onFriends").getJSONObject("data");
        assertEquals("fb-77", friends.getString("uid"));
        assertEquals("[\"fb-8\",\"fb-9\"]", friends.getJSONArray("friends").toString());
        // No screen started for a result proves the friends came from the signed-in session rather
        // than a new login.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.facebookLogout("Obj", "onFbOut");
        assertEquals(0, reply("onFbOut").getInt("code"));
        // Logged out: the login screen again; cancelling it answers -1 with an empty user.
        activity.facebookLogin("Obj", "onFb2");
        answer(screen(activity, FacebookActivity.class), Activity.RESULT_CANCELED, null);
        JSONObject cancelled = reply("onFb2");
        // A cancelled Facebook login answers -1, unlike the 12501 of a cancelled Google sign-in.
        assertEquals(-1, cancelled.getInt("code"));
        assertEquals("", cancelled.getJSONObject("data").getString("id"));
    }

    @Test
    public void remoteConfigHoldsTheDefaults() throws Exception {
        activity.remoteConfig("Obj", "onConfig");
        JSONObject reply = reply("onConfig");
        assertEquals(0, reply.getInt("code"));
        // Both defaults come back as strings, even the numeric ad_interval.
        assertEquals("30", reply.getJSONObject("data").getString("ad_interval"));
        assertEquals("Welcome", reply.getJSONObject("data").getString("welcome_text"));
    }

    @Test
    public void logEventReachesEveryAnalyticsService() {
        // Logging waits until PlayFab is ready, since the PlayFab write is checked below.
        waitUntil(() -> PlayFabManager.getInstance().isReady());
        activity.logEvent("level_up", "5", "{\"stage\":3,\"bonus\":\"\"}");

        // The value argument joins the parameters as value=5, an empty string is logged as empty,
        // and keys appear in alphabetical order: bonus, stage, value.
        assertTrue(logged("FirebaseAnalytics", "logEvent level_up {bonus=empty,stage=3,value=5}"));
        assertTrue(logged("AppEventsLogger", "logEvent level_up 0.0 {bonus=empty,stage=3,value=5}"));
        // Singular gets eventJSON when there are parameters and plain event when there are none.
        assertTrue(logged("Singular", "eventJSON level_up"));
        // The PlayFab write is asynchronous, so both log lines are awaited.
        waitUntil(() -> logged("PlayFab", "WritePlayerEvent") && logged("PlayFab", " level_up {"));

        activity.logEvent("tutorial_done");
        assertTrue(logged("FirebaseAnalytics", "logEvent tutorial_done {}"));
        assertTrue(logged("Singular", "event tutorial_done"));

        activity.setUserProperty("vip", "gold");
        // The string "null" clears the property instead of storing it.
        activity.setUserProperty("vip", "null");
        assertTrue(logged("FirebaseAnalytics", "setUserProperty vip=gold"));
        assertTrue(logged("FirebaseAnalytics", "clearUserProperty vip"));
    }

    @Test
    public void singularShareLinkFillsShareData() throws Exception {
        // The part after pp_share_ is "room=42" in URL-safe Base64 with no padding or line breaks,
        // and that decoded text is what getShareData is expected to return.
        String link = "http://localhost:18093/s?_dl=pp&_p=pp_share_"
                + Base64.encodeToString("room=42".getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        Intent opened = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // A request waits for the share data; its one-minute timeout leaves the data alone.
        SeldaLiaManager.putShareData(null);
        // Clearing the share data first means this request cannot be answered from an earlier
        // value.
        activity.getShareDataAsync("Obj", "onWaiting");
        // The link reaches the running game, which applies it at its next start.
        controller.pause().newIntent(opened).resume();
        MainActivity started = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        waitUntil(() -> "room=42".equals(started.getShareData()));
        assertEquals("room=42", reply("onWaiting").getString("data"));
        idleFor(60 * 1000);
        assertEquals("room=42", started.getShareData());

        // A later request is answered from the stored data with code 0.
        started.getShareDataAsync("Obj", "onShare");
        JSONObject reply = reply("onShare");
        assertEquals(0, reply.getInt("code"));
        assertEquals("room=42", reply.getString("data"));
    }

    @Test
    public void pushTokenTopicAndMessageToast() {
        // Startup is expected to fetch a token, subscribe to the country_us topic and pass the
        // token to Singular.
        waitUntil(() -> FCMService.getFCMToken() != null && logged("FirebaseMessaging", "subscribeToTopic country_us"));
        String token = FCMService.getFCMToken();
        assertTrue(logged("Singular", "setFCMDeviceToken " + token));

        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.n.title", "Gift").putExtra("gcm.n.body", "Come back for 100 coins");
        // The message is delivered by starting FCMService with a MESSAGING_EVENT intent carrying
        // notification title and body extras; idle lets the toast show title and body joined by a
        // newline.
        Robolectric.buildService(FCMService.class, message).create().startCommand(0, 1);
        idle();
        assertEquals("Gift\nCome back for 100 coins", ShadowToast.getTextOfLatestToast());
    }
}
