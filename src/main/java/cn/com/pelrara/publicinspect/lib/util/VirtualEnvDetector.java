/*
 * Runs static checks for a cloned or virtualised app environment and for faked location.
 * checkVirtualApk and checkVirtualLocation each try their checks in a fixed order, stop at the
 * first positive one, and record a short code for it in virtualCheckType or locationCheckType,
 * which they first reset to null. The installed-package scan also caches the installed and system
 * app counts in static fields, which the two count getters fill on first use. isRunInVirtual
 * relies on shell helpers that run a command through sh, read its output, and derive the app's
 * process user name from /proc/self/cgroup.
 */
package cn.com.pelrara.publicinspect.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.lahm.library.EasyProtectorLib;
import com.lahm.library.VirtualApkCheckUtil;
import com.lahm.library.VirtualCheckCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * @Description 虚拟环境探测类
 */
public class VirtualEnvDetector {
    /**
     * Code of the check that fired in the last checkVirtualApk call; null if none fired, or if
     * Xposed was found and no callback was given.
     */
    public static String virtualCheckType;
    /**
     * Set by checkVirtualLocation to mock, riv, iv or cp, or null when no check fires.
     */
    public static String locationCheckType;
    /**
     * -1 means not yet counted; checkInstalledPackages sets it, whether it is run by
     * checkVirtualApk or by a getter.
     */
    private static int installedAppCount = -1;
    private static int systemAppCount = -1;

    /**
     * 检测是否存在虚拟设备--目前虚拟的方式是双开
     * return true 检测到存在虚拟设备，false没有检测到
     */
    public static boolean checkVirtualApk(Context context, String virtualPackages, VirtualCheckCallback callback) {
        // Reset so that a code from an earlier call can't survive a call in which nothing fires.
        virtualCheckType = null;
        boolean checkSuccess = false;
        try {
            // Each check runs only if every earlier one returned false, so the order decides which
            // code is recorded.
            checkSuccess = VirtualApkCheckUtil.getSingleInstance().
                    checkByCreateLocalServerSocket(virtualPackages, callback);
            if (checkSuccess) {
                virtualCheckType = "clss";
            } else {
                checkSuccess = VirtualApkCheckUtil.getSingleInstance().checkByPrivateFilePath(context, callback);
                if (checkSuccess) {
                    virtualCheckType = "pfp";
                } else {
                    // Unlike the library checks, this one also refreshes the cached app counts.
                    checkSuccess = checkInstalledPackages(context, callback);
                    if (checkSuccess) {
                        virtualCheckType = "ac";
                    } else {
                        checkSuccess = VirtualApkCheckUtil.getSingleInstance().checkByOriginApkPackageName(context, callback);
                        if (checkSuccess) {
                            virtualCheckType = "oapn";
                        } else {
                            checkSuccess = VirtualApkCheckUtil.getSingleInstance().checkByHasSameUid(callback);
                            if (checkSuccess) {
                                virtualCheckType = "hsu";
                            } else {
                                checkSuccess = VirtualApkCheckUtil.getSingleInstance().checkByMultiApkPackageName(callback);
                                if (checkSuccess) {
                                    virtualCheckType = "mapn";
                                }
                            }
                        }
                    }
                }
            }

            // Xposed is checked only after all six checks fail; the code is recorded and the
            // callback told only when a callback is given.
            if (!checkSuccess) {
                checkSuccess = EasyProtectorLib.checkIsXposedExist();
                Timber.d("EasyProtectorUtil checkIsXposedExist：" + checkSuccess);
                if (checkSuccess && callback != null) {
                    virtualCheckType = "xpose";
                    callback.findSuspect();
                }
            }

        } catch (Exception e) {
            //异常不处理
            Timber.e("EasyProtectorUtil:isMultiWindow = " + e.toString());
        }

        return checkSuccess;
    }

    /**
     * 获取系统全部已经安装的应用数
     */
    public static int getInstalledAppCount(Context context) {
        // Counts lazily with a null callback; if counting fails the field stays negative and the
        // next call tries again.
        if (installedAppCount < 0) {
            checkInstalledPackages(context, null);
        }
        return installedAppCount;
    }

    /**
     * 获取系统已经安装的应用中，多少是系统应用
     * return 0 获取异常
     */
    public static int getSystemAppCount(Context context) {
        // Counting resets this field to 0 first, so a failed count returns 0 and is not retried.
        if (systemAppCount < 0) {
            checkInstalledPackages(context, null);
        }
        return systemAppCount;
    }

