/*
 * Launches the system installer for an APK saved in the app's external Downloads directory.
 * installApk builds the file path from the given name, picks how to expose the file by API level
 * and starts an ACTION_VIEW intent. A missing file is reported to the registered
 * InstallApkListener instead.
 */
package com.torsavia.updateappmodule;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

public class InstallApkUtils {
    private Context mContext;
    private InstallApkListener listener;
    public InstallApkUtils(Context context){
        this.mContext=context;
    }

    public void registerListener(InstallApkListener listener){
        this.listener=listener;
    }

    public void  installApk(String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File filePath = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (filePath.exists()){
            Uri fileUri = Uri.parse("file://" + filePath.getAbsolutePath());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                FileProvider7.setIntentDataAndType(mContext,
                        intent,"application/vnd.android.package-archive",filePath,true);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // On Android 7.x a content URI from the "installApkFileprovider" authority is
                // used, with a read grant so the installer can open the file.
                fileUri = FileProvider.getUriForFile(mContext,
                        "installApkFileprovider", filePath);
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            }
            mContext.startActivity(intent);
        }else {
            // A listener must be registered before this path runs.
            listener.onFailed("未找到文件");
        }

    }

}
