/*
 * Hand-written injector for the web page screen. The builder takes an AppComponent and an
 * H5ViewModule. inject has the module build an H5WebViewPresenter from the AppComponent and binds
 * it through PresenterBinder.
 */
package cn.com.pelrara.publicinspectegova.di.component

import cn.com.pelrara.publicinspect.lib.PresenterBinder
import cn.com.pelrara.publicinspect.lib.PresenterHolder
import cn.com.pelrara.publicinspectegova.di.module.H5ViewModule
import cn.com.pelrara.publicinspectegova.mvp.presenter.H5WebViewPresenter
import com.jess.arms.di.component.AppComponent

/**
 * 网页界面的组件（手写）：由模块创建Presenter并交给界面
 */
class H5ComponentBuilder private constructor(private val appComponent: AppComponent, private val module: H5ViewModule) {

    /**
     * Accepts any PresenterHolder of this presenter type rather than one activity class, and makes
     * a new presenter on every call.
     */
    fun inject(view: PresenterHolder<H5WebViewPresenter>) {
        PresenterBinder.bindPresenter(view, module.provideH5WebViewPresenter(appComponent))
    }

    class Builder {
        private var appComponent: AppComponent? = null
        private var h5ViewModule: H5ViewModule? = null

        fun appComponent(appComponent: AppComponent) = apply { this.appComponent = appComponent }

        fun h5ViewModule(h5ViewModule: H5ViewModule) = apply { this.h5ViewModule = h5ViewModule }

        /**
         * This builder uses requireNotNull, so a missing dependency throws
         * IllegalArgumentException rather than the IllegalStateException of checkNotNull.
         */
        fun build() = H5ComponentBuilder(requireNotNull(appComponent) { "appComponent must be set" },
                requireNotNull(h5ViewModule) { "h5ViewModule must be set" })
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
