package com.lahm.library;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.LocalServerSocket;
import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for EasyProtector's multi-instance checks (not served on Maven Central), written from the
 * names its callers use. Each check reads this device and, on a sign of a cloned or virtual app,
 * tells the callback and returns true; a check that cannot be made here returns false.
 */
public class VirtualApkCheckUtil {

    private static final VirtualApkCheckUtil INSTANCE = new VirtualApkCheckUtil();
    /** Matches an app data folder, giving the package that owns it. */
    private static final Pattern DATA_DIR = Pattern.compile("/data/(?:data|user(?:_de)?/\\d+)/([^/]+)");
    /** Matches an installed apk, giving its package. */
    private static final Pattern APK_DIR = Pattern.compile("/data/app/(?:[^/]*/)?([A-Za-z][\\w.]*)-[^/]*/[^/]*\\.apk");

    private LocalServerSocket socket;

    public static VirtualApkCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    private static boolean found(VirtualCheckCallback callback) {
        if (callback != null) {
            callback.findSuspect();
        }
        return true;
    }

    /**
     * Holds a local socket named uniqueMsg while the app lives: finding the name taken means another
     * copy of this app is running.
     */
    public synchronized boolean checkByCreateLocalServerSocket(String uniqueMsg, VirtualCheckCallback callback) {
        if (socket != null) {
            return false;
        }
        try {
            socket = new LocalServerSocket(uniqueMsg);
            return false;
        } catch (IOException e) {
            String message = String.valueOf(e.getMessage());
            return message.contains("in use") && found(callback);
        }
    }

    /** The private files folder must lie in this app's own data folder, not inside another app's. */
    public boolean checkByPrivateFilePath(Context context, VirtualCheckCallback callback) {
        Matcher matcher = DATA_DIR.matcher(context.getFilesDir().getAbsolutePath());
        while (matcher.find()) {
            if (!context.getPackageName().equals(matcher.group(1))) {
                return found(callback);
            }
        }
        return false;
    }

    /**
     * The system must know this package as installed from the apk the app runs from; a clone runs a
     * copy of the apk that the system does not have under this name.
     */
    public boolean checkByOriginApkPackageName(Context context, VirtualCheckCallback callback) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            String installed = new File(info.sourceDir).getCanonicalPath();
            return !installed.equals(new File(context.getPackageCodePath()).getCanonicalPath()) && found(callback);
        } catch (PackageManager.NameNotFoundException e) {
            return found(callback);
        } catch (IOException e) {
            return false;
        }
    }

    /** Another app's process running under this process's user id means a shared (cloning) host. */
    public boolean checkByHasSameUid(VirtualCheckCallback callback) {
        String self = appName(new File("/proc/self/cmdline"));
        File[] processes = new File("/proc").listFiles();
        if (self == null || processes == null) {
            return false;
        }
        String uid = "Uid:\t" + Process.myUid() + "\t";
        for (File dir : processes) {
            if (!dir.getName().matches("\\d+")) {
                continue;
            }
            try {
                String status = new String(Files.readAllBytes(new File(dir, "status").toPath()), StandardCharsets.UTF_8);
                String name = appName(new File(dir, "cmdline"));
                if (status.contains(uid) && name != null && !name.equals(self)) {
                    return found(callback);
                }
            } catch (IOException | RuntimeException ignored) {
                // process ended or not readable
            }
        }
        return false;
    }

    /** More than one installed app's apk mapped into this process means it runs inside a host app. */
    public boolean checkByMultiApkPackageName(VirtualCheckCallback callback) {
        Set<String> packages = new HashSet<>();
        try {
            for (String line : Files.readAllLines(new File("/proc/self/maps").toPath(), StandardCharsets.UTF_8)) {
                Matcher matcher = APK_DIR.matcher(line);
                if (matcher.find()) {
                    packages.add(matcher.group(1));
                }
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        return packages.size() > 1 && found(callback);
    }

    /** The app package of a process (its name up to any ":" suffix), or null for a non-app process. */
    private static String appName(File cmdline) {
        try {
            String name = new String(Files.readAllBytes(cmdline.toPath()), StandardCharsets.UTF_8);
            int end = name.indexOf('\0');
            name = (end < 0 ? name : name.substring(0, end)).split(":")[0].trim();
            return name.matches("[A-Za-z][\\w]*(\\.[A-Za-z][\\w]*)+") ? name : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
