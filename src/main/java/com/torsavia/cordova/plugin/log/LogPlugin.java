/*
 * Cordova plugin that reports activity start and stop events to JavaScript listeners. "listen"
 * stores a callback under a numeric watch id, and "clear" removes it again. A nested
 * ActivityLifecycleCallbacks, registered on the Application in initialize, reads that same map and
 * sends every stored callback a kept-alive result with the activity title, class name and a
 * millisecond timestamp. onDestroy unregisters the listener, and destruction of the activity the
 * plugin started with empties the map.
 */
package com.torsavia.cordova.plugin.log;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogPlugin extends CordovaPlugin {
    private static final String TAG = "LogPlugin";
    /**
     * ConcurrentHashMap lets the lifecycle listener iterate while execute adds or removes entries.
     * Reusing a watch id replaces the earlier callback.
     */
    Map<Integer, CallbackContext> mCallbacks = new ConcurrentHashMap<>();
    private ActivityLifecycleListener listener;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("listen")) {
            // getInt throws JSONException when the first argument is missing or not numeric.
            listen(args.getInt(0), callbackContext);
            return true;
        } else if (action.equals("clear")) {
            clear(args.getInt(0), callbackContext);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends no immediate result, so the JavaScript callback stays pending until the first start or
     * stop event arrives.
     */
    private void listen(final int watchId, final CallbackContext callbackContext) {
        // 设置监听
        mCallbacks.put(watchId, callbackContext);
    }

    private void clear(final int watchId, final CallbackContext callbackContext) {
        JSONObject result = new JSONObject();
        try {
            // Both outcomes are delivered as success and differ only by code, "0" for removed and
            // "1" for not found. The removed callback itself receives no final result.
            if (mCallbacks.remove(watchId) != null) {
                result.put("code", "0");
                result.put("msg", "删除日志监听器");
            } else {
                result.put("code", "1");
                result.put("msg", "日志监听器不存在");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
        callbackContext.success(result);
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Application app = cordova.getActivity().getApplication();
        // The listener holds the map only weakly, so this plugin's field is what keeps the map
        // alive.
        listener = new ActivityLifecycleListener(mCallbacks, this);
        app.registerActivityLifecycleCallbacks(listener);
    }

    @Override
    public void onDestroy() {
        cordova.getActivity().getApplication().unregisterActivityLifecycleCallbacks(listener);
    }

    /**
     * Static, so it holds no implicit reference to the plugin, only the weak references set up in
     * its constructor.
     */
    static class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
        private WeakReference<Activity> mActivity;
        private WeakReference<Map<Integer, CallbackContext>> mCallbacks;

        public ActivityLifecycleListener(Map<Integer, CallbackContext> callbacks, CordovaPlugin plugin) {
            mCallbacks = new WeakReference<>(callbacks);
            // Remembers the activity the plugin was initialized with, which onActivityDestroyed
            // compares against.
            mActivity = new WeakReference<>(plugin.cordova.getActivity());
        }


        /**
         * Reports true for as long as the callback map has not been garbage-collected.
         */
        private boolean isValid(Activity activity) {
            Map<Integer, CallbackContext> callbacks = mCallbacks.get();
            if (callbacks == null) return false;
            return true;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (!isValid(activity)) return;
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", activity.getTitle());
                obj.put("class", activity.getClass().getName());
                // enterTime is milliseconds since the epoch, taken when the start event fires.
                obj.put("enterTime", new Date().getTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (CallbackContext cb : mCallbacks.get().values()) {
                if (cb == null) continue;
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, obj);
                // Keeping the callback lets Cordova deliver later events to the same JavaScript
                // function. Without it, only the first event would reach each listener.
                pluginResult.setKeepCallback(true);
                cb.sendPluginResult(pluginResult);
                Log.d(TAG, "onActivityStarted:callback:" + cb + " obj:" + obj);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

            if (!isValid(activity)) return;

            JSONObject obj = new JSONObject();
            try {
                obj.put("name", activity.getTitle());
                obj.put("class", activity.getClass().getName());
                // Same payload as the start event, but with leaveTime in place of enterTime.
                obj.put("leaveTime", new Date().getTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (CallbackContext cb : mCallbacks.get().values()) {
                Log.d(TAG, "onActivityStopped:callback:" + cb + " obj:" + obj);
                if (cb == null) continue;
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, obj);
                pluginResult.setKeepCallback(true);
                cb.sendPluginResult(pluginResult);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Activity currentActivity = mActivity.get();
            Map<Integer, CallbackContext> callbacks = mCallbacks.get();
            // The comparison is by identity, so only the activity captured at initialization
            // clears the map. JavaScript has to call listen again after that to receive events.
            if (currentActivity == activity) {
                if (callbacks != null) {
                    callbacks.clear();
                }
            }
            Log.d(TAG, "onActivityDestroyed: ");
        }
    }
}
