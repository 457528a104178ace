/*
 * Splits the splash flow into a model that fetches city configuration as Observables and a view
 * that shows the cache, install, update or city-switch outcome the presenter picks.
 */
package cn.com.pelrara.publicinspectegova.mvp.contract

import cn.com.pelrara.publicinspect.lib.bean.CityBean
import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import io.reactivex.Observable
import java.io.File

interface SplashContract {
    interface View : IView {
        fun updateClearCache(clearCache: Boolean)
        fun showApkUpdateDialog(cityBean: CityBean)
        fun showInstallDialog(file: File, cityBean: CityBean)
        fun showGoCityApkDialog(cityBean: CityBean)
        /**
         * The presenter passes its integration flag as isLocalWeb.
         */
        fun enterCityPage(bean: CityBean, isLocalWeb: Boolean)
    }

    interface Model : IModel {
        /** 从城市自身的服务获取城市配置 */
        fun getCityConfig(serverUrl: String, cityCode: Int): Observable<CityBean>

        /** 从zy配置服务获取城市配置，按是否集成版合入城市 */
        fun getZyCityConfig(city: CityBean, integration: Boolean): Observable<CityBean>
    }
}
