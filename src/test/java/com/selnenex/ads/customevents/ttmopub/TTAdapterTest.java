/*
 * Checks the Pangle adapter for MoPub against the Pangle SDK stubs, which answer each load and
 * show at once, so every callback has arrived by the time a call returns. Listener callbacks are
 * recorded as strings in mCallbacks, in order, and compared as whole lists. initializeNetwork
 * reports its code through a callback whose value is captured in an array. Each test gets a new
 * activity, configuration and interstitial from setUp.
 */
package com.selnenex.ads.customevents.ttmopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.factories.CustomEventInterstitialFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TTAdapterTest {

    /**
     * Full server extras; the failing-load cases below drop one of these keys or leave it empty.
     */
    private static final Map<String, String> EXTRAS = Map.of("adUnit", "945123456", "appKey", "5012345", "appName", "Game");

    private final List<String> mCallbacks = new ArrayList<>();
    private final CustomEventInterstitialListener mListener = (CustomEventInterstitialListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {CustomEventInterstitialListener.class}, (proxy, method, args) -> {
                // Records the method name, plus the first argument's name for calls that have
                // arguments; this assumes each such call passes a MoPubErrorCode first, as
                // onInterstitialFailed does.
                mCallbacks.add(method.getName() + (args == null ? "" : " " + ((MoPubErrorCode) args[0]).name()));
                return null;
            });
    private Activity mActivity;
    private TTAdapterConfiguration mConfiguration;
    private TTInterstitial mInterstitial;

    /** As MoPub joins them: a new configuration, then the interstitial that its factory makes. */
    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mConfiguration = new TTAdapterConfiguration();
        mInterstitial = (TTInterstitial) CustomEventInterstitialFactory.create(TTInterstitial.class.getName());
    }

    private MoPubErrorCode initializeNetwork(Map<String, String> configuration) {
        MoPubErrorCode[] result = new MoPubErrorCode[1];
        mConfiguration.initializeNetwork(mActivity, configuration, (adapter, code) -> result[0] = code);
        // This is set only if the callback ran before initializeNetwork returned; otherwise null
        // comes back and the assertions fail.
        return result[0];
    }

    private void load(Map<String, String> serverExtras) {
        mInterstitial.loadInterstitial(mActivity, mListener, new HashMap<>(), serverExtras);
    }

    @Test
    public void initializeNetworkSucceedsWithAppKeyAndName() {
        assertEquals(MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS, initializeNetwork(Map.of("appKey", "5012345", "appName", "Game")));
    }

    @Test
    public void initializeNetworkReportsEachConfigurationError() {
        // A null configuration, a missing appKey, a missing appName, an empty appKey and an empty
        // appName must each give ADAPTER_CONFIGURATION_ERROR and leave no TTAd behind.
        for (Map<String, String> configuration : Arrays.asList(null, Map.of("appName", "Game"),
                Map.of("appKey", "5012345"), Map.of("appKey", "", "appName", "Game"), Map.of("appKey", "5012345", "appName", ""))) {
            assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, initializeNetwork(configuration));
            assertNull(mConfiguration.getTTAd());
        }
    }

    @Test
    public void adapterFacts() {
        assertEquals("1.9.8", mConfiguration.getNetworkSdkVersion());
        assertEquals("TikTok", mConfiguration.getMoPubNetworkName());
        assertNull(mConfiguration.getBiddingToken(mActivity));
    }

    @Test
    public void pangleErrorCodesMapToMoPubs() {
        // These are the edges of the mapping. 40000 to 49999 inclusive is a configuration error,
        // while 39999 and 50000, just outside that range, give UNSPECIFIED. 50001 is an internal
        // error, 20001 no fill, 20000 success and -2 no connection.
        assertEquals(MoPubErrorCode.UNSPECIFIED, TTAdapterConfiguration.getMoPubErrorCode(39999));
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, TTAdapterConfiguration.getMoPubErrorCode(40000));
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, TTAdapterConfiguration.getMoPubErrorCode(49999));
        assertEquals(MoPubErrorCode.UNSPECIFIED, TTAdapterConfiguration.getMoPubErrorCode(50000));
        assertEquals(MoPubErrorCode.INTERNAL_ERROR, TTAdapterConfiguration.getMoPubErrorCode(50001));
        assertEquals(MoPubErrorCode.NO_FILL, TTAdapterConfiguration.getMoPubErrorCode(20001));
        assertEquals(MoPubErrorCode.AD_SUCCESS, TTAdapterConfiguration.getMoPubErrorCode(20000));
        assertEquals(MoPubErrorCode.NO_CONNECTION, TTAdapterConfiguration.getMoPubErrorCode(-2));
    }

    @Test
    public void loadReportsLoadedAndCachesTheExtras() {
        load(EXTRAS);
        assertEquals(List.of("onInterstitialLoaded"), mCallbacks);
        // A successful load leaves its server extras as the configuration's cached initialization
        // parameters.
        assertEquals(EXTRAS, mConfiguration.getCachedInitializationParameters(mActivity));
    }

    @Test
    public void loadFailsWithoutAdUnitOrSdkAndOnAPangleError() {
        load(Map.of("appKey", "5012345", "appName", "Game"));
        load(Map.of("adUnit", "945123456"));
        load(Map.of("adUnit", "", "appKey", "5012345", "appName", "Game"));
        // The first two loads fail as no fill: one has no adUnit, the other no appKey or appName.
        // The empty adUnit's error matches the loader stub's empty-code-id code, 40006, which
        // falls inside the 40000 to 49999 configuration-error range.
        assertEquals(List.of("onInterstitialFailed NETWORK_NO_FILL", "onInterstitialFailed NETWORK_NO_FILL",
                "onInterstitialFailed ADAPTER_CONFIGURATION_ERROR"), mCallbacks);
    }

    @Test
    public void showReportsShownImpressionThenDismissed() {
        load(EXTRAS);
        mInterstitial.showInterstitial();
        // The ad stub calls show, video complete and close in turn inside showInterstitial, so all
        // four callbacks are recorded before it returns.
        assertEquals(List.of("onInterstitialLoaded", "onInterstitialShown", "onInterstitialImpression",
                "onInterstitialDismissed"), mCallbacks);
    }

    @Test
    public void showWithNoAdBeforeLoadAndAfterInvalidate() {
        load(Map.of());
        // The empty-extras load failed and left no ad; its failure is cleared so the list starts
        // with the first show.
        mCallbacks.clear();
        mInterstitial.showInterstitial();
        load(EXTRAS);
        mInterstitial.onInvalidate();
        mInterstitial.showInterstitial();
        assertEquals(List.of("onInterstitialFailed NETWORK_NO_FILL", "onInterstitialLoaded",
                "onInterstitialFailed NETWORK_NO_FILL"), mCallbacks);
    }
}
