/*
 * Checks the NetworkOperatorName plugin. An active Wi-Fi connection answers "wifi" whatever the
 * SIM holds, while on mobile data the SIM operator code is mapped to a carrier name, and any
 * unmapped or empty code gives "unknown". Unsupported actions return false.
 */
package com.torsavia.cordova.plugin.networkOperatorName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.torsavia.coalcloud.ncmms.StartedApp;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkOperatorNameTest {
    private final StartedApp app = new StartedApp();
    private final CordovaPlugin plugin = app.plugins.getPlugin("NetworkOperatorName");

    /**
     * Reads the first result synchronously as a plain string, using a fresh callback each time so
     * earlier answers cannot interfere.
     */
    private String operatorName() throws Exception {
        StartedApp.Callback callback = app.callback();
        plugin.execute("getNetworkOperatorName", new JSONArray(), callback);
        return callback.results.get(0).getStrMessage();
    }

    /**
     * Replaces the active network with a connected one of the given type; later checks rely on
     * this staying in place while the SIM code changes.
     */
    private void connect(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void wifiElseTheSimOperatorsName() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("46001");
        connect(ConnectivityManager.TYPE_WIFI);
        assertEquals("wifi", operatorName());

        // On mobile the answer depends on the SIM code, and 46001, 46007 and 46011 are each
        // expected to give a different name.
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals("中国联通", operatorName());
        shadowOf(tm).setSimOperator("46007");
        assertEquals("中国移动", operatorName());
        shadowOf(tm).setSimOperator("46011");
        assertEquals("中国电信", operatorName());
        // A code outside the mapped set and an empty code both fall back to "unknown".
        shadowOf(tm).setSimOperator("31026");
        assertEquals("unknown", operatorName());
        shadowOf(tm).setSimOperator("");
        assertEquals("unknown", operatorName());

        assertFalse(plugin.execute("coolMethod", new JSONArray(), app.callback()));
    }
}
