/*
 * Checks TGAnalytics over real HTTP. setUp starts a fresh AnalyticsReceiver on a free loopback
 * port and builds an activity, and init() then initialises with that receiver's URL under a new
 * app id. next() reads the posted events back in the order they were sent, because the SDK stub
 * uploads on a single thread. All calls go through mAnalytics, a plain TGAnalytics made before
 * init, so a test must call init() before it expects any event.
 */
package com.dalrenex.game.libtkgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.provider.Settings;

import com.dalrenex.game.analyticsserver.AnalyticsReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TGAnalyticsTest {

    /**
     * Gives each init its own app id: app-0, app-1 and so on. The SDK stub keeps one instance per
     * app id in a static map, so a reused id could return an instance made for an earlier test,
     * with that test's server URL, ids and super properties.
     */
    private static int sApps;

    private final TGAnalytics mAnalytics = new TGAnalytics();
    private AnalyticsReceiver mReceiver;
    private ActivityController<Activity> mGame;

    @Before
    public void setUp() throws Exception {
        // Drops whatever an earlier test initialised, so nothingHappensBeforeInit really runs with
        // no init.
        TGAnalytics.instance = null;
        mReceiver = new AnalyticsReceiver();
        // setup() takes the activity through create, start and resume, so it is already started
        // when init runs. The SDK stub counts it as one started activity from the beginning, which
        // lets a later stop send the app end.
        mGame = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        mReceiver.stop();
    }

    /** Inits for a new app id, and takes its app start event. */
    private JSONObject init() throws Exception {
        TGAnalytics.init(mGame.get(), "app-" + sApps++, mReceiver.url());
        // init sends the app start before anything else, so it is taken here and later next()
        // calls see only the test's own events.
        JSONObject start = next();
        assertEquals("ta_app_start", start.getString("#event_name"));
        return start;
    }

    private JSONObject next() throws Exception {
        // The receiver gives null after five seconds with nothing sent, and parsing null throws,
        // so a missing event fails the test instead of blocking.
        return new JSONObject(mReceiver.next());
    }

    @Test
    public void initTracksAppStartForTheDistinctId() throws Exception {
        JSONObject start = init();
        assertEquals(mAnalytics.getDistinctId(), start.getString("#distinct_id"));
    }

    @Test
    public void getDeviceIdIsTheAndroidId() throws Exception {
        Settings.Secure.putString(mGame.get().getContentResolver(), Settings.Secure.ANDROID_ID, "0123abcd");
        init();
        assertEquals("0123abcd", mAnalytics.getDeviceId());
    }

    @Test
    public void trackSendsSuperPropertiesOverlaidWithItsOwn() throws Exception {
        init();
        mAnalytics.setSuperProperties("{\"channel\":\"store\",\"level\":0}");
        // level 3 overlays the super property level 0 for this event only; the bare track after it
        // shows that the super properties were not changed.
        mAnalytics.track("level_start", "{\"level\":3}");
        mAnalytics.track("shop_open");
        JSONObject event = next();
        assertEquals("track", event.getString("#type"));
        assertEquals("level_start", event.getString("#event_name"));
        // Compared as text, so key order matters: Android's JSONObject keeps insertion order, the
        // super properties go in first, and the overlaid level keeps its place after channel.
        assertEquals("{\"channel\":\"store\",\"level\":3}", event.getJSONObject("properties").toString());
        event = next();
        assertEquals("shop_open", event.getString("#event_name"));
        assertEquals("{\"channel\":\"store\",\"level\":0}", event.getJSONObject("properties").toString());
    }

    @Test
    public void timedEventCarriesItsDurationOnce() throws Exception {
        init();
        mAnalytics.timeEvent("level_complete");
        // Moves the clock that SystemClock.elapsedRealtime reads, which the SDK stub's timer uses:
        // 2500 ms later the duration is 2500 / 1000.0 = 2.5 seconds.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        mAnalytics.track("level_complete");
        mAnalytics.track("level_complete");
        assertEquals(2.5, next().getJSONObject("properties").getDouble("#duration"), 0.001);
        assertFalse(next().getJSONObject("properties").has("#duration"));
    }

    @Test
    public void loginLogoutAndIdentifySetTheIdsThatLaterEventsCarry() throws Exception {
        init();
        mAnalytics.login("player-7");
        mAnalytics.track("logged_in");
        mAnalytics.logout();
        mAnalytics.identify("guest-31");
        mAnalytics.track("logged_out");
        // logged_in carries the account id. logged_out comes after logout and identify, so it has
        // no account id and carries the new distinct id.
        assertEquals("player-7", next().getString("#account_id"));
        JSONObject event = next();
        assertFalse(event.has("#account_id"));
        assertEquals("guest-31", event.getString("#distinct_id"));
        assertEquals("guest-31", mAnalytics.getDistinctId());
    }

    @Test
    public void userCallsSendUserEvents() throws Exception {
        init();
        mAnalytics.user_set("{\"nickname\":\"Kit\"}");
        mAnalytics.user_setOnce("{\"first_level\":3}");
        mAnalytics.user_add("{\"coins\":120}");
        // The SDK stub takes the value as a double, 5.0, but Android's JSONObject writes whole
        // doubles without the fraction, so the text is {"gems":5}.
        mAnalytics.user_add("gems", 5);
        mAnalytics.user_delete();
        String[][] expected = {{"user_set", "{\"nickname\":\"Kit\"}"}, {"user_setOnce", "{\"first_level\":3}"},
                {"user_add", "{\"coins\":120}"}, {"user_add", "{\"gems\":5}"}, {"user_delete", "{}"}};
        for (String[] kindAndProperties : expected) {
            JSONObject event = next();
            assertEquals(kindAndProperties[0], event.getString("#type"));
            assertEquals(kindAndProperties[1], event.getJSONObject("properties").toString());
        }
    }

    @Test
    public void superPropertiesSetMergeUnsetAndClear() throws Exception {
        init();
        mAnalytics.setSuperProperties("{\"channel\":\"store\",\"build\":42}");
        mAnalytics.setSuperProperties("{\"build\":43}");
        mAnalytics.unsetSuperProperty("channel");
        assertEquals("{\"build\":43}", mAnalytics.getSuperProperties());
        mAnalytics.clearSuperProperties();
        assertEquals("{}", mAnalytics.getSuperProperties());
    }

    @Test
    public void nothingHappensBeforeInit() throws Exception {
        // No init has run in this test, so each call here must neither send nor throw, and the
        // super properties stay empty.
        mAnalytics.setSuperProperties("{\"channel\":\"store\"}");
        mAnalytics.track("level_start", "{}");
        mAnalytics.login("player-7");
        mAnalytics.user_add("gems", 5);
        assertEquals("{}", mAnalytics.getSuperProperties());
    }

    @Test
    public void nullOrMalformedJsonSendsAndChangesNothing() throws Exception {
        init();
        mAnalytics.setSuperProperties("{\"channel\":\"store\"}");
        // None of these calls may send anything or change the super properties, so marker must be
        // the next event and must still carry only channel.
        mAnalytics.track("broken", "{\"level\":");
        mAnalytics.track("broken", null);
        mAnalytics.track(null, "{}");
        mAnalytics.user_set("[1]");
        mAnalytics.user_setOnce(null);
        mAnalytics.user_add("{");
        mAnalytics.setSuperProperties("{\"channel\":");
        mAnalytics.track("marker");
        JSONObject event = next();
        assertEquals("marker", event.getString("#event_name"));
        assertEquals("{\"channel\":\"store\"}", event.getJSONObject("properties").toString());
    }

    @Test
    public void appEndWhenTheGameStopsAndStartWhenItComesBack() throws Exception {
        init();
        // Stopping the only started activity takes the SDK stub's count from 1 to 0, which sends
        // ta_app_end; starting it again takes the count from 0 to 1 and sends ta_app_start.
        mGame.pause().stop();
        assertEquals("ta_app_end", next().getString("#event_name"));
        mGame.start();
        assertEquals("ta_app_start", next().getString("#event_name"));
    }
}
