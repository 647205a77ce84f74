/*
 * Cordova plugin that answers "getNetworkOperatorName" with "wifi" when the active network is a
 * connected Wi-Fi or Ethernet link. Otherwise it answers with a Chinese carrier name looked up
 * from the SIM's operator code, or with "unknown". Any other action returns false.
 */
package com.torsavia.cordova.plugin.networkOperatorName;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NetworkOperatorName extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("getNetworkOperatorName")) {
            // Ethernet is also reported as "wifi", because isWifiConnected accepts both types.
            if (isWifiConnected()) {
                callbackContext.success("wifi");
            } else {
                callbackContext.success(getNetworkOperatorName());
            }
            return true;
        }
        return false;
    }

    private void coolMethod(String message, CallbackContext callbackContext) {
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * 移动网络:中国移动:46000、46002、46004、46007
     * 联通:46001、46006、46009 电信:46003、46005、46011
     */
    public String getNetworkOperatorName() {
        if (hasSim(cordova.getActivity())) {
            TelephonyManager tm = (TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator gives the SIM's MCC+MNC code. For example, "46001" matches the first
            // branch and produces 中国联通.
            String simOperator = tm.getSimOperator();
            // Any code not listed below, such as a SIM from another country, stays "unknown".
            String operatorName = "unknown";

            if ("46001".equals(simOperator) || "46006".equals(simOperator) || "46009".equals(simOperator)) {
                // 中国联通
                operatorName = "中国联通";
            } else if ("46000".equals(simOperator) || "46002".equals(simOperator)||"46004".equals(simOperator)||"46007".equals(simOperator)) {
                // 中国移动
                operatorName = "中国移动";
            } else if("46003".equals(simOperator) || "46005".equals(simOperator)||"46011".equals(simOperator)){
                //中国电信
                operatorName="中国电信";
            }
            return operatorName;
        } else {
            return "unknown";
        }
    }

    private boolean hasSim(Context context) {
        boolean result = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        // TextUtils.isEmpty treats both null and "" as meaning there is no SIM.
        if (!TextUtils.isEmpty(operator)) {
            result = true;
        }
        return result;
    }

    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // getActiveNetworkInfo returns null when there is no default network, which leads to
            // false.
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                int netType = activeNetInfo.getType();
                // Cellular and every other network type return false even when connected, which
                // sends execute to the operator lookup.
                if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_ETHERNET) {
                    return activeNetInfo.isConnected();
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
