/*
 * Starts the real MainActivity under Robolectric and checks three things: the package name is the
 * build's application id, the launch page resolves to index.html under the bundled www assets, and
 * the plugin manager returns each of three plugins by its service name as the expected class.
 */
package com.torsavia.coalcloud.ncmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torsavia.cordova.plugin.appInfo.listAppInfo;
import com.torsavia.cordova.plugin.log.LogPlugin;
import com.torsavia.cordova.plugin.networkOperatorName.NetworkOperatorName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndHandsOutThePlugins() {
        StartedApp app = new StartedApp();
        assertEquals(BuildConfig.APPLICATION_ID, app.activity.getPackageName());
        assertEquals("file:///android_asset/www/index.html", app.webView.getUrl());
        assertTrue(app.plugins.getPlugin("NetworkOperatorName") instanceof NetworkOperatorName);
        assertTrue(app.plugins.getPlugin("listAppInfo") instanceof listAppInfo);
        assertTrue(app.plugins.getPlugin("LogPlugin") instanceof LogPlugin);
    }
}
