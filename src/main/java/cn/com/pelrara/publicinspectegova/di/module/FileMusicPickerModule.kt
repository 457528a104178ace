/*
 * Holds the picker view and creates its presenter; the application passed in lets the presenter
 * open the system settings screen.
 */
package cn.com.pelrara.publicinspectegova.di.module

import android.app.Application
import cn.com.pelrara.publicinspectegova.mvp.contract.FileMusicPickerContract
import cn.com.pelrara.publicinspectegova.mvp.presenter.FileMusicPickerPresenter

class FileMusicPickerModule(private val view: FileMusicPickerContract.View) {

    fun provideFileMusicPickerPresenter(application: Application) = FileMusicPickerPresenter(view, application)
}
