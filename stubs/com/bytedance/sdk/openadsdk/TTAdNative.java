// Stand-in for the Pangle ad SDK's loader: no ad server is asked, each load answers at once.
package com.bytedance.sdk.openadsdk;

import android.text.TextUtils;

public class TTAdNative {

    /** Pangle's code for a slot whose code id is missing, a configuration error. */
    static final int ERROR_CODE_ID_EMPTY = 40006;

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        if (TextUtils.isEmpty(adSlot.getCodeId())) {
            listener.onError(ERROR_CODE_ID_EMPTY, "code id is empty");
            return;
        }
        listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
        listener.onFullScreenVideoCached();
    }
}
