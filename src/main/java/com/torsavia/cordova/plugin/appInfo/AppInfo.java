/*
 * Plain data holder for one launchable app (label, package, launcher activity and icon text), with
 * a getter and setter per field and no checks; the listAppInfo tests read these same four names as
 * JSON keys from the plugin's output.
 */
package com.torsavia.cordova.plugin.appInfo;

/**
 * 应用信息
 */
public class AppInfo {
    private String appLabel;     // 应用名
    private String pkgName;      // 包名
    private String appIcon;      // 图标，PNG格式的base64字符串
    private String activityName; // 启动Activity

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
