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
            String iNumeric = tm.getSimOperator();
            String mobileNo = "unknown";

            if ("46001".equals(iNumeric) || "46006".equals(iNumeric) || "46009".equals(iNumeric)) {
                // 中国联通
                mobileNo = "中国联通";
            } else if ("46000".equals(iNumeric) || "46002".equals(iNumeric)||"46004".equals(iNumeric)||"46007".equals(iNumeric)) {
                // 中国移动
                mobileNo = "中国移动";
            } else if("46003".equals(iNumeric) || "46005".equals(iNumeric)||"46011".equals(iNumeric)){
                //中国电信
                mobileNo="中国电信";
            }
            return mobileNo;
        } else {
            return "unknown";
        }
    }

    private boolean hasSim(Context context) {
        boolean result = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        if (!TextUtils.isEmpty(operator)) {
            result = true;
        }
        return result;
    }

    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                int netType = activeNetInfo.getType();
                if (netType == 1 || netType == 9) {
                    return activeNetInfo.isConnected();
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
