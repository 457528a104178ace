/*
 * Builds the splash screen's presenter by hand and hands it to the activity. build throws
 * IllegalStateException when either the AppComponent or the SplashModule was not set. inject then
 * gets the model and view from the module, creates SplashPresenter with the application, and
 * passes it to PresenterBinder.
 */
package cn.com.pelrara.publicinspectegova.di.component

import cn.com.pelrara.publicinspect.lib.PresenterBinder
import cn.com.pelrara.publicinspectegova.di.module.SplashModule
import cn.com.pelrara.publicinspectegova.mvp.presenter.SplashPresenter
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.SplashActivity
import com.jess.arms.di.component.AppComponent

/**
 * 手写的启动页组件：由模块创建Presenter，经PresenterBinder交给界面
 */
class DaggerSplashComponent private constructor(private val appComponent: AppComponent, private val module: SplashModule) {

    fun inject(activity: SplashActivity) {
        val model = module.provideSplashModel(appComponent.repositoryManager())
        // Each inject call creates a new model and a new presenter.
        PresenterBinder.bindPresenter(activity, SplashPresenter(model, module.provideSplashView(), appComponent.application()))
    }

    class Builder {
        private var appComponent: AppComponent? = null
        private var splashModule: SplashModule? = null

        fun appComponent(appComponent: AppComponent) = apply { this.appComponent = appComponent }

        fun splashModule(splashModule: SplashModule) = apply { this.splashModule = splashModule }

        fun build() = DaggerSplashComponent(checkNotNull(appComponent) { "appComponent must be set" },
                checkNotNull(splashModule) { "splashModule must be set" })
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
