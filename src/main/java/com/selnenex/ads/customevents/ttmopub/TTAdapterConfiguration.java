/*
 * Connects the Pangle (TTAdSdk) SDK to MoPub mediation. initializeNetwork and the ad loaders call
 * initManager, which initializes the SDK once from the appKey and appName extras and keeps the
 * resulting ad manager and TTAdNative in instance fields. Ad classes reach the shared
 * configuration through getInstance and then fetch the TTAdNative through getTTAd, which stays
 * null until an initialization has worked. getMoPubErrorCode turns Pangle's numeric error codes
 * into MoPub error codes for load failures.
 */
package com.selnenex.ads.customevents.ttmopub;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

@Keep
public class TTAdapterConfiguration  extends BaseAdapterConfiguration {

    // Current adapter version.
    private static final String ADAPTER_VERSION = "1.9.8.3";

    // Network name. Used for logging.
    private static final String MOPUB_NETWORK_NAME = "TikTok";

    // Key when passing extras bundle as a map.
    private static final String KEY_EXTRA_APPLICATION_NAME = "appName";
    private static final String KEY_EXTRA_APPLICATION_ID = "appKey";

    private TTAdManager mTTAdManager;

    private TTAdNative mTTAdNative;

    /**
     * Shared instance handed to ad classes. Every constructor call overwrites it, so getInstance
     * returns the most recently constructed configuration.
     */
    private static TTAdapterConfiguration inst = null;

    public static TTAdapterConfiguration getInstance() {
        if(inst == null) {
            inst = new TTAdapterConfiguration();
        }
        return inst;
    }

    public TTAdapterConfiguration() {
        inst = this;
    }
    /**
     * @return The current version of the adapter.
     */
    @Override
    @NonNull
    public String getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    /**
     * @return The name of the third-party partner network associated with this mediation adapter.
     */
    @Override
    @NonNull
    public String getMoPubNetworkName() {
        return MOPUB_NETWORK_NAME;
    }


    @Override
    @NonNull
    public String getNetworkSdkVersion() {
        final String adapterVersion = getAdapterVersion();
        return !TextUtils.isEmpty(adapterVersion) ? adapterVersion.substring(0, adapterVersion.lastIndexOf('.')) : "";
    }

    @Override
    public void initializeNetwork(@NonNull final Context context, @Nullable final Map<String, String> configuration, @NonNull final OnNetworkInitializationFinishedListener listener) {
        Log.d("MoPub", "TTAdapterConfiguration.initializeNetwork()");
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(listener);
        // The configuration map may be null here. initManager treats that as a failure, and the
        // listener then receives ADAPTER_CONFIGURATION_ERROR.
        if(initManager(context, configuration)) {
            Log.d("MoPub", "TTAdapterConfiguration.initializeNetwork(true)");
            listener.onNetworkInitializationFinished(TTAdapterConfiguration.class, MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
        } else {
            Log.d("MoPub", "TTAdapterConfiguration.initializeNetwork(false)");
            listener.onNetworkInitializationFinished(TTAdapterConfiguration.class, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);

        }
    }

    /**
     * Initializes the Pangle SDK.
     *
     * @param context   The current Context.
     * @param extras    Map of key-value pairs that match what is required for initialization.
     * @return <code>true</code> if the SDK was initialized properly, false otherwise.
     */
    public boolean initManager(@NonNull final Context context, @NonNull final Map<String, String> extras) {
        // Locks on the class so that only one caller at a time runs the check-and-initialize
        // sequence, even across different instances.
        synchronized (TTAdapterConfiguration.class) {
            try {
                // Don't initialize the SDK if already initialized.
                if (null == mTTAdManager) {
                    // Both appKey and appName must be non-empty. Otherwise the SDK is left
                    // uninitialized and mTTAdManager stays null, so a later call can try again
                    // with other extras.
                    if (extras == null || TextUtils.isEmpty(extras.get(KEY_EXTRA_APPLICATION_ID)) || TextUtils.isEmpty(extras.get(KEY_EXTRA_APPLICATION_NAME))) {
                        return false;
                    }
                    TTAdSdk.init(context,
                            new TTAdConfig.Builder()
                                    .appId(extras.get(KEY_EXTRA_APPLICATION_ID))
                                    .appName(extras.get(KEY_EXTRA_APPLICATION_NAME))
                                    .directDownloadNetworkType(4, 3, 5) //允许直接下载的网络状态集合
                                    .debug(false) //是否显示调试日志
                                    .build());
                    // Once mTTAdManager is set, later calls skip this whole block and return true
                    // without reading their extras.
                    mTTAdManager = TTAdSdk.getAdManager();

                    mTTAdManager.requestPermissionIfNecessary(context);
                    // The ad native object is created once from the manager, and it is what
                    // getTTAd hands to ad loaders.
                    if(mTTAdNative == null) {
                        mTTAdNative = mTTAdManager.createAdNative(context);
                    }
                }
            } catch (Exception e) {
                // Any exception during SDK setup is logged to both logcat and the MoPub log and
                // reported as false. Fields assigned before the exception keep their values.
                Log.e("MoPub", "TTAdapterConfiguration.initManager", e);
                MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, "Initializing TikTok has encountered an exception.", e);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null until initManager has completed its setup on this instance.
     */
    public TTAdNative getTTAd() {
        return mTTAdNative;
    }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull Context context) {
        // This network supplies no bidding token.
        return null;
    }

    /**
     * Codes 40000 through 49999 map to a configuration error before the switch is consulted. So
     * 40001 yields ADAPTER_CONFIGURATION_ERROR, while 50001, outside that range, reaches the
     * switch and yields INTERNAL_ERROR. Any unlisted code, such as 30000, yields UNSPECIFIED.
     */
    public static MoPubErrorCode getMoPubErrorCode(final int pangleErrorCode) {
        if (pangleErrorCode >= 40000 && pangleErrorCode < 50000) {
            return MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
        } else switch (pangleErrorCode) {
            case 20001:
                return MoPubErrorCode.NO_FILL;
            case 20000:
                return MoPubErrorCode.AD_SUCCESS;
            case -2:
                return MoPubErrorCode.NO_CONNECTION;
            case 50001:
                return MoPubErrorCode.INTERNAL_ERROR;
            default:
                return MoPubErrorCode.UNSPECIFIED;
        }
    }


}
