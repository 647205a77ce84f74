/*
 * Drives DownLoadManagerUtils against Robolectric's download manager. The constructor asks for
 * storage permissions, and startDownload enqueues a request and reports stages to the registered
 * listener. A content change on the download row reports progress, and the completion broadcast
 * reports success or failure and unregisters the progress observer. Every listener writes into one
 * shared event list, so assertions index into the whole sequence across several instances.
 */
package com.torsavia.updateappmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.torsavia.coalcloud.ncmms.StartedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerUtilsTest {
    private static final String URL = "https://downloads.example/update/app.apk";
    /**
     * The exact set and order the constructor is expected to request when none is granted.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NOTIFICATION_POLICY};
    private final StartedApp app = new StartedApp();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() {
        // Robolectric's MIME map starts empty; the request MIME type asserted below comes from
        // this extension mapping.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
        downloads = shadowOf((DownloadManager) app.activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * A new instance per call, each with a listener appending to the same events list.
     */
    private DownLoadManagerUtils utils() {
        DownLoadManagerUtils utils = new DownLoadManagerUtils(app.activity);
        utils.registerListener(new DownLoadManagerListener() {
            public void onStartDown() { events.add("start"); }
            public void onIsHasDown(Boolean isHas) { events.add("has " + isHas); }
            public void onSuccess(String filePath) { events.add("success " + filePath); }
            public void onFailed(Throwable throwable) { events.add("failed"); }
            public void onRunning(String progress) { events.add("running " + progress); }
            public void onPaused() { events.add("paused"); }
            public void onPending() { events.add("pending"); }
            public void onPrepare() { events.add("prepare"); }
            public void cancelDown() { events.add("cancel"); }
        });
        return utils;
    }

    /**
     * Sets the final status on the fake request, sends the completion broadcast and drains the
     * main looper so the receiver has run before the assertions.
     */
    private void complete(long id, int status) {
        shadowOf(downloads.getRequest(id)).setStatus(status);
        app.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts observers on the downloads root URI; zero after completion or cancel means progress
     * tracking was unregistered.
     */
    private int progressObservers() {
        return shadowOf(app.activity.getContentResolver()).getContentObservers(Uri.parse("content://downloads/")).size();
    }

    @Test
    public void asksForStoragePermissionsUntilGranted() {
        utils();
        // With nothing granted, constructing the utility requests all three permissions in one
        // call.
        assertArrayEquals(STORAGE, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app.activity.getApplication()).grantPermissions(STORAGE);
        utils();
        // Once they are granted, a second construction makes no request and shows the
        // granted-permission toast instead.
        assertEquals("权限已经赋予", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsIntoTheDownloadFolderAndReportsEachStage() throws Exception {
        utils().startDownload(URL, "app.apk", "新版本");
        String path = new File(app.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk").getAbsolutePath();
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse(URL), request.getUri());
        assertEquals("app.apk", request.getTitle());
        assertEquals("新版本", request.getDescription());
        assertEquals("application/vnd.android.package-archive", request.getMimeType());
        // The file goes to the app's external Downloads directory under the given name, and that
        // absolute path is what success later reports.
        assertEquals(Uri.fromFile(new File(path)), request.getDestination());
        assertEquals(List.of("start"), events);

        // Simulates a change to row 0; the observer reports on another thread, so the looper is
        // pumped until a second event appears, and the expected progress is 0.
        app.activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/0"), null);
        StartedApp.idleUntil(() -> events.size() > 1);
        assertEquals("running 0", events.get(1));

        // A fresh instance asked for the same URL reports that the download already exists instead
        // of enqueueing, which is why the next request id is 1, used for other.apk below.
        utils().startDownload(URL, "app.apk", "新版本");
        assertEquals("has true", events.get(2));

        complete(0, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("success " + path, events.get(3));
        assertEquals(0, progressObservers());

        // A second download that fails still gets a start event, then a failure, and again leaves
        // no observers.
        utils().startDownload("https://downloads.example/update/other.apk", "other.apk", "");
        complete(1, DownloadManager.STATUS_FAILED);
        assertEquals(List.of("start", "failed"), events.subList(4, 6));
        assertEquals(0, progressObservers());
    }

    @Test
    public void cancelRemovesTheDownload() {
        DownLoadManagerUtils utils = utils();
        utils.startDownload(URL, "app.apk", "");
        // Cancelling removes the request from the manager, tells the listener and unregisters
        // progress tracking.
        utils.cancelDownload();
        assertEquals(0, downloads.getRequestCount());
        assertTrue(events.contains("cancel"));
        assertEquals(0, progressObservers());
    }
}
