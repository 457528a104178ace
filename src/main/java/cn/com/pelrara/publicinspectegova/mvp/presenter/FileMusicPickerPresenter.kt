/*
 * Finds audio files anywhere under external storage on an IO thread and delivers them to the
 * picker on the main thread, wrapped in showLoading and hideLoading. It can also open the app's
 * system settings page through the application context.
 */
package cn.com.pelrara.publicinspectegova.mvp.presenter

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import cn.com.pelrara.publicinspectegova.mvp.contract.FileMusicPickerContract
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.mvp.IModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class FileMusicPickerPresenter(view: FileMusicPickerContract.View, private val application: Application)
    : BasePresenter<IModel, FileMusicPickerContract.View>(view) {

    override fun useEventBus() = false

    /**
     * 在外部存储中查找声音文件（按名称排序），没有时显示提示
     */
    fun loadSoundFiles() {
        mRootView.showLoading()
        addDispose(Observable.fromCallable { findSoundFiles(Environment.getExternalStorageDirectory()) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ files ->
                    mRootView.hideLoading()
                    // An empty result and a failed search both end in the indicator; only the
                    // failure adds a message.
                    if (files.isEmpty()) mRootView.showFileIndicator() else mRootView.showSoundFiles(files)
                }, { e ->
                    mRootView.hideLoading()
                    mRootView.showFileIndicator()
                    mRootView.showMessage("读取声音文件失败：" + e.message)
                }))
    }

    /**
     * 打开本应用的设置页面，以便授予存储权限
     */
    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", application.packageName, null))
        // Starting an activity from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Walks the tree recursively. The extension is lowercased, so Song.MP3 matches mp3. Sorting
     * uses only the lowercased file name, so equal names from different folders sit together.
     */
    private fun findSoundFiles(dir: File): List<File> =
            dir.walk()
                    .filter { it.isFile && it.extension.lowercase() in SOUND_TYPES }
                    .sortedBy { it.name.lowercase() }
                    .toList()

    companion object {
        private val SOUND_TYPES = setOf("mp3", "wav", "amr", "aac", "m4a", "ogg", "flac", "wma", "mid")
    }
}
