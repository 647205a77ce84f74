/*
 * Queues a file download with the system DownloadManager and reports its lifecycle through a
 * registered DownLoadManagerListener. startDownload builds the request and saves it into the app's
 * external Downloads directory under the title. It skips queueing when a pending or running
 * download has the same URI; otherwise it registers a completion broadcast receiver and a content
 * observer. The observer sends percentages to mHandler, which forwards them as onRunning. The
 * receiver reports failure, or success with the saved path, and then unregisters both.
 * registerListener must be called before startDownload or cancelDownload, since every callback
 * goes through the listener field.
 */
package com.torsavia.updateappmodule;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

public final class DownLoadManagerUtils {
    private Context mContext;
    private DownloadManager downloadManager;
    private String mUrl;
    private String mTitle;
    private String mDescription;
    /**
     * Absolute path of the destination file, set by setDownloadFilePath when the request is built
     * and passed to onSuccess on completion.
     */
    private String path;    //文件地址

    private final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NOTIFICATION_POLICY
    };
    private final int REQUEST_CODE_PERMISSIONS = 2;
    /**
     * ID returned by enqueue; it stays 0 until a download is queued and is shared by the receiver,
     * the observer and cancelDownload.
     */
    private long mReference = 0;//下载序列号
    private DownLoadManagerListener listener;
    private DownloadObserver downloadObserver;

    public DownLoadManagerUtils(Context context) {
        this.mContext = context;
        // Permissions are checked as soon as the helper is built, before any download can start.
        initPermission();
    }

    public void registerListener(DownLoadManagerListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化权限信息
     */

    private void initPermission() {

        PermissionUtils.checkAndRequestMorePermissions(mContext, PERMISSIONS, REQUEST_CODE_PERMISSIONS, new PermissionUtils.PermissionRequestSuccessCallBack() {
            @Override
            public void onHasPermission() {
                Toast.makeText(mContext, "权限已经赋予", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 初始化广播
     */

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast is not tied to this download, so the query filters on
            // mReference and reads only this helper's row.
            DownloadManager.Query query = new DownloadManager.Query();
            //在广播中取出下载任务的id
            query.setFilterById(mReference);
            Cursor cursor = downloadManager.query(query);
            // An empty cursor, for example after the download was removed, reports nothing, but
            // the cursor is still closed below.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                switch (status) {
                    // On failure or success both the receiver and the observer are unregistered,
                    // so no more progress or completion callbacks arrive; paused and pending leave
                    // them registered.
                    case DownloadManager.STATUS_FAILED:
                        listener.onFailed(new Throwable("下载失败"));
                        //下载失败时注销广播
                        context.unregisterReceiver(receiver);
                        mContext.getContentResolver().unregisterContentObserver(downloadObserver);
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        listener.onPaused();
                        break;
                    case DownloadManager.STATUS_PENDING:
                        listener.onPending();
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        //下载完成
                        String downloadFilePath = downloadFilePath();
                        // The path comes from the field set when the request was built, not from
                        // the DownloadManager row.
                        listener.onSuccess(downloadFilePath);
                        context.unregisterReceiver(receiver);
                        mContext.getContentResolver().unregisterContentObserver(downloadObserver);
                        break;
                }
            }
            cursor.close();
        }
    };

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that creates this
     * object; a message with arg1 25 reaches the listener as "25".
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            listener.onRunning(msg.arg1 + "");
        }
    };


    /**
     * 开始下载
     */
    public void startDownload(String url, String title, String description) {
        this.mUrl = url;
        this.mTitle = title;
        this.mDescription = description;
        // Title and description are stored first because setNotification and setDownloadFilePath
        // read mTitle and mDescription.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrl));
        //设置网络类型
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);
        //设置通知栏信息
        setNotification(request);
        //文件保存路径，目前是设置默认目录
        setDownloadFilePath(request);
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        //设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The extension is taken from the URL, so ".../app.apk" gives "apk"; an unknown extension
        // yields a null MIME type.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mUrl));
        request.setMimeType(mimeString);

        // The DownloadManager is fetched only here, so cancelDownload does nothing until
        // startDownload has run.
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        //判断是否是正在下载
        boolean downloading = isDownloadding(downloadManager, url);
        // When a matching download already exists, nothing is queued and no receiver or observer
        // is registered; only onIsHasDown(true) fires.
        if (!downloading) {
            //adds a download request to the download manager queue
            mReference = downloadManager.enqueue(request);
            listener.onStartDown();
            //监听下载广播
            initReceiver();
            //查找数据库 动态更新进度。。。
            updateProgress();
        } else {
            listener.onIsHasDown(true);
        }

    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        if (downloadManager != null) {
            downloadManager.remove(mReference);
            if (downloadObserver != null) {
                mContext.getContentResolver().unregisterContentObserver(downloadObserver);
            }
            listener.cancelDown();
        }
    }


    /**
     * 注册一个广播监听下载
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * 检查下载地址是否已经下载
     * 如果下载中，不在开始下载
     *
     * @param downloadManager downloadManager
     * @param url             url
     * @return 是否正在下载
     */
    private boolean isDownloadding(DownloadManager downloadManager, String url) {
        // Pending and running statuses are combined with bitwise OR. Only the first returned row's
        // URI is compared, by exact string equality with url.
        DownloadManager.Query query = new DownloadManager.Query();
        //正在下载，排队中
        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
            if (uri.equals(url)) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * 监听下载进度
     */
    private void updateProgress() {
        ContentResolver contentResolver = mContext.getContentResolver();
        downloadObserver = new DownloadObserver(mHandler, mContext, mReference);
        // Registered on the whole downloads content tree with descendants included, so any
        // download change triggers onChange, which then reads only mReference's row.
        contentResolver.registerContentObserver(Uri.parse("content://downloads/"), true,
                downloadObserver);
    }


    /**
     * 下载路径
     */
    private String downloadFilePath() {
        return path;
    }

    /**
     * 下载Notification
     */
    void setNotification(DownloadManager.Request request) {
        //通知栏信息
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(mTitle);//设置标题
        request.setDescription(mDescription);//设置描述
        request.setVisibleInDownloadsUi(true);//使通知在下载UI中可见
    }

    /**
     * 设置下载文件路径，目前是默认路径
     */
    void setDownloadFilePath(DownloadManager.Request request) {
        // The file is named by the title inside the app-specific external Downloads directory, the
        // same directory InstallApkUtils searches by file name.
        File fileDst =
                new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mTitle);
        request.setDestinationUri(Uri.fromFile(fileDst));
        path = fileDst.getAbsolutePath();
    }
}