    /**
     * Treats the device as suspect when it has at most 10 system apps or at most 10 apps in all;
     * e.g. 8 system apps among 150 gives true, 40 among 150 gives false.
     */
    private static boolean checkInstalledPackages(Context context, VirtualCheckCallback callback) {
        boolean checkSuccess = false;
        // Reset before the loop so that repeated calls don't add to an earlier total.
        systemAppCount = 0;
        try {
            if (context == null) {
                throw new IllegalArgumentException("you have to set context first");
            }
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

            for (PackageInfo packageInfo : packages) {
                // FLAG_SYSTEM is bit 0, so comparing with 1 tests that bit; updated system apps
                // are counted too.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1 ||
                            (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    systemAppCount++;
                }
            }
            installedAppCount = packages.size();

            Timber.d("已安装应用数：" + installedAppCount + ",系统应用数：" + systemAppCount);
            // The callback hears of a suspect device before the result is set; the same test then
            // decides the return value.
            if (systemAppCount <= 10 || installedAppCount <= 10) {
                if (callback != null) {
                    callback.findSuspect();
                }
            }
            if (systemAppCount <= 10 || installedAppCount <= 10) {
                checkSuccess = true;
            }
        } catch (Exception e) {
            // Any failure, such as a null context, gives false and leaves installedAppCount at its
            // previous value.
            Timber.e(e.toString());
            checkSuccess = false;
        }
        return checkSuccess;
    }

    /**
     * Tries the mock-location setting, same-user processes, listed location apps and a duplicated
     * package name, in that order, and returns at the first hit.
     */
    public static boolean checkVirtualLocation(Context context, String virtualPackages) {
        locationCheckType = null;
        boolean checkSuccess = isMockLocationEnabled(context);
        if (checkSuccess) {
            locationCheckType = "mock";
        } else {
            checkSuccess = isRunInVirtual();
            if (checkSuccess) {
                locationCheckType = "riv";
            } else {
                checkSuccess = isInstalledVirtualApp(context, virtualPackages);
                if (checkSuccess) {
                    locationCheckType = "iv";
                } else {
                    checkSuccess = checkDuplicatePackages(context);
                    if (checkSuccess) {
                        locationCheckType = "cp";
                    }
                }
            }
        }
        return checkSuccess;
    }

    /**
     * 检查系统设置是否开启允许模拟位置信息
     */
    private static boolean isMockLocationEnabled(Context context) {
        Timber.d("EasyProtectorUtil = canMockLocation");
        // A missing setting reads as 0, so it counts as off.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
    }

