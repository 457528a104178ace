package com.lahm.library;

/**
 * Stand-in for EasyProtector's entry (not served on Maven Central), written from its callers' use:
 * Xposed counts as present when its bridge class can be loaded in this process.
 */
public class EasyProtectorLib {

    public static boolean checkIsXposedExist() {
        ClassLoader[] loaders = {ClassLoader.getSystemClassLoader(), Thread.currentThread().getContextClassLoader()};
        for (ClassLoader loader : loaders) {
            try {
                Class.forName("de.robv.android.xposed.XposedBridge", false, loader);
                return true;
            } catch (ClassNotFoundException | RuntimeException ignored) {
                // not in this loader
            }
        }
        return false;
    }
}
