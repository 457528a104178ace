/*
 * Drives the splash screen. It reads first-run flags and the last city from preferences and loads
 * the bundled city list. It then fetches a city's configuration from the city's own server or the
 * zy service. enterCity leads through enter to onCityConfig, which weighs the fetched
 * configuration against the saved city and the installed app and picks one outcome for the view.
 */
package cn.com.pelrara.publicinspectegova.mvp.presenter

import android.content.Context
import cn.com.pelrara.publicinspect.lib.bean.CityBean
import cn.com.pelrara.publicinspect.lib.config.AppSysConfig
import cn.com.pelrara.publicinspect.lib.util.AppPackageChecker
import cn.com.pelrara.publicinspect.lib.util.PreferenceStore
import cn.com.pelrara.publicinspect.lib.util.StoragePaths
import cn.com.pelrara.publicinspectegova.app.utils.isNewerVersion
import cn.com.pelrara.publicinspectegova.mvp.contract.SplashContract
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityConfigBean
import com.google.gson.Gson
import com.jess.arms.mvp.BasePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class SplashPresenter(model: SplashContract.Model, rootView: SplashContract.View, private val context: Context) :
        BasePresenter<SplashContract.Model, SplashContract.View>(model, rootView) {

    private val prefs = PreferenceStore.preferenceHelper

    /**
     * Both flags default to true, so a fresh install shows them.
     */
    fun isPrivacyNeeded(): Boolean = prefs.get(context, "IS_SHOW_PRIVACY_AGREEMENT", true)

    fun shouldShowGuidePage(): Boolean = prefs.get(context, "IS_FIRST_ENTER_APP", true)

    /** 上次进入的城市，读出即作为当前城市，欢迎图从其服务加载 */
    val cachedCity: CityBean?
        get() = savedCity()?.also { AppSysConfig.setCurrentCity(it) }

    /**
     * Parses the saved JSON on every call and returns null when nothing is saved. Each read of
     * cachedCity comes through here and also makes the result AppSysConfig's current city.
     */
    private fun savedCity() = prefs.get<String?>(context, "CURRENT_CITY_BEAN", null)?.let { Gson().fromJson(it, CityBean::class.java) }

    /** 打包集成的城市列表，也是可切换的城市 */
    val cityConfigs: MutableList<CityConfigBean>? by lazy { CityConfigBean.load(context) }

    fun onPermissionGranted() {
        File(StoragePaths.getRootDir()).mkdirs()
    }

    /** 从城市自身的服务获取配置后进入城市 */
    fun enterCity(city: CityBean) {
        // Server URL order is the city's own, then the bundled entry with the same cityCode, then
        // an empty string.
        val url = city.serverUrl ?: cityConfigs?.firstOrNull { it.cityCode == city.cityCode }?.serverUrl ?: ""
        enter(city, mModel.getCityConfig(url, city.cityCode), false)
    }

    /** 从zy配置服务获取配置后进入城市 */
    fun enterCity(city: CityBean, selfServerUrl: String, integration: Boolean) {
        // An empty selfServerUrl uses the city's own server, and integration is not used.
        if (selfServerUrl.isEmpty()) enterCity(city) else enter(city, mModel.getZyCityConfig(city, integration), integration)
    }

    private fun enter(city: CityBean, config: Observable<CityBean>, integration: Boolean) {
        addDispose(config.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // The fetched configuration takes the enterTimes of the city passed in, since the
            // update prompt counts on it.
            it.enterTimes = city.enterTimes
            onCityConfig(it, integration)
        }, {
            // On failure the user is told and the original city is entered anyway.
            mRootView.showMessage("获取" + city.cityName + "城市配置失败")
            mRootView.enterCityPage(city, integration)
        }))
    }

    /** 已安装的专属客户端、已下载的新版本、新版本、直接进入，四者取一；非强制的更新每进入enterTimesForUpdate次提示一次 */
    private fun onCityConfig(city: CityBean, integration: Boolean) {
        // True when fileVersion differs from the saved city's, including when no city is saved and
        // fileVersion is non-null.
        mRootView.updateClearCache(city.fileVersion != savedCity()?.fileVersion)
        val apk = File(StoragePaths.getRootDir(), city.apkPath?.replace(".zip", ".apk", true) ?: "")
        when {
            // An installed, different package for this city wins over any update.
            !city.packageName.isNullOrEmpty() && city.packageName != context.packageName &&
                    AppPackageChecker.isAppInstalled(context, city.packageName) -> mRootView.showGoCityApkDialog(city)
            // Entry goes ahead directly when no newer version or path exists. A non-forced update
            // prompts only when enterTimes is a multiple of enterTimesForUpdate, floored at 1 so
            // zero cannot divide. Every 3 prompts at 3 and 6 but enters at 4, while a forced
            // update prompts every time.
            !isNewer(city.apkVersion) || city.apkPath.isNullOrEmpty() || !city.isForce && city.enterTimes % maxOf(1, AppSysConfig.enterTimesForUpdate) != 0 ->
                mRootView.enterCityPage(city, integration)
            // An apk already under the root directory is offered for install instead of being
            // downloaded again.
            apk.isFile -> mRootView.showInstallDialog(apk, city)
            else -> mRootView.showApkUpdateDialog(city)
        }
    }

    /** 城市配置的版本号是否比本应用新 */
    private fun isNewer(version: String?) =
            isNewerVersion(version, context.packageManager.getPackageInfo(context.packageName, 0).versionName)
}