    /**
     * 判断当前APP是某虚拟框架的子进程
     */
    private static boolean isRunInVirtual() {
        Timber.d("EasyProtectorUtil = isRunInVirtual");
        // Counts ps lines that hold this app's process user as a whole field and whose last field
        // names an existing data directory. More than one such line means another app runs under
        // the same user.
        String processUser = getProcessUserName();
        String result = execShellCommand("ps");
        // With no user name or empty ps output the check can't run and reports false.
        if (processUser != null && result != null && !result.isEmpty()) {
            String[] psLines = result.split("\n");
            int num = 0;
            if (psLines != null && psLines.length > 0) {
                for (int i = 0; i < psLines.length; i++) {
                    // Matching whole whitespace-separated fields keeps u0_a12 from matching
                    // u0_a123.
                    if (Arrays.asList(psLines[i].trim().split("\\s+")).contains(processUser)) {
                        int last = psLines[i].lastIndexOf(" ");
                        // The text after the last space is taken as the package name; a line with
                        // no space is used whole.
                        String name = psLines[i].substring(last <= 0 ? 0 : last + 1, psLines[i].length());
                        File file = new File(String.format("/data/data/%s", name, Locale.CHINA));
                        if (file.exists()) {
                            num++;
                        }
                    }
                }

                // This app's own process accounts for one match, so it takes a second such process
                // to report true.
                if (num > 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 统计与当前包名相同的已安装包数量，多于一个视为多开
     */
    private static boolean checkDuplicatePackages(Context context) {
        Timber.d("isVirtualLoaction = checkPkg");
        if (context == null) {
            return false;
        }
        int num = 0;
        try {
            String currentName = context.getPackageName();
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo packageInfo : packages) {
                // num > 1 needs the current package name to appear twice in the installed list.
                if (currentName.equals(packageInfo.packageName)) {
                    num++;
                }
            }
        } catch (Exception e) {
            // A failure while listing packages counts as no duplicate.
            return false;
        }
        return num > 1;
    }

    private static String getProcessUserName() {
        String result = execShellCommand("cat /proc/self/cgroup");
        String userName = "";
        if (result == null || result.length() == 0) {
            return null;
        }
        // Uses the last uid and /pid markers and skips "uid" plus the character after it; e.g.
        // ".../uid_10123/pid_456" gives "10123".
        int uidIndex = result.lastIndexOf("uid");
        int uidEnd = result.lastIndexOf("/pid");
        if (uidIndex < 0) {
            return null;
        }
        // Without /pid the uid text runs to the end of the output.
        if (uidEnd <= 0) {
            uidEnd = result.length();
        }
        userName = result.substring(uidIndex + 4, uidEnd);
        try {
            userName = userName.replaceAll("\n", "");
            // After newlines are removed the text must be digits only; 10123 becomes u0_a123.
            // Anything else gives null, which makes isRunInVirtual report false.
            if (isNumeric(userName)) {
                // 由 uid 推算进程用户名，形如 u0_aNN
                userName = String.format("u0_a%d", Integer.valueOf(userName) - 10000);
            } else {
                userName = null;
            }
            return userName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isNumeric(String str) {
        // Empty or null text is not numeric, so no user name is derived from it.
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static String execShellCommand(String cmd) {
        Process process = null;
        BufferedOutputStream stdinBuffer = null;
        BufferedInputStream inBuffer = null;
        try {
            // The command is written to sh's stdin, and closing stdin lets the shell exit. Its
            // output is read to the end before waitFor, so a full pipe cannot block the shell.
            // Any failure yields null.
            process = Runtime.getRuntime().exec("sh");
            stdinBuffer = new BufferedOutputStream(process.getOutputStream());
            inBuffer = new BufferedInputStream(process.getInputStream());
            stdinBuffer.write(cmd.getBytes());
            stdinBuffer.write('\n');
            stdinBuffer.flush();
            stdinBuffer.close();
            String output = readStream(inBuffer);
            process.waitFor();
            return output;
        } catch (Exception e) {
            return null;
        } finally {
            // The streams are closed and the process destroyed on every path, success included.
            if (stdinBuffer != null) {
                try {
                    stdinBuffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inBuffer != null) {
                try {
                    inBuffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static String readStream(BufferedInputStream is) {
        if (is == null) return "";
        // Reads 512-byte chunks until the end of the stream; each chunk is decoded with the
        // platform charset, and a read error returns what was read so far.
        byte[] buffer = new byte[512];
        int length = 0;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // 读到流结束为止
            do {
                length = is.read(buffer);
                if (length > 0) {
                    stringBuilder.append(new String(buffer, 0, length));
                }
            } while (length != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * 匹配服务端规则
     */
    private static boolean isInstalledVirtualApp(Context context, String packages) {
        Timber.d("isVirtualLoaction = isInstallVirtual");
        Map<String, String> virtualLocationAppList = null;
        if (packages == null || "".equals(packages) || "null".equalsIgnoreCase(packages)) {//如果服务端没有配置使用默认的
            Timber.d("isVirtualLoaction：读取默认包名");
            virtualLocationAppList = getDefaultVirtualPackages();
        } else {
            Timber.d("isVirtualLoaction：读取服务端配置包名" + packages);
            virtualLocationAppList = new HashMap<>();
            // Server packages are separated by semicolons and stored as both key and value, so a
            // lookup acts as a set test; "a.b;c.d" gives two entries.
            String[] packageArray = packages.split(";");
            for (int i = 0; i < packageArray.length; i++) {
                virtualLocationAppList.put(packageArray[i], packageArray[i]);
            }
        }
        List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
        // Returns true as soon as any installed package name is in the list.
        for (int i = 0; i < installed.size(); i++) {
            PackageInfo packageInfo = installed.get(i);
            if (virtualLocationAppList.get(packageInfo.packageName) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 默认虚拟位置app集合
     */
    private static Map<String, String> getDefaultVirtualPackages() {
        // Keys and values hold the same package name; only the keys are tested.
        Map<String, String> virtualLocationAppList = new HashMap<>();
        virtualLocationAppList.put("com.lerist.fakelocation", "com.lerist.fakelocation");
        virtualLocationAppList.put("top.a1024bytes.mockloc.ca.pro", "top.a1024bytes.mockloc.ca.pro");
        virtualLocationAppList.put("com.qgwapp.shadowside", "com.qgwapp.shadowside");
        virtualLocationAppList.put("net.superal", "net.superal");
        virtualLocationAppList.put("com.deniu.daniu", "com.deniu.daniu");
        virtualLocationAppList.put("com.deniu.multi", "com.deniu.multi");
        virtualLocationAppList.put("com.txy.anywhere", "com.txy.anywhere");
        // xposed 安装包
        virtualLocationAppList.put("de.robv.android.xposed.installer", "de.robv.android.xposed.installer");
        // xposed 测试包
        virtualLocationAppList.put("github.tornaco.xposedmoduletest", "github.tornaco.xposedmoduletest");
        return virtualLocationAppList;
    }
}
