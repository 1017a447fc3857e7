// Stand-in for the Pangle ad SDK, which Maven Central does not serve: just what the adapter calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static TTAdManager sAdManager;

    private TTAdSdk() {
    }

    /** Starts the SDK; the ad manager exists from here on. */
    public static void init(Context context, TTAdConfig config) {
        sAdManager = new TTAdManager();
    }

    /** Null until init has run. */
    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
