/*
 * Checks LogPlugin's activity lifecycle feed. Each listen call registers a kept-open callback that
 * receives one JSON message when any activity starts and one when it stops, until clear removes it
 * by id. Destroying the host activity ends all feeds.
 */
package com.torsavia.cordova.plugin.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torsavia.coalcloud.ncmms.StartedApp;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LogPluginTest {
    private final StartedApp app = new StartedApp();
    private final CordovaPlugin plugin = app.plugins.getPlugin("LogPlugin");

    /**
     * Passes the listener id as the only argument; results are read straight from the callback
     * with no wait, so these actions answer synchronously.
     */
    private StartedApp.Callback call(String action, int id) throws Exception {
        StartedApp.Callback callback = app.callback();
        plugin.execute(action, new JSONArray().put(id), callback);
        return callback;
    }

    private static void visitAnotherActivity() {
        // setup() creates, starts and resumes the activity and stop() then ends it, so each
        // listener gets exactly one enter and one leave message.
        Robolectric.buildActivity(Activity.class).setup().stop();
    }

    @Test
    public void listenersGetEachActivityStartAndStopUntilCleared() throws Exception {
        StartedApp.Callback first = call("listen", 1);
        StartedApp.Callback second = call("listen", 2);
        visitAnotherActivity();
        for (StartedApp.Callback callback : new StartedApp.Callback[]{first, second}) {
            assertEquals(2, callback.results.size());
            for (PluginResult result : callback.results) {
                assertTrue(result.getKeepCallback());
            }
            JSONObject enter = new JSONObject(callback.results.get(0).getMessage());
            JSONObject leave = new JSONObject(callback.results.get(1).getMessage());
            assertEquals(Activity.class.getName(), enter.getString("class"));
            assertTrue(enter.has("name") && enter.getLong("enterTime") > 0);
            assertEquals(Activity.class.getName(), leave.getString("class"));
            assertTrue(leave.getLong("leaveTime") >= enter.getLong("enterTime"));
        }

        // Clearing a registered id answers code "0" and an unknown id answers "1"; afterwards only
        // listener 2 sees the next visit, going from 2 to 4 results.
        StartedApp.Callback cleared = call("clear", 1);
        assertEquals("0", new JSONObject(cleared.results.get(0).getMessage()).getString("code"));
        StartedApp.Callback unknown = call("clear", 9);
        assertEquals("1", new JSONObject(unknown.results.get(0).getMessage()).getString("code"));
        visitAnotherActivity();
        assertEquals(2, first.results.size());
        assertEquals(4, second.results.size());

        // Stopping MainActivity itself gives listener 2 its fifth message; after destroy, a
        // further visit adds none, so listeners do not outlive the host.
        app.controller.pause().stop().destroy();
        visitAnotherActivity();
        assertEquals(5, second.results.size()); // MainActivity's own stop, then nothing
    }
}
