/*
 * Exercises the listAppInfo plugin against three fake launcher apps registered in Robolectric's
 * package manager before each test. The tests cover listing every launcher activity in label
 * order, filtering by package names, and starting a service in another package with a ucData
 * extra. Results from the two listing actions come back asynchronously, so those calls wait on the
 * recording callback.
 */
package com.torsavia.cordova.plugin.appInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Base64;

import com.torsavia.coalcloud.ncmms.StartedApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListAppInfoTest {
    private final StartedApp app = new StartedApp();

    /**
     * Registers one app as a match for the MAIN/LAUNCHER query, with its activity named after the
     * package plus ".Main" and its label given directly rather than through resources.
     */
    private void installLauncherApp(String pkg, CharSequence label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.activity.getPackageManager()).addResolveInfoForIntent(main, info);
    }

    @Before
    public void install() {
        installLauncherApp("com.example.zebra", "Zebra");
        installLauncherApp("com.example.apple", "Apple");
        // A bold span covers all five characters, yet the expected label is still the plain text
        // "Mango", so the plugin must turn a styled CharSequence into a plain string.
        SpannableString styled = new SpannableString("Mango"); // a label given as styled text
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, 0);
        installLauncherApp("com.example.mango", styled);
    }

    /**
     * Runs an action and blocks up to five seconds for the first result, whose message must parse
     * as a JSON array.
     */
    private JSONArray call(String action, JSONArray args) throws Exception {
        StartedApp.Callback callback = app.callback();
        app.plugins.getPlugin("listAppInfo").execute(action, args, callback);
        return new JSONArray(callback.await().getMessage());
    }

    @Test
    public void getAllAppListsLauncherActivitiesSortedByLabel() throws Exception {
        JSONArray apps = call("getAllApp", new JSONArray());
        // The three fake apps plus this app's own launcher activity give four entries.
        assertEquals(4, apps.length()); // with this app's own MainActivity
        JSONObject first = apps.getJSONObject(0);
        assertEquals("Apple", first.getString("appLabel"));
        assertEquals("com.example.apple", first.getString("pkgName"));
        assertEquals("com.example.apple.Main", first.getString("activityName"));
        byte[] png = Base64.decode(first.getString("appIcon"), Base64.DEFAULT);
        // Only the first four bytes are compared: a PNG file starts with 0x89 then "PNG", so the
        // icon text must be Base64 of PNG data.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertEquals("Mango", apps.getJSONObject(1).getString("appLabel"));
        // The expected order Apple, Mango, ncmms, Zebra is not plain code-point order, which would
        // put uppercase Zebra before lowercase ncmms.
        assertEquals("ncmms", apps.getJSONObject(2).getString("appLabel"));
        assertEquals("Zebra", apps.getJSONObject(3).getString("appLabel"));
    }

    @Test
    public void getAppByPackageNameListsOnlyThoseInstalled() throws Exception {
        // The absent package is dropped without error, and the result does not follow argument
        // order: zebra is asked for first but apple comes back first.
        JSONArray apps = call("getAppByPackageName",
                new JSONArray(Arrays.asList("com.example.zebra", "com.example.absent", "com.example.apple")));
        assertEquals(2, apps.length());
        assertEquals("com.example.apple", apps.getJSONObject(0).getString("pkgName"));
        assertEquals("com.example.zebra", apps.getJSONObject(1).getString("pkgName"));
    }

    @Test
    public void intentStartsTheServiceWithUcData() {
        // Goes through the plugin manager with raw JSON arguments (package, service class, ucData
        // value); no wait follows, so the service must be started before exec returns.
        app.plugins.exec("listAppInfo", "intent", "cb", "[\"com.example.mango\",\"com.example.mango.Sync\",\"token=1\"]");
        Intent started = shadowOf(app.activity).getNextStartedService();
        assertEquals(new ComponentName("com.example.mango", "com.example.mango.Sync"), started.getComponent());
        assertEquals("token=1", started.getStringExtra("ucData"));
    }
}
