/*
 * Checks what MainActivity reports and does at start and on simple device calls: manifest version
 * and build number, a device id kept across activities, codes derived from the locale, vibration
 * and the keep-screen-on flag, the install report the backend receives, and where replies to Unity
 * go.
 */
package com.seldalia.unitysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Vibrator;
import android.view.WindowManager;

import com.seldalia.backend.Backend;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends UnityTestBase {

    @Test
    public void startReportsManifestVersionAndKeepsDeviceId() {
        // idle lets the start toast be posted before it is read.
        idle();
        assertEquals("1.2.0", activity.getVersion());
        assertEquals("12", activity.getVersionCode());
        assertEquals("Current version: 1.2.0 (12)", ShadowToast.getTextOfLatestToast());

        String uuid = activity.getUuid();
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, activity.getDeviceId_2());

        // A second activity gets the same id, so the id is stored rather than made anew at each
        // start.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(uuid, second.getUuid());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void deviceFactsFollowTheLocale() {
        assertEquals("zh_TW", activity.getLocale());
        // A Taiwan locale without a script tag counts as traditional Chinese.
        assertEquals("zh_hant", activity.getLanguageCode());
        // The country code is the locale's region in lower case.
        assertEquals("tw", activity.getCountryCode());
        assertEquals(Build.VERSION.RELEASE, activity.getSystemVersion());
    }

    @Test
    public void vibrateAndKeepScreenOn() {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        activity.vibrate("");
        // No duration means 150 ms.
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
        activity.vibrate("400");
        assertEquals(400, shadowOf(vibrator).getMilliseconds());

        // Even a null argument sets the flag.
        activity.keepScreenOn(null);
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void startReportsTheInstallSigned() {
        // REPORTS is shared with the backend, so it is read under its own lock and polled until a
        // report with this activity's device id arrives.
        waitUntil(() -> {
            synchronized (Backend.REPORTS) {
                return Backend.REPORTS.stream().anyMatch(r -> activity.getUuid().equals(r.get("deviceId")));
            }
        });
        Map<String, String> report;
        synchronized (Backend.REPORTS) {
            report = Backend.REPORTS.get(Backend.REPORTS.size() - 1);
        }
        assertEquals("com.seldalia.unitysdk", report.get("packageName"));
        assertEquals("12", report.get("versionCode"));
    }

    @Test
    public void repliesGoToTheNamedObjectOrTheDefault() {
        activity.setUnityObjectName("GameRoot");
        activity.showInterstitialAd("onShown", "cb1", "");
        // 'Other,onRewarded' names an object and a method, so this reply goes to Other instead of
        // GameRoot.
        activity.showRewardedAd("Other,onRewarded", "cb2", null);
        activity.showBannerAd("a,b,c", "cb3", "", "top");

        assertArrayEquals(new String[]{"GameRoot", "onShown"}, head(unity().get(0)));
        assertArrayEquals(new String[]{"Other", "onRewarded"}, head(unity().get(1)));
        // Only an exact object,method pair is split; anything else goes whole to the default object.
        assertArrayEquals(new String[]{"GameRoot", "a,b,c"}, head(unity().get(2)));
    }

    @Test
    public void emptyAdIdAnswersMinus20AtOnce() throws Exception {
        activity.closeBannerAd("Obj", "onClosed", "");
        activity.hideBannerAd("Obj", "onHidden", null);

        for (String payload : new String[]{"onClosed", "onHidden"}) {
            JSONObject reply = find(payload);
            assertEquals(-20, reply.getInt("code"));
            assertEquals("", reply.getString("unionId"));
            assertEquals("", reply.getString("data"));
        }
    }

    /**
     * Keeps the first two fields of a recorded Unity call, the object and the method, and drops
     * the rest.
     */
    private static String[] head(String[] call) {
        return new String[]{call[0], call[1]};
    }
}
