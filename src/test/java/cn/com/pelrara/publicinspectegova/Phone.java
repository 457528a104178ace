package cn.com.pelrara.publicinspectegova;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import org.robolectric.RuntimeEnvironment;

public final class Phone {
    /**
     * A phone has many system apps; the host's package list is made to look like one, so the
     * virtual-environment checks run as on a device.
     */
    public static void installSystemApps() {
        for (int i = 0; i < 30; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.android.system.app" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }
}
