/*
 * Keeps the web page view and builds its presenter on demand, giving it the AppComponent's
 * repository manager so it can obtain Retrofit services.
 */
package cn.com.pelrara.publicinspectegova.di.module

import cn.com.pelrara.publicinspectegova.mvp.contract.H5WebViewContract
import cn.com.pelrara.publicinspectegova.mvp.presenter.H5WebViewPresenter
import com.jess.arms.di.component.AppComponent

/**
 * 网页界面的依赖：界面本身与由它创建的Presenter
 */
class H5ViewModule(private val view: H5WebViewContract.H5View) {

    fun provideH5WebViewPresenter(appComponent: AppComponent): H5WebViewPresenter {
        return H5WebViewPresenter(view, appComponent.repositoryManager())
    }
}
