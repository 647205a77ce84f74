/*
 * Checks InstallApkUtils. Given a file name in the app's external Downloads directory, it starts
 * an ACTION_VIEW activity with the APK MIME type and a content URI under the
 * installApkFileprovider authority. It reports a failure when the file is absent.
 */
package com.torsavia.updateappmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.torsavia.coalcloud.ncmms.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallApkUtilsTest {
    private final StartedApp app = new StartedApp();
    private final List<String> failures = new ArrayList<>();

    /**
     * Builds a fresh utility per call and collects only failure messages; onSuccess is ignored.
     */
    private void install(String fileName) {
        InstallApkUtils utils = new InstallApkUtils(app.activity);
        utils.registerListener(new InstallApkListener() {
            public void onSuccess() { }
            public void onFailed(String fail) { failures.add(fail); }
        });
        utils.installApk(fileName);
    }

    @Test
    public void opensTheDownloadedApkThroughTheFileProvider() throws Exception {
        // Arbitrary bytes are enough because only the intent and the URI's content are checked,
        // not a real package.
        byte[] apk = {'P', 'K', 3, 4, 42};
        Files.write(new File(app.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk").toPath(), apk);
        install("app.apk");
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // A content URI rather than a file URI, under the same authority that FileProvider7 uses.
        assertEquals("content", started.getData().getScheme());
        assertEquals("installApkFileprovider", started.getData().getAuthority());
        // Reading through the resolver proves the URI resolves to the file just written.
        try (InputStream in = app.activity.getContentResolver().openInputStream(started.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        assertEquals(List.of(), failures);
    }

    @Test
    public void aMissingFileFailsAndStartsNothing() {
        install("missing.apk");
        // The missing-file message is the only failure, no activity starts, and the file is not
        // created as a side effect.
        assertEquals(List.of("未找到文件"), failures);
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        assertFalse(new File(app.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "missing.apk").exists());
    }
}
