// A small working replacement for the ThinkingAnalytics SDK, which Maven Central does not serve,
// with only the members that TGAnalytics calls. Each call that records something builds one JSON
// event and POSTs it to the server URL, in order, off the caller's thread.
package com.thinking.analyselibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThinkingAnalyticsSDK {

    /**
     * This stub has only app start and app end; the ThinkingAnalytics SDK's AutoTrackEventType
     * also has types such as screen views, clicks and crashes.
     */
    public enum AutoTrackEventType {
        APP_START, APP_END
    }

    /**
     * This stub has only NETWORKTYPE_ALL, and setNetworkType ignores it. In the ThinkingAnalytics
     * SDK the network type limits uploads, and default and Wi-Fi-only choices exist as well.
     */
    public enum ThinkingdataNetworkType {
        NETWORKTYPE_ALL
    }

    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final String KEY_DISTINCT_ID = "distinct_id";

    private static final Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<>();

    private final String mServerUrl;
    private final SharedPreferences mPrefs;
    private final ExecutorService mUploader = Executors.newSingleThreadExecutor();
    private final Map<String, Long> mTimers = new HashMap<>();
    private JSONObject mSuperProperties = new JSONObject();
    private List<AutoTrackEventType> mAutoTrack = new ArrayList<>();
    private String mDistinctId;
    private String mAccountId;
    // Made by init, which runs while the game's activity is in front.
    private int mStartedActivities = 1;

    /** One instance per app id, kept for later calls. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        ThinkingAnalyticsSDK instance = sInstances.get(appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK((Application) context.getApplicationContext(), appId, serverUrl);
            sInstances.put(appId, instance);
        }
        return instance;
    }

    private ThinkingAnalyticsSDK(Application application, String appId, String serverUrl) {
        mServerUrl = serverUrl;
        mPrefs = application.getSharedPreferences(TAG + "." + appId, Context.MODE_PRIVATE);
        mDistinctId = mPrefs.getString(KEY_DISTINCT_ID, null);
        if (mDistinctId == null) {
            identify(UUID.randomUUID().toString());
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (mStartedActivities++ == 0) {
                    autoTrack(AutoTrackEventType.APP_START, "ta_app_start");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--mStartedActivities == 0) {
                    autoTrack(AutoTrackEventType.APP_END, "ta_app_end");
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        mAutoTrack = new ArrayList<>(eventTypes);
        autoTrack(AutoTrackEventType.APP_START, "ta_app_start");
    }

    private void autoTrack(AutoTrackEventType type, String eventName) {
        if (mAutoTrack.contains(type)) {
            track(eventName);
        }
    }

    /** Uploads go out on any network, the only type there is. */
    public void setNetworkType(ThinkingdataNetworkType type) {
    }

    public String getDistinctId() {
        return mDistinctId;
    }

    public void identify(String distinctId) {
        mDistinctId = distinctId;
        mPrefs.edit().putString(KEY_DISTINCT_ID, distinctId).apply();
    }

    public void login(String accountId) {
        mAccountId = accountId;
    }

    public void logout() {
        mAccountId = null;
    }

    /** The next track of this event carries the seconds since now. */
    public void timeEvent(String eventName) {
        mTimers.put(eventName, SystemClock.elapsedRealtime());
    }

    public void track(String eventName) {
        track(eventName, new JSONObject());
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject all = merge(merge(new JSONObject(), mSuperProperties), properties);
        Long start = mTimers.remove(eventName);
        if (start != null) {
            merge(all, new JSONObject(Map.of("#duration", (SystemClock.elapsedRealtime() - start) / 1000.0)));
        }
        send("track", eventName, all);
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        send("user_setOnce", null, properties);
    }

    public void user_add(JSONObject properties) {
        send("user_add", null, properties);
    }

    public void user_add(String property, double value) {
        send("user_add", null, new JSONObject(Map.of(property, value)));
    }

    public void user_delete() {
        send("user_delete", null, new JSONObject());
    }

    public void setSuperProperties(JSONObject properties) {
        merge(mSuperProperties, properties);
    }

    public void unsetSuperProperty(String property) {
        mSuperProperties.remove(property);
    }

    public void clearSuperProperties() {
        mSuperProperties = new JSONObject();
    }

    public JSONObject getSuperProperties() {
        return merge(new JSONObject(), mSuperProperties);
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                into.put(key, from.get(key));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return into;
    }

    /**
     * This stub posts each event on its own as soon as it is made, with only these fields. The
     * ThinkingAnalytics SDK instead stores events, uploads them in batches and adds preset device
     * properties.
     */
    private void send(String type, String eventName, JSONObject properties) {
        Map<String, Object> event = new HashMap<>();
        event.put("#type", type);
        event.put("#time", System.currentTimeMillis());
        event.put("#distinct_id", mDistinctId);
        event.put("properties", properties);
        if (eventName != null) {
            event.put("#event_name", eventName);
        }
        if (mAccountId != null) {
            event.put("#account_id", mAccountId);
        }
        final String body = new JSONObject(event).toString();
        mUploader.execute(() -> upload(body));
    }

    private void upload(String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mServerUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Upload answered " + code + ", event dropped: " + body);
            }
        } catch (IOException e) {
            Log.w(TAG, "Upload failed, event dropped: " + body, e);
        }
    }
}
