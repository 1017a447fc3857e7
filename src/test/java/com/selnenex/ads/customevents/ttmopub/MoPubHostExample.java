/*
 * Runs one interstitial life cycle through the adapter and prints every MoPub callback. The
 * network is initialised, then TTInterstitial is made by MoPub's factory from its class name. It
 * is loaded, shown, invalidated, shown again and loaded once more without an ad unit. Nothing is
 * asserted; the printed callbacks and log lines are the output.
 */
package com.selnenex.ads.customevents.ttmopub;

import android.app.Activity;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.factories.CustomEventInterstitialFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays MoPub's part, whose ad server is gone: starts the adapter, then loads, shows and
 * invalidates a Pangle interstitial as an ad response naming TTInterstitial would.
 * Run: mvn -q test -Dtest=MoPubHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class MoPubHostExample {

    @Test
    public void serveInterstitial() throws Exception {
        ShadowLog.stream = System.out;
        MoPubLog.setLogLevel(MoPubLog.LogLevel.DEBUG);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A dynamic proxy answers every listener method by printing its name and arguments;
        // returning null works because the listener's callbacks return nothing.
        CustomEventInterstitial.CustomEventInterstitialListener listener = (CustomEventInterstitial.CustomEventInterstitialListener)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {CustomEventInterstitial.CustomEventInterstitialListener.class},
                        (proxy, method, args) -> {
                            System.out.println("MoPub got " + method.getName() + (args == null ? "" : Arrays.toString(args)));
                            return null;
                        });

        new TTAdapterConfiguration().initializeNetwork(activity, Map.of("appKey", "5012345", "appName", "Game"),
                (adapter, code) -> System.out.println("MoPub got onNetworkInitializationFinished " + adapter.getSimpleName() + " " + code));

        TTInterstitial interstitial = (TTInterstitial) CustomEventInterstitialFactory.create(TTInterstitial.class.getName());
        interstitial.loadInterstitial(activity, listener, new HashMap<>(), Map.of("adUnit", "945123456", "appKey", "5012345", "appName", "Game"));
        interstitial.showInterstitial();
        interstitial.onInvalidate();
        // After onInvalidate no ad is held, so this show is expected to fail, as TTAdapterTest
        // checks with NETWORK_NO_FILL.
        interstitial.showInterstitial();
        // These extras have no adUnit, so this load ends in onInterstitialFailed.
        interstitial.loadInterstitial(activity, listener, new HashMap<>(), Map.of("appKey", "5012345", "appName", "Game"));
    }
}
