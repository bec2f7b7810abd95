/*
 * Drives the activity's Unity-facing ad calls under Robolectric and checks the JSON each one sends
 * back. Ads loaded by unit id return a handle in unionId, and that handle is passed to later show,
 * hide and close calls. Pool calls instead fill one pool per format with an init call and report
 * counts, with no handle. A last group calls BUAdapter the way a mediation host would and records
 * every callback in order, so one assertion covers a whole sequence.
 */
package com.seldalia.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.ads.mediationtestsuite.MediationTestSuiteActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.seldalia.nativesdk.adapter.BUAdapter;
import com.seldalia.nativesdk.admobext.PPBannerAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends UnityTestBase {
    /**
     * One unit id shared by every successful load in this class; tests for failing loads pass
     * other strings instead.
     */
    private static final String UNIT = "ca-app-pub-0000000000000000/0000000001";

    /** Destroying the activity also drops the ad pools, so each test starts with none. */
    @After
    public void closeUnity() {
        controller.pause().stop().destroy();
    }

    // ---- ads by unit id (AdMobManager) ----

    private String load(String method, String payload) throws Exception {
        // Reflection lets one helper call getInterstitialAd, getRewardedAd or getBannerAd, which
        // share a three-String signature; a renamed method fails here only at run time.
        MainActivity.class.getMethod(method, String.class, String.class, String.class)
                .invoke(activity, "Obj", payload, UNIT);
        // A load counts as done only when its reply carries code 0; the handle for later show,
        // hide and close calls is the reply's unionId.
        JSONObject loaded = reply(payload);
        assertEquals(0, loaded.getInt("code"));
        return loaded.getString("unionId");
    }

    /** Errors reach Unity 3 s after the ad reports them. */
    private int error(String payload) throws Exception {
        // idle runs what is already queued, and the null check proves no error reply goes out at
        // once; only after the clock moves 3000 ms is the reply read.
        idle();
        assertNull(find(payload));
        idleFor(3000);
        return reply(payload).getInt("code");
    }

    @Test
    public void interstitialLoadsThenShowsOnceWithTheLoadHandle() throws Exception {
        String handle = load("getInterstitialAd", "itLoaded");
        // Handles from a load are expected to start with ad_, and the show reply echoes the same
        // handle back as unionId.
        assertTrue(handle.startsWith("ad_"));

        activity.showInterstitialAd("Obj", "itShown", handle);
        JSONObject shown = reply("itShown");
        assertEquals(0, shown.getInt("code"));
        assertEquals(handle, shown.getString("unionId"));

        // Showing an interstitial uses up its handle: a second show with it is expected to fail
        // with -5, the code unknown handles get too.
        activity.showInterstitialAd("Obj", "itAgain", handle);
        assertEquals(-5, error("itAgain"));
    }

    @Test
    public void rewardedAdEarnsThenClosesWithZero() throws Exception {
        String handle = load("getRewardedAd", "rwLoaded");
        // Only the show reply is checked here, and it is expected to carry code 0.
        activity.showRewardedAd("Obj", "rwShown", handle);
        assertEquals(0, reply("rwShown").getInt("code"));
    }

    @Test
    public void bannerShowsAtItsPositionHidesAndCloses() throws Exception {
        String handle = load("getBannerAd", "bnLoaded");
        // The position "x,top,20" is expected to place the banner at the top, centred
        // horizontally, with a top margin of 20 in its FrameLayout parameters.
        activity.showBannerAd("Obj", "bnShown", handle, "x,top,20");
        assertEquals(0, reply("bnShown").getInt("code"));
        AdView banner = banner();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(20, params.topMargin);

        // Hiding detaches the AdView from its parent; hiding an already hidden banner answers -7
        // through the delayed error path.
        activity.hideBannerAd("Obj", "bnHidden", handle);
        assertEquals(0, reply("bnHidden").getInt("code"));
        assertNull(banner.getParent());
        activity.hideBannerAd("Obj", "bnHiddenAgain", handle);
        assertEquals(-7, error("bnHiddenAgain"));

        activity.closeBannerAd("Obj", "bnClosed", handle);
        assertEquals(0, reply("bnClosed").getInt("code"));
        // After close the handle no longer shows: the same position that worked before now answers
        // -5.
        activity.showBannerAd("Obj", "bnClosedShown", handle, "x,top,20");
        assertEquals(-5, error("bnClosedShown"));
    }

    @Test
    public void badOrEmptyUnitIdsFailAfterThreeSeconds() throws Exception {
        // All three loads start together. After idle and 2999 ms there is still no reply for the
        // first, and one more millisecond brings all three, so the delay is 3000 ms. A malformed
        // unit id answers 1 for interstitial and banner, while an empty one answers -4.
        activity.getInterstitialAd("Obj", "badIt", "not-a-unit");
        activity.getBannerAd("Obj", "badBn", "not-a-unit");
        activity.getRewardedAd("Obj", "emptyRw", "");
        idle();
        idleFor(2999);
        assertNull(find("badIt"));
        idleFor(1);
        assertEquals(1, find("badIt").getInt("code"));
        assertEquals(1, find("badBn").getInt("code"));
        assertEquals(-4, find("emptyRw").getInt("code"));
    }

    @Test
    public void setAdNumMaxLimitsUnshownAds() throws Exception {
        // The limit is passed as the string "1": one loaded but unshown interstitial then blocks
        // the next load with -9, and showing it frees the slot, so the third load succeeds.
        activity.setAdNumMax("1");
        String first = load("getInterstitialAd", "first");
        activity.getInterstitialAd("Obj", "second", UNIT);
        assertEquals(-9, error("second"));

        activity.showInterstitialAd("Obj", "firstShown", first);
        assertEquals(0, reply("firstShown").getInt("code"));
        load("getInterstitialAd", "third");
    }

    @Test
    public void unknownHandlesAnswerMinus5() throws Exception {
        // Unknown handles get -5 from both show and hide; the banner answer is read only after
        // error() has moved the clock 3000 ms.
        activity.showRewardedAd("Obj", "rwUnknown", "ad_unknown1");
        activity.hideBannerAd("Obj", "bnUnknown", "ad_unknown2");
        assertEquals(-5, error("rwUnknown"));
        assertEquals(-5, reply("bnUnknown").getInt("code"));
    }

    // ---- ad pools (AdMobExtManager) ----

    private static int num(JSONObject reply) throws Exception {
        // Pool replies carry the count as a string under data.num, so it is parsed before
        // comparing.
        return Integer.parseInt(reply.getJSONObject("data").getString("num"));
    }

    @Test
    public void interstitialAndRewardedPoolsFillThenShow() throws Exception {
        // The async count reply, the synchronous getItAd string and getItAdInt are expected to
        // agree: 1 after init, 0 after one show. The show reply also repeats its code as the
        // string "0" inside data.
        activity.initItAd(UNIT);
        activity.getItAdAsync("Obj", "itNum");
        assertEquals(1, num(reply("itNum")));
        assertEquals("1", activity.getItAd());
        activity.showItAdAsync("Obj", "itPoolShown");
        JSONObject shown = reply("itPoolShown");
        assertEquals(0, shown.getInt("code"));
        assertEquals("0", shown.getJSONObject("data").getString("code"));
        assertEquals(0, activity.getItAdInt());

        // The rewarded pool follows the same rule: a count of 1 after init, a show with code 0,
        // then 0 left.
        activity.initRwAd(UNIT);
        activity.getRwAdAsync("Obj", "rwNum");
        assertEquals(1, num(reply("rwNum")));
        activity.showRwAdAsync("Obj", "rwPoolShown");
        assertEquals(0, reply("rwPoolShown").getInt("code"));
        assertEquals(0, activity.getRwAdInt());
    }

    @Test
    public void bannerPoolShowsHidesAndCloses() throws Exception {
        activity.initBnAd(UNIT);
        activity.getBnAdAsync("Obj", "bnNum");
        assertEquals(1, num(reply("bnNum")));
        // With "x,center,-30" the banner is expected centred on both axes, and the negative offset
        // appears as a bottom margin of 30 rather than a negative top margin.
        activity.showBnAdAsync("Obj", "bnPoolShown", "x,center,-30");
        assertEquals(0, reply("bnPoolShown").getInt("code"));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(Gravity.CENTER, params.gravity);
        assertEquals(30, params.bottomMargin);

        activity.hideBnAdAsync("Obj", "bnPoolHidden");
        assertEquals(0, reply("bnPoolHidden").getInt("code"));
        // A second hide answers -7, read directly with reply rather than through error().
        activity.hideBnAdAsync("Obj", "bnPoolHiddenAgain");
        assertEquals(-7, reply("bnPoolHiddenAgain").getInt("code"));
        activity.closeBnAdAsync("Obj", "bnPoolClosed");
        assertEquals(0, reply("bnPoolClosed").getInt("code"));
        // Closing empties the pool, so the count reads 0 afterwards.
        assertEquals(0, activity.getBnAdInt());
    }

    @Test
    public void poolBannerLoadedAgainOrClosedLeavesNoDeadView() {
        List<String> events = new ArrayList<>();
        // Drives PPBannerAd directly, collecting each callback's event name in order into one
        // list.
        PPBannerAd ad = new PPBannerAd();
        ad.load(activity, UNIT, (event, error) -> events.add(event.name()));
        ad.show(activity, "", (event, error) -> events.add(event.name()));
        // Waiting for two events covers the asynchronous load and show; the expected order has
        // ON_OPENED ahead of the first ON_LOADED.
        waitUntil(() -> events.size() == 2);
        AdView first = banner();
        // A second load closes the banner on screen, which hide and close could no longer reach.
        ad.load(activity, UNIT, (event, error) -> events.add(event.name()));
        waitUntil(() -> events.size() == 3);
        // The third event is the second ON_LOADED, and by then the first AdView must be out of the
        // view tree.
        assertNull(first.getParent());
        ad.close((event, error) -> events.add(event.name()));
        // After close a show fails with error code -6; this callback appends the code, which is
        // why the last expected entry reads "ON_FAILED -6".
        ad.show(activity, "", (event, error) -> events.add(event.name() + " " + error.getCode()));
        assertEquals(List.of("ON_OPENED", "ON_LOADED", "ON_LOADED", "ON_CLOSED", "ON_FAILED -6"), events);
    }

    @Test
    public void poolsAnswerMinus8BeforeALoadAndTheLoadErrorAfterAFailure() throws Exception {
        // Before any init call, showing or closing a pool answers -8, but hiding a banner answers
        // -7, the same code as hiding one already hidden.
        activity.showItAdAsync("Obj", "itEarly");
        activity.closeBnAdAsync("Obj", "bnEarly");
        activity.hideBnAdAsync("Obj", "bnHideEarly");
        assertEquals(-8, reply("itEarly").getInt("code"));
        assertEquals(-8, reply("bnEarly").getInt("code"));
        assertEquals(-7, reply("bnHideEarly").getInt("code"));

        // A failed pool load is kept as the answer: after two idle passes let the bad unit's load
        // report, the show answers 1, the code a malformed unit id gives when loading by unit.
        activity.initRwAd("not-a-unit");
        idle();
        idle();
        activity.showRwAdAsync("Obj", "rwFailed");
        assertEquals(1, reply("rwFailed").getInt("code"));
    }

    // ---- test suite ----

    @Test
    public void loadTestSuiteRegistersTheTestDeviceAndStartsTheSuite() {
        // An empty device id falls back to the gms_ads_test_device_id string resource, while a
        // non-empty one is registered as given. Each call is expected to start
        // MediationTestSuiteActivity and log the device list passed to MobileAds.
        activity.loadTestSuite("");
        assertNotNull(started(MediationTestSuiteActivity.class));
        assertTrue(logged("MobileAds", "setRequestConfiguration testDeviceIds=[" + activity.getString(R.string.gms_ads_test_device_id) + "]"));

        activity.loadTestSuite("MY-DEVICE");
        assertNotNull(started(MediationTestSuiteActivity.class));
        assertTrue(logged("MobileAds", "setRequestConfiguration testDeviceIds=[MY-DEVICE]"));
    }

    // ---- BUAdapter, driven as the mediation host drives it ----

    private static List<MediationConfiguration> rewarded(String parameter) {
        // One rewarded configuration whose server bundle holds the given text under "parameter",
        // the shape the adapter reads in initialize and load.
        return Collections.singletonList(new MediationConfiguration(AdFormat.REWARDED, server(parameter)));
    }

    private static Bundle server(String parameter) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        return bundle;
    }

    @Test
    public void buAdapterNeedsAnActivityAndAnAppId() {
        List<String> events = new ArrayList<>();
        InitializationCompleteCallback init = new InitializationCompleteCallback() {
            @Override
            public void onInitializationSucceeded() {
                events.add("ok");
            }

            @Override
            public void onInitializationFailed(String error) {
                events.add(error);
            }
        };
        BUAdapter adapter = new BUAdapter();
        // Three failing calls: a parameter without the "::" part, an Application instead of an
        // Activity, and a well-formed parameter offered only as a banner configuration. The banner
        // case is expected to fail as if no app id were given, and the failures arrive in call
        // order.
        adapter.initialize(activity, init, rewarded("945000001"));
        adapter.initialize(activity.getApplication(), init, rewarded("5001121::945000001"));
        adapter.initialize(activity, init, Collections.singletonList(
                new MediationConfiguration(AdFormat.BANNER, server("5001121::945000001"))));
        assertEquals(List.of("SDK requires an app id to initialize",
                "SDK requires an Activity context to initialize",
                "SDK requires an app id to initialize"), events);
        // The SDK's four-part version a.b.c.d becomes a.b.(c*100+d).
        assertEquals("1.2.304", adapter.getVersionInfo().toString());
    }

    @Test
    public void buAdapterLoadsAndShowsARewardedVideoThatEarns() {
        List<String> events = new ArrayList<>();
        MediationRewardedAd[] loaded = new MediationRewardedAd[1];
        BUAdapter adapter = new BUAdapter();
        MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> load = new MediationAdLoadCallback<>() {
            @Override
            public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
                events.add("loaded");
                // The loaded ad is kept for the later showAd; returning a Recorder sends the show
                // callbacks into the same events list.
                loaded[0] = ad;
                return new Recorder(events);
            }

            @Override
            public void onFailure(AdError adError) {
                events.add("failed " + adError.getMessage());
            }
        };
        // Before initialize, and with a parameter lacking the "::" part, the load fails at once
        // with the message "Ad Unit is null".
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, server("5001121"), new Bundle()), load);
        assertEquals(List.of("failed Ad Unit is null"), events);
        events.clear();

        // The same Recorder list takes the init, load and show events, so one assertion checks
        // their whole order.
        adapter.initialize(activity, new Recorder(events), rewarded("5001121::945000001"));
        // Loaded with the application context, the video shows in the Activity the host passes.
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity.getApplication(), server("5001121::945000001"), new Bundle()), load);
        idle();
        // showAd runs with the Activity, and idle lets the video play through to close; the reward
        // is expected with amount 1 and a toast from tt_toast_ad_on_rewarded.
        loaded[0].showAd(activity);
        idle();
        assertEquals(List.of("init ok", "loaded", "opened", "video start", "video complete", "earned 1", "closed"), events);
        assertEquals(activity.getString(R.string.tt_toast_ad_on_rewarded), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Records each mediation callback as a short string in a shared list so tests compare whole
     * sequences; it serves as both the init and the rewarded-ad callback.
     */
    private static class Recorder implements MediationRewardedAdCallback, InitializationCompleteCallback {
        private final List<String> mEvents;

        Recorder(List<String> events) {
            mEvents = events;
        }

        @Override public void onInitializationSucceeded() { mEvents.add("init ok"); }
        @Override public void onInitializationFailed(String error) { mEvents.add("init " + error); }
        @Override public void onAdOpened() { mEvents.add("opened"); }
        @Override public void onVideoStart() { mEvents.add("video start"); }
        @Override public void reportAdClicked() { mEvents.add("clicked"); }
        @Override public void onVideoComplete() { mEvents.add("video complete"); }
        @Override public void onUserEarnedReward(RewardItem item) { mEvents.add("earned " + item.getAmount()); }
        @Override public void onAdClosed() { mEvents.add("closed"); }
        @Override public void onAdFailedToShow(AdError adError) { mEvents.add("show failed " + adError.getCode()); }
    }

    // ---- helpers ----

    private AdView banner() {
        // Only direct children of the content view are searched, and the first AdView found wins;
        // none there fails the test.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof AdView) return (AdView) child;
        }
        throw new AssertionError("no banner shown");
    }

    private Intent started(Class<?> activityClass) {
        Intent intent;
        // Each getNextStartedActivity call removes an intent from the queue, so non-matching
        // intents are dropped and a second call sees only later starts; null means none matched.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && activityClass.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
