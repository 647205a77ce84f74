/*
 * Lists the device's launcher activities, sorted by display label and optionally limited to given
 * package names, and turns each one into an AppInfo whose icon is a base64 PNG string.
 * queryAppInfo drives the flow: for each kept ResolveInfo it rasterizes the icon with
 * drawableToBitmap and encodes it with Bitmap2StrByBase64. The class holds no state between calls.
 */
package com.torsavia.cordova.plugin.appInfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppInfoUtil {
    /**
     * 查询手机内带启动入口的应用
     *
     * @param context 上下文
     * @param pakInfo 需要的包名列表，为null时返回全部
     * @return 应用信息列表
     */
    public List<AppInfo> queryAppInfo(Context context, List<String> pakInfo) {
        List<AppInfo> appList = new ArrayList<>(); // 用来存储获取的应用信息数据
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // MATCH_ALL asks the platform to skip the filtering it would otherwise apply, so every
        // activity answering the MAIN/LAUNCHER intent is returned.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_ALL);
        // Sorting happens before filtering, so both branches produce entries in display-label
        // order.
        Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(pm));
        appList.clear();
        for (ResolveInfo resolveInfo : resolveInfos) {
            // A null list keeps everything, but an empty list keeps nothing. The inner loop does
            // not stop at the first match, so a package name listed twice yields the same activity
            // twice. An app with several launcher activities gives one entry per activity.
            if (pakInfo != null) {
                for (String item : pakInfo) {
                    if (item.equals(resolveInfo.activityInfo.packageName)) {
                        String activityName = resolveInfo.activityInfo.name;
                        String pkgName = resolveInfo.activityInfo.packageName;
                        String appLabel = resolveInfo.loadLabel(pm).toString();
                        Drawable icon = resolveInfo.loadIcon(pm);
                        Bitmap bitmap = drawableToBitmap(icon);
                        // 创建一个AppInfo对象，并赋值
                        AppInfo appInfo = new AppInfo();
                        appInfo.setAppLabel(appLabel);
                        appInfo.setPkgName(pkgName);
                        appInfo.setAppIcon(Bitmap2StrByBase64(bitmap));
                        appInfo.setActivityName(activityName);
                        appList.add(appInfo); // 添加至列表中
                    }
                }
            } else {
                String activityName = resolveInfo.activityInfo.name;
                String pkgName = resolveInfo.activityInfo.packageName;
                String appLabel = resolveInfo.loadLabel(pm).toString();
                Drawable icon = resolveInfo.loadIcon(pm);
                Bitmap bitmap = drawableToBitmap(icon);
                // 创建一个AppInfo对象，并赋值
                AppInfo appInfo = new AppInfo();
                appInfo.setAppLabel(appLabel);
                appInfo.setPkgName(pkgName);
                appInfo.setAppIcon(Bitmap2StrByBase64(bitmap));
                appInfo.setActivityName(activityName);
                appList.add(appInfo); // 添加至列表中
            }
        }
        return appList;
    }


    /**
     * Drawable转换成Bitmap
     *
     * @param drawable Drawable图片
     * @return bitmap
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        // A drawable with no intrinsic size reports -1 here, and createBitmap throws for a width
        // or height that is not positive.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565 at 2 bytes per pixel, and all others use ARGB_8888 so that
        // transparency survives.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would draw into an empty rectangle, leaving the bitmap
        // blank.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * bitmap转为base64
     *
     * @param bitmap 图片
     * @return PNG格式的base64字符串
     */
    public String Bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 40 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, bos);
        byte[] bytes = bos.toByteArray();
        // Base64.DEFAULT wraps the output every 76 characters and ends it with a newline, so the
        // string contains line breaks.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
