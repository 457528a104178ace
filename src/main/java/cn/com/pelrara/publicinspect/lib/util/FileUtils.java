/*
 * Static file helpers that report success as a boolean and log failures instead of throwing. copy
 * and unzip both move bytes through pipe, a loop over an 8 KB buffer. delete recurses through
 * directories, and getPath turns file and content URIs into a filesystem path.
 */
package cn.com.pelrara.publicinspect.lib.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件读写、复制、解压与路径解析
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    public static boolean writeBytes(byte[] data, String path) {
        // Null data returns false before the file is opened, so an existing file is left
        // untouched.
        if (data == null) {
            return false;
        }
        // Opening the stream creates the file, or empties an existing one, before anything is
        // written.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "写入失败：" + path, e);
            return false;
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles gives null for a plain file or an unreadable directory, so recursion only
        // covers children that could be listed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Only the top file's result is returned. A child that cannot be deleted leaves the
        // directory non-empty, so the directory delete fails and that failure shows up here.
        return file.delete();
    }

    /**
     * 复制文件；目标是目录时复制到该目录下的同名文件
     */
    public static boolean copy(String src, String dest) {
        File from = new File(src);
        File to = new File(dest);
        if (to.isDirectory()) {
            // Example: copying /a/b.txt to the existing directory /c writes /c/b.txt.
            to = new File(to, from.getName());
        }
        // Opening the output would empty a file being copied onto itself. That case is skipped,
        // and only whether the source exists is reported.
        if (to.getAbsoluteFile().equals(from.getAbsoluteFile())) {
            return from.exists();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            pipe(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "复制失败：" + src, e);
            return false;
        }
    }

    /**
     * 解压到目标目录，拒绝指向目录之外的条目
     */
    public static boolean unzip(String zipPath, String destDir) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            // The separator is part of the prefix, so a sibling folder named dest2 cannot pass as
            // being inside dest. An entry named ../x.txt resolves outside the root and aborts the
            // whole unzip with false.
            String root = new File(destDir).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("非法的压缩条目：" + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created because an archive may list a file before its
                // directory entry, or without one.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // pipe reads the zip stream until the current entry ends. The inner try closes
                    // only this entry's output file, not the archive.
                    pipe(zip, os);
                }
            }
            return true;
        } catch (IOException e) {
            // Files written before the failure stay on disk. Returning false does not remove them.
            Log.e(TAG, "解压失败：" + zipPath, e);
            return false;
        }
    }

    /**
     * file与content地址对应的本地路径，无法解析时返回null
     */
    public static String getPath(Context context, Uri uri, String selection) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // Queries the provider for the DATA column using the caller's selection. A null cursor
            // or an empty result falls through to null. A RuntimeException, such as a missing
            // column, is logged and also ends in null.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "路径解析失败：" + uri, e);
            }
        }
        return null;
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
