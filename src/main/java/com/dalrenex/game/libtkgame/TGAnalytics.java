/*
 * Wraps the ThinkingAnalyticsSDK client for a game host, passing events, user properties and super
 * properties from string arguments to the SDK. init must run first: it stores the activity and SDK
 * instance in static fields that every wrapper object then shares. Methods that take JSON text
 * parse it into a JSONObject before forwarding it. Most methods do nothing when the SDK instance
 * or an argument is null.
 */
package com.dalrenex.game.libtkgame;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.thinking.analyselibrary.ThinkingAnalyticsSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TGAnalytics {


    /**
     * Static, so every TGAnalytics object forwards to the same client; it stays null until init
     * runs.
     */
    public static ThinkingAnalyticsSDK instance;

    public static Activity mContext;


    /**
     * Calling init again replaces both static fields with the new activity and the instance that
     * sharedInstance returns.
     */
    public static void init(Activity context, String appId, String serverUrl) {

        Log.i("Unity", "init:" + appId + " url:" + serverUrl);

        mContext = context;
        instance = ThinkingAnalyticsSDK.sharedInstance(context, appId, serverUrl);
        // Only app start and app end are auto-tracked; other events reach the SDK only through
        // track.
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<ThinkingAnalyticsSDK.AutoTrackEventType>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        instance.enableAutoTrack(eventTypeList);
        instance.setNetworkType(ThinkingAnalyticsSDK.ThinkingdataNetworkType.NETWORKTYPE_ALL); //TYPE_ALL表示任何网络都上传

    }

    public String getDeviceId() {
        // Unlike the other methods, this has no null check, so mContext must already be set by
        // init.
        String androidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("Unity", "deviceId：" + androidID);
        return androidID;
    }

    public String getDistinctId() {


        // Also unguarded: a null instance before init throws here instead of returning.
        String distinctId = instance.getDistinctId();
        Log.i("Unity", "distinctId：" + distinctId);
        return distinctId;
    }


    public void track(String eventName, String propertyJson) {
        Log.i("Unity", "track:" + eventName + " properties:" + propertyJson);
        if (instance != null && eventName != null && propertyJson != null) {

            try {

                // Malformed JSON throws JSONException; the catch below prints the trace and the
                // event is dropped.
                JSONObject jsonObject = new JSONObject(propertyJson);
                instance.track(eventName, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null event name or a missing init is ignored without any log line.
     */
    public void track(String eventName) {
        if (instance != null && eventName != null) {

            instance.track(eventName);
        }
    }

    public void timeEvent(String eventName) {
        if (instance != null && eventName != null) {

            instance.timeEvent(eventName);
        }
    }

    public void logout(){
        if (instance == null) return;
        instance.logout();
    }
    public void identify(String distinctID){
        // With no braces, the if guards only the identify call below it.
        if (instance != null && distinctID != null)
        instance.identify(distinctID);
    }

    public void login(String accountID) {
        if (instance != null && accountID != null)
        instance.login(accountID);
    }

    public void user_set(String propertyJson) {

        if (instance != null && propertyJson != null) {

            try {

                // Parse failures are handled as in track: the stack trace is printed and no
                // properties are sent.
                JSONObject jsonObject = new JSONObject(propertyJson);
                instance.user_set(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void user_setOnce(String propertyJson) {
        if (instance != null && propertyJson != null) {

            try {
                JSONObject jsonObject = new JSONObject(propertyJson);
                instance.user_setOnce(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes a JSON object of property increments; the overload below sends one property and value
     * without parsing.
     */
    public void user_add(String propertyJson) {
        if (instance != null && propertyJson != null) {

            try {
                JSONObject jsonObject = new JSONObject(propertyJson);
                instance.user_add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void user_add(String property, double value) {
        if (instance == null) return;

        instance.user_add(property, value);
    }

    public void user_delete() {
        if (instance == null) return;

        instance.user_delete();
    }

    /**
     * The parsed properties are passed to setSuperProperties as a whole JSONObject.
     */
    public void setSuperProperties(String propertyJson){
        if (instance != null && propertyJson != null) {

            try {
                JSONObject jsonObject = new JSONObject(propertyJson);
                instance.setSuperProperties(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void unsetSuperProperty(String property){
        if (instance != null && property != null)
        instance.unsetSuperProperty(property);
    }

    public void clearSuperProperties(){
        if (instance == null) return;

        instance.clearSuperProperties();

    }

    public String getSuperProperties() {
        // Returns "{}" before init, so callers always get text that parses as a JSON object.
        if (instance == null) return "{}";
        return instance.getSuperProperties().toString();
    }
    }
