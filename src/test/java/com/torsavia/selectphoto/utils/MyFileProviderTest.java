/*
 * Checks that ProviderUtil names this app's file provider authority and that the provider serves
 * files written under the app's external files directory, returning their exact bytes.
 */
package com.torsavia.selectphoto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.torsavia.coalcloud.ncmms.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyFileProviderTest {
    @Test
    public void sharesTheAppsFilesUnderItsAuthority() throws Exception {
        StartedApp app = new StartedApp();
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 7, 8};
        File file = new File(app.activity.getExternalFilesDir(null), "photo.jpg");
        Files.write(file.toPath(), photo);
        Uri uri = FileProvider.getUriForFile(app.activity, ProviderUtil.getFileProviderName(app.activity), file);
        // For this package the expected authority is the application id followed by
        // ".fileprovider".
        assertEquals("com.torsavia.coalcloud.ncmms.fileprovider", uri.getAuthority());
        // Reading back through the content resolver proves the provider's path configuration
        // covers getExternalFilesDir.
        try (InputStream in = app.activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }
}
