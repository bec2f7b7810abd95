package com.seldalia.unitysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.seldalia.backend.Backend;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends UnityTestBase {

    @Test
    public void startReportsManifestVersionAndKeepsDeviceId() {
        idle();
        assertEquals("1.2.0", activity.getVersion());
        assertEquals("12", activity.getVersionCode());
        assertEquals("Current version: 1.2.0 (12)", ShadowToast.getTextOfLatestToast());

        String uuid = activity.getUuid();
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, activity.getDeviceId_2());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(uuid, second.getUuid());
    }

    @Test
    public void startReportsTheInstallSigned() {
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

    private static String[] head(String[] call) {
        return new String[]{call[0], call[1]};
    }
}
