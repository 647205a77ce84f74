/*
 * Points an Intent at a file through a support FileProvider content URI, granting the receiver
 * read access and optionally write access.
 */
package com.torsavia.updateappmodule;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProvider7 {

    /**
     * 以FileProvider的content://地址设置Intent的数据与类型，并授予读（可选写）权限
     */
    public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        // The authority must match a provider declared for this app; InstallApkUtilsTest expects
        // exactly this one.
        intent.setDataAndType(FileProvider.getUriForFile(context, "installApkFileprovider", file), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (writeAble) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
