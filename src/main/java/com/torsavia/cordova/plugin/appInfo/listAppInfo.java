/*
 * Cordova plugin offering three actions. Two of them list launcher apps through AppInfoUtil on a
 * new background thread and answer with a JSON array of objects keyed appLabel, appIcon,
 * activityName and pkgName. The third starts an app component and passes it one string extra. The
 * listing work is moved off the calling thread because it loads and encodes every icon.
 */
package com.torsavia.cordova.plugin.appInfo;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class listAppInfo extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // This returns true for every action name, so an unknown action is reported as handled but
        // never receives a result.
        if ("getAllApp".equals(action)) {   // 获取所有应用信息
            // 开启线程去处理耗时任务
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    getAllApp(callbackContext);
                }
            });
            t.start();
        } else if ("getAppByPackageName".equals(action)) {   // 根据包名获取应用信息
            final ArrayList<String> paks = new ArrayList<>();
            for (int i = 0; i < args.length(); i++) {
                // The package list is copied on the calling thread before the worker starts. A
                // non-string argument throws ClassCastException here, before any thread is
                // created.
                paks.add((String) args.get(i));
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    getAppByPackageName(paks, callbackContext);
                }
            });
            t.start();
        } else if ("intent".equals(action)) {   //启动
            Log.d("lkj", args.toString());
            // Expects the arguments in the order package name, class name, extra value. A missing
            // argument makes args.get throw JSONException out of execute.
            intent((String) args.get(0), (String) args.get(1), (String) args.get(2));
        }
        return true;
    }

    private void intent(String packageName, String className, String param) {
        Intent i = new Intent();
        ComponentName cn = new ComponentName(packageName, className);
        i.setComponent(cn);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("ucData", param);
        // The component is started with startForegroundService, so the class name has to name a
        // service. The string goes in under the "ucData" extra. No result is sent back to the
        // callback.
        cordova.getActivity().startForegroundService(i);
    }

    /**
     * 获取手机内所有应用
     */
    private void getAllApp(final CallbackContext callbackContext) {
        // 调用工具类返回应用信息
        AppInfoUtil appUtil = new AppInfoUtil();
        List<AppInfo> appInfos = appUtil.queryAppInfo(cordova.getActivity(), null);

        // Produces one JSON object per launcher activity, in the label order that queryAppInfo
        // returns.
        JSONArray result = new JSONArray();
        try {
            for (AppInfo appInfo : appInfos) {
                JSONObject appInfoForm = new JSONObject();
                appInfoForm.put("appLabel", appInfo.getAppLabel());
                appInfoForm.put("appIcon", appInfo.getAppIcon());
                appInfoForm.put("activityName", appInfo.getActivityName());
                appInfoForm.put("pkgName", appInfo.getPkgName());
                result.put(appInfoForm);
            }
        } catch (JSONException e) {
            callbackContext.error("获取第三方应用信息失败");
        }
        callbackContext.success(result);
    }

    /**
     * 根据包名获得应用
     *
     * @param pakInfo 包名列表
     */
    private void getAppByPackageName(ArrayList<String> pakInfo, CallbackContext callbackContext) {
        // 调用工具类返回应用信息
        AppInfoUtil appUtil = new AppInfoUtil();
        // The list is never null here, so only the requested packages are returned, and an empty
        // argument array gives an empty result rather than all apps.
        List<AppInfo> appInfos = appUtil.queryAppInfo(cordova.getActivity(), pakInfo);

        JSONArray result = new JSONArray();
        try {
            for (AppInfo appInfo : appInfos) {
                JSONObject appInfoForm = new JSONObject();
                appInfoForm.put("appLabel", appInfo.getAppLabel());
                appInfoForm.put("appIcon", appInfo.getAppIcon());
                appInfoForm.put("activityName", appInfo.getActivityName());
                appInfoForm.put("pkgName", appInfo.getPkgName());
                result.put(appInfoForm);
            }
        } catch (JSONException e) {
            callbackContext.error("获取第三方应用信息失败");
        }
        callbackContext.success(result);
    }
}
