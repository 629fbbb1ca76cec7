/*
 * Answers two device questions from package manager features, caching each answer in a static
 * Boolean for the rest of the process.
 */
package app.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class DeviceFeatures {
    public static Boolean otherFeatureCache, extraFeatureCache;

    @TargetApi(20)
    public static boolean isWatch(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        if (watchCache == null) watchCache = (Build.VERSION.SDK_INT >= 20) && pm.hasSystemFeature("android.hardware.type.watch");
        return Boolean.TRUE.equals(watchCache);
    }

    public static Boolean watchCache;
    @TargetApi(26)
    public static boolean isCnDevice(Context ctx) {
        // A watch below API 24 counts as true without checking the feature. Otherwise the cached
        // feature answer counts only below API 26 or from API 30, so API 28 gives false.
        if (isWatch(ctx) && Build.VERSION.SDK_INT < 24) return true;
        if (cnCache == null) cnCache = Build.VERSION.SDK_INT >= 21 && ctx.getPackageManager().hasSystemFeature("cn.google");
        return Boolean.TRUE.equals(cnCache) && (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 30);
    }

    public static Boolean cnCache;

}
