/*
 * Callback for APK install results; InstallApkUtils calls onFailed when the file is missing.
 */
package com.torsavia.updateappmodule;

public interface InstallApkListener {

   void onSuccess();
   void onFailed(String fail);
}
