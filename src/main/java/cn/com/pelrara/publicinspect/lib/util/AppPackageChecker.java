/*
 * Asks the package manager about other apps: whether one is installed, how to start it through its
 * launch intent, and which package names are installed.
 */
package cn.com.pelrara.publicinspect.lib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 已安装应用的查询与启动
 */
public class AppPackageChecker {

    /**
     * Shared instance for launchApp, the only non-static method. The other two methods are static.
     */
    public static final AppPackageChecker instance = new AppPackageChecker();

    /**
     * 启动指定包名的应用，未安装时返回false
     */
    public boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A null launch intent means the package is missing or has no launcher entry. False covers
        // both cases.
        if (intent == null) {
            return false;
        }
        // The new-task flag lets a non-Activity context, such as the application, start the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 已安装应用的包名，以逗号分隔
     */
    public static String getInstalledPackageNames(Context context) {
        StringBuilder names = new StringBuilder();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // A comma goes before every name except the first. With no packages the result is an
            // empty string.
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(info.packageName);
        }
        return names.toString();
    }
}
