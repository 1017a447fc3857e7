package com.dalrenex.game.libtkgame;

import android.app.Activity;
import android.provider.Settings;

import com.dalrenex.game.analyticsserver.AnalyticsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's Unity scripts, which call TGAnalytics through JNI, against the receiver that
 * stands in for the analytics server. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playSession() throws Exception {
        ShadowLog.stream = System.out;
        AnalyticsReceiver receiver = new AnalyticsReceiver();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Settings.Secure.putString(game.get().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");

        TGAnalytics.init(game.get(), "example-app", receiver.url());
        TGAnalytics analytics = new TGAnalytics();
        analytics.setSuperProperties("{\"channel\":\"store\",\"build\":42}");
        analytics.unsetSuperProperty("build");
        analytics.login("player-7");
        analytics.timeEvent("level_complete");
        analytics.track("level_start", "{\"level\":3}");
        analytics.track("level_complete", "{\"level\":3,\"stars\":2}");
        analytics.track("broken", "{\"level\":");
        analytics.track("shop_open");
        analytics.user_set("{\"nickname\":\"Kit\"}");
        analytics.user_setOnce("{\"first_level\":3}");
        analytics.user_add("{\"coins\":120}");
        analytics.user_add("gems", 5);
        analytics.logout();
        analytics.identify("guest-31");
        analytics.user_delete();
        analytics.clearSuperProperties();
        game.pause().stop();

        System.out.println("getDeviceId: " + analytics.getDeviceId());
        System.out.println("getDistinctId: " + analytics.getDistinctId());
        System.out.println("getSuperProperties: " + analytics.getSuperProperties());
        // The receiver prints each of the ten events as it comes: app start, three tracks, five
        // user events, app end.
        for (int i = 0; i < 10; i++) {
            receiver.next();
        }
        receiver.stop();
    }
}
