/*
 * Injector for the self-test screen. The builder gathers an AppComponent and a SelfTestingModule,
 * and build checks both. inject binds the module's new SelfTestingPresenter to the activity
 * through PresenterBinder. The component keeps only the module.
 */
package cn.com.pelrara.publicinspectegova.di.component

import cn.com.pelrara.publicinspect.lib.PresenterBinder
import cn.com.pelrara.publicinspectegova.di.module.SelfTestingModule
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.SelfTestingActivity
import com.jess.arms.di.component.AppComponent

/**
 * 手写的组件：由模块创建Presenter，经PresenterBinder交给页面
 */
class SelfTestingComponent private constructor(private val module: SelfTestingModule) {

    fun inject(activity: SelfTestingActivity) {
        PresenterBinder.bindPresenter(activity, module.provideSelfTestingPresenter())
    }

    class Builder {
        private var appComponent: AppComponent? = null
        private var module: SelfTestingModule? = null

        fun appComponent(appComponent: AppComponent) = apply { this.appComponent = appComponent }

        fun selfTestingModule(module: SelfTestingModule) = apply { this.module = module }

        /**
         * A missing value of either kind makes checkNotNull throw IllegalStateException before any
         * component is created.
         */
        fun build(): SelfTestingComponent {
            checkNotNull(appComponent) { "AppComponent must be set" }
            return SelfTestingComponent(checkNotNull(module) { "SelfTestingModule must be set" })
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
