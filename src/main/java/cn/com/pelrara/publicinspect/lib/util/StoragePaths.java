/*
 * Builds the app's folder paths on external storage from rootDir, a public field computed once
 * when the class loads.
 */
package cn.com.pelrara.publicinspect.lib.util;

import android.os.Environment;

import java.io.File;

/**
 * 应用在外部存储上的目录
 */
public class StoragePaths {

    public static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "PublicInspect";

    public static String getRootDir() {
        return rootDir;
    }

    /**
     * 视频压缩目录
     */
    public static String compressDir() {
        // Built from rootDir on every call, so changing rootDir moves this folder too. The folder
        // is not created here.
        return rootDir + File.separator + "compress";
    }

    /**
     * 文件下载目录
     */
    public static String downloadDir() {
        return rootDir + File.separator + "download";
    }

    /**
     * 系统下载管理器使用的公共目录类型
     */
    public static String publicDownloadDir() {
        // Returns the standard Downloads type name, not a full path.
        return Environment.DIRECTORY_DOWNLOADS;
    }
}
