/*
 * Answers whether every given permission is granted, stopping at the first one that is not. With
 * no permissions passed, the answer is true.
 */
package cn.com.pelrara.publicinspect.lib.util;

import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * 权限检查
 */
public class PermissionChecker {

    /**
     * 所有权限都已授予时返回true
     */
    public static boolean isGranted(RxPermissions rxPermissions, String... permissions) {
        for (String permission : permissions) {
            if (!rxPermissions.isGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(RxPermissions rxPermissions, String... permissions) {
        // Gives the same answer as isGranted under another name.
        return isGranted(rxPermissions, permissions);
    }
}
