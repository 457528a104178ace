/*
 * Tests VirtualEnvDetector's static checks against Robolectric's shadow PackageManager and
 * settings. install adds one package with the given ApplicationInfo flags and installSystemApps
 * adds numbered system packages. Besides the return values, the tests read the static fields
 * locationCheckType and virtualCheckType, which each check leaves set for its caller.
 */
package cn.com.pelrara.publicinspect.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VirtualEnvDetectorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int suspects;

    private void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void installSystemApps(int count) {
        for (int i = 0; i < count; i++) {
            install("system.app" + i, ApplicationInfo.FLAG_SYSTEM);
        }
    }

    @Test
    public void mockLocationSettingMarksVirtualLocation() {
        // The mock location setting alone is enough, even with a null app list.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
        assertTrue(VirtualEnvDetector.checkVirtualLocation(app, null));
        assertEquals("mock", VirtualEnvDetector.locationCheckType);
    }

    @Test
    public void defaultListAppMarksVirtualLocationUnlessServerListGiven() {
        install("com.lerist.fakelocation", 0);
        // The string "null" is expected to fall back to the built-in list, which holds this
        // package; a server list without it gives false and clears the type to null.
        assertTrue(VirtualEnvDetector.checkVirtualLocation(app, "null"));
        assertEquals("iv", VirtualEnvDetector.locationCheckType);
        assertFalse(VirtualEnvDetector.checkVirtualLocation(app, "com.other.fake;"));
        assertNull(VirtualEnvDetector.locationCheckType);
    }

    @Test(timeout = 30_000)
    public void shellOutputBeyondThePipeBufferIsReadWhole() throws Exception {
        // ps on a phone with many processes writes more than the pipe holds.
        Method exec = VirtualEnvDetector.class.getDeclaredMethod("execShellCommand", String.class);
        // execShellCommand is private, so it is made accessible; it is static, so invoke takes a
        // null target.
        exec.setAccessible(true);
        // seq 1 100000 prints 588,895 bytes; checking both ends shows nothing was lost or cut off,
        // and the timeout fails a read that stalls.
        String output = (String) exec.invoke(null, "seq 1 100000");
        assertTrue(output.startsWith("1\n2\n") && output.endsWith("\n99999\n100000\n"));
    }

    @Test
    public void countsInstalledAndSystemApps() {
        installSystemApps(11);
        install("user.app", 0);
        // the package scan runs inside the multi-instance check chain, which refreshes the counts
        assertFalse(VirtualEnvDetector.checkVirtualApk(app, app.getPackageName(), null));
        // 13 is the 11 system apps, the user app and the app under test itself.
        assertEquals(13, VirtualEnvDetector.getInstalledAppCount(app));
        assertEquals(11, VirtualEnvDetector.getSystemAppCount(app));
    }

    @Test
    public void tenSystemAppsMarkVirtualApk() {
        installSystemApps(10);
        install("user.app", 0);
        // Ten system apps set type "ac" and call the callback once, while the eleven in the test
        // above give false, so the limit lies between ten and eleven.
        assertTrue(VirtualEnvDetector.checkVirtualApk(app, app.getPackageName(), () -> suspects++));
        assertEquals("ac", VirtualEnvDetector.virtualCheckType);
        assertEquals(1, suspects);
    }
}
