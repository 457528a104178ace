/*
 * Builds a view intent for the apk file, typed as a package archive, and starts the system
 * installer from the given context.
 */
package cn.com.pelrara.util.videorecoder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 调起系统安装程序安装apk
 */
public class ApkInstaller {

    /**
     * @param authority 7.0及以上通过该FileProvider共享文件
     */
    public static void install(Context context, File file, String authority) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets the start work when the context is not an activity, such as the Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, authority, file);
            // Without this read grant the installer cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
