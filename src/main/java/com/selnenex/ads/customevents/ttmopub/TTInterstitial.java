/*
 * Loads and shows a Pangle full-screen video ad as a MoPub interstitial. loadInterstitial reads
 * the adUnit from the server extras, initializes the SDK through the shared TTAdapterConfiguration
 * and requests the ad. The InterstitialAdListener callback stores the loaded ad and attaches an
 * interaction listener that forwards show, click and close events to the MoPub listener.
 * showInterstitial can display the ad only after that callback has run, and onInvalidate detaches
 * and drops the ad. Failures go through onInterstitialFailed, as NETWORK_NO_FILL except for SDK
 * load errors, which getMoPubErrorCode maps.
 */
package com.selnenex.ads.customevents.ttmopub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;

import java.util.Map;

import static com.selnenex.ads.customevents.ttmopub.TTAdapterConfiguration.getMoPubErrorCode;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_SUCCESS;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_SUCCESS;
import static com.mopub.mobileads.MoPubErrorCode.NETWORK_NO_FILL;

@Keep
public class TTInterstitial extends CustomEventInterstitial {

    // Adapter name. Used for logging.
    private static final String ADAPTER_NAME = "TTInterstitial";

    // Key for the ad unit parameter.
    private static final String AD_UNIT_ID_KEY = "adUnit";

    // The current context.
    private Context mContext;

    // Listener to pass ad events back to MoPub.
    private CustomEventInterstitialListener mInterstitialListener;

    /**
     * The configuration instance that is current when this object is constructed; its TTAdNative
     * is used to request ads.
     */
    @NonNull
    private TTAdapterConfiguration mTTAdapterConfiguration;

    /**
     * Set only by the load callback and cleared by onInvalidate. showInterstitial treats null as
     * nothing to show.
     */
    private TTFullScreenVideoAd mttFullVideoAd;

    public TTInterstitial() {
        super();
        mTTAdapterConfiguration = TTAdapterConfiguration.getInstance();
    }

