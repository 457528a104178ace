/*
 * Declares what the sound file picker presenter calls back on its screen.
 */
package cn.com.pelrara.publicinspectegova.mvp.contract

import com.jess.arms.mvp.IView
import java.io.File

interface FileMusicPickerContract {

    interface View : IView {
        // 没有找到声音文件时显示提示
        fun showFileIndicator()

        fun showSoundFiles(data: List<File>)
    }
}
