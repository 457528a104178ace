/*
 * Wires the sound file picker screen by hand. The builder collects an AppComponent and a
 * FileMusicPickerModule. inject then asks the module for a presenter built with the application
 * and gives it to the activity through PresenterBinder.
 */
package cn.com.pelrara.publicinspectegova.di.component

import cn.com.pelrara.publicinspect.lib.PresenterBinder
import cn.com.pelrara.publicinspectegova.di.module.FileMusicPickerModule
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.FileMusicPickerActivity
import com.jess.arms.di.component.AppComponent

/**
 * 手写的组件：由模块创建Presenter，经PresenterBinder交给页面
 */
class FileMusicPickerComponent private constructor(private val appComponent: AppComponent,
                                                   private val module: FileMusicPickerModule) {

    /**
     * Each call creates a new presenter from the module rather than reusing one.
     */
    fun inject(activity: FileMusicPickerActivity) {
        PresenterBinder.bindPresenter(activity, module.provideFileMusicPickerPresenter(appComponent.application()))
    }

    class Builder {
        private var appComponent: AppComponent? = null
        private var module: FileMusicPickerModule? = null

        fun appComponent(appComponent: AppComponent) = apply { this.appComponent = appComponent }

        fun fileMusicPickerModule(module: FileMusicPickerModule) = apply { this.module = module }

        /**
         * Both setters must run first; a missing one makes checkNotNull throw
         * IllegalStateException with the given message.
         */
        fun build() = FileMusicPickerComponent(checkNotNull(appComponent) { "AppComponent must be set" },
                checkNotNull(module) { "FileMusicPickerModule must be set" })
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
