/*
 * Maps a request URL to a local file. It serves that file only if it is a regular file whose
 * canonical path lies under the app's storage root, files folder or cache folder.
 */
package cn.com.pelrara.publicinspectegova.app

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import cn.com.pelrara.publicinspect.lib.util.StoragePaths
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import java.io.File
import java.io.FileInputStream

/**
 * 页面请求本地已有的文件时直接从本地读取：file:// 地址须在应用的目录内；
 * http(s) 地址按路径对应下载目录中已下载的文件。其余请求返回 null，交给网络加载。
 */
class WebResourceInterceptor {

    fun intercept(context: Context, url: String): WebResourceResponse? {
        val uri = Uri.parse(url)
        val path = uri.path ?: return null
        val file = when (uri.scheme) {
            "file" -> File(path)
            "http", "https" -> File(StoragePaths.downloadDir(), path)
            else -> return null
        }
        val roots = listOf(StoragePaths.getRootDir(), context.filesDir.path, context.cacheDir.path)
        val target = file.canonicalPath
        // Canonical paths resolve .. and links before the prefix test. The added separator stops a
        // sibling folder with a longer name from matching.
        if (!file.isFile || roots.none { target.startsWith(File(it).canonicalPath + File.separator) }) {
            return null
        }
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
        // Unknown extensions are served as application/octet-stream. The opened stream is handed
        // to the response and is not closed here.
        return WebResourceResponse(mimeType ?: "application/octet-stream", null, FileInputStream(file))
    }
}