    /**
     * Load an interstitial ad of type FullVideoAd.
     */
    @Override
    protected void loadInterstitial(final Context context, final CustomEventInterstitialListener customEventInterstitialListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        Log.d("MoPub", "TTInterstitial.loadInterstitial()");
        // Automatic tracking is off because onAdShow and onAdVideoBarClick report impressions and
        // clicks to the listener themselves.
        setAutomaticImpressionAndClickTracking(false);


        // Keep the context and listener for later callbacks.
        mContext = context;
        mInterstitialListener = customEventInterstitialListener;

        // Only the presence of the adUnit key is checked here. The appKey and appName that SDK
        // initialization needs are checked inside initManager.
        if (extrasAreValid(serverExtras)) {
            final String adUnitId = serverExtras.get(AD_UNIT_ID_KEY);

            // Initialize the Pangle SDK.
            mTTAdapterConfiguration.initManager(context, serverExtras);
            // The same server extras go to the base class cache. The result of initManager is not
            // used; a failed initialization shows up below as a null TTAdNative.
            mTTAdapterConfiguration.setCachedInitializationParameters(context, serverExtras);

            try {

                Log.d("MoPub", "AD UNIT = " + adUnitId);
                // Requests a slot for the given ad unit with deep links enabled and an accepted
                // image size of 1080x1920.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(adUnitId)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920)
                        .setOrientation(1) // vertical
                        .build();

                final TTAdNative adNative = mTTAdapterConfiguration.getTTAd();
                // The SDK may not be initialized if the app key or name is missing.
                if (adNative == null) {
                    MoPubLog.log(LOAD_FAILED, ADAPTER_NAME, NETWORK_NO_FILL.getIntCode(),
                            NETWORK_NO_FILL);
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onInterstitialFailed(NETWORK_NO_FILL);
                    }
                    return;
                }
                // The result arrives later on InterstitialAdListener. LOAD_ATTEMPTED is logged
                // only after the request has been issued.
                adNative.loadFullScreenVideoAd(adSlot, new InterstitialAdListener());
                MoPubLog.log(adUnitId, LOAD_ATTEMPTED, ADAPTER_NAME);

            } catch (NoClassDefFoundError e) {
                // NoClassDefFoundError means SDK classes could not be loaded at runtime. It is
                // reported as no fill instead of propagating to the caller.
                MoPubLog.log(LOAD_FAILED, ADAPTER_NAME, NETWORK_NO_FILL.getIntCode(),
                        NETWORK_NO_FILL);
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialFailed(NETWORK_NO_FILL);
                }
            }
        } else {
            MoPubLog.log(LOAD_FAILED, ADAPTER_NAME, NETWORK_NO_FILL.getIntCode(),
                    NETWORK_NO_FILL);
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(NETWORK_NO_FILL);
            }
        }
    }

    @Override
    protected void showInterstitial() {
        Log.d("MoPub", "TTInterstitial.showInterstitial()");
        MoPubLog.log(SHOW_ATTEMPTED, ADAPTER_NAME);

        if (mttFullVideoAd != null) {
            // The context kept at load time is cast to Activity, so loadInterstitial must have
            // received an Activity, or this cast throws ClassCastException.
            mttFullVideoAd.showFullScreenVideoAd((Activity) mContext);
        } else {
            // Showing before the load callback, or after onInvalidate, reports a failure through
            // the listener instead of showing anything.
            MoPubLog.log(SHOW_FAILED, ADAPTER_NAME, NETWORK_NO_FILL.getIntCode(), NETWORK_NO_FILL);
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(NETWORK_NO_FILL);
            }
        }
    }

    @Override
    protected void onInvalidate() {
        // Detaching the interaction listener stops later SDK events from reaching the MoPub
        // listener. Clearing the field makes any later show fail.
        if (mttFullVideoAd != null) {
            mttFullVideoAd.setFullScreenVideoAdInteractionListener(null);
            mttFullVideoAd = null;
        }
    }

    /**
     * Determine whether or not the extras needed for the Pangle SDK are valid.
     *
     * @param serverExtras The extras sent from the MoPub server.
     * @return Whether the extras needed are valid.
     */
    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        // A present key with a null or empty value still passes this check.
        return serverExtras.containsKey(AD_UNIT_ID_KEY);
    }

    /**
     * Implementation of Pangle's {@link TTAdNative.FullScreenVideoAdListener} interface.
     */
    private class InterstitialAdListener implements TTAdNative.FullScreenVideoAdListener {

        @Override
        public void onError(int errorCode, String errorMsg) {
            Log.d("MoPub", "TTAdNative.FullScreenVideoAdListener.onError("+errorCode+") " + errorMsg);
            // getMoPubErrorCode maps the Pangle code for both the log entry and the listener; for
            // example, 20001 becomes NO_FILL.
            MoPubLog.log(LOAD_FAILED, ADAPTER_NAME, getMoPubErrorCode(errorCode)
                    .getIntCode(), getMoPubErrorCode(errorCode));

            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(getMoPubErrorCode(errorCode));
            }
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            Log.d("MoPub", "TTAdNative.FullScreenVideoAdListener.onFullScreenVideoAdLoad");
            MoPubLog.log(LOAD_SUCCESS, ADAPTER_NAME);

            // The ad is stored before onInterstitialLoaded is called below, so a show triggered
            // from that callback finds it.
            mttFullVideoAd = ad;

            mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("MoPub", "TTFullScreenVideoAd.FullScreenVideoAdInteractionListener.onAdShow");
                    MoPubLog.log(SHOW_SUCCESS, ADAPTER_NAME);

                    if (mInterstitialListener != null) {
                        mInterstitialListener.onInterstitialShown();
                        // Shown and impression are reported together because automatic impression
                        // tracking is off.
                        mInterstitialListener.onInterstitialImpression();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("MoPub", "TTFullScreenVideoAd.FullScreenVideoAdInteractionListener.onAdVideoBarClick");

                    if (mInterstitialListener != null) {
                        mInterstitialListener.onInterstitialClicked();
                    }
                }

                @Override
                public void onAdClose() {
                    Log.d("MoPub", "TTFullScreenVideoAd.FullScreenVideoAdInteractionListener.onAdClose");

                    if (mInterstitialListener != null) {
                        mInterstitialListener.onInterstitialDismissed();
                    }
                }

                @Override
                public void onVideoComplete() {
                    // Video completion and skipping are only logged; the listener learns that the
                    // ad has ended through onAdClose.
                    Log.d("MoPub", "TTFullScreenVideoAd.FullScreenVideoAdInteractionListener.onVideoComplete");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d("MoPub", "TTFullScreenVideoAd.FullScreenVideoAdInteractionListener.onSkippedVideo");
                }
            });

            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onFullScreenVideoCached() {
            // Caching completion is only logged and does not notify the MoPub listener.
            Log.d("MoPub", "TTAdNative.FullScreenVideoAdListener.onFullScreenVideoCached");
        }
    }
}
