/*
 * Process-wide singleton for the active city's server settings, along with user, credential and
 * device-check state. setCity copies chosen CityBean fields in and points RetrofitUrlManager's
 * global domain at the city's server. getCity builds a fresh CityBean from those same fields, so
 * any other bean fields revert to their defaults on a round trip. The URL helpers all derive from
 * serverUrl, so they only yield real addresses after setCity has run.
 */
package cn.com.pelrara.publicinspect.lib.config

import cn.com.pelrara.publicinspect.lib.bean.CityBean
import cn.com.pelrara.publicinspect.lib.bean.UserInfo
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

object AppSysConfig {

    @JvmField
    val instance = this

    val smtUrl = "http://smt.example/MobileInspectServer/"
    // 内网环境
    val intranetUrl = "http://192.168.0.141/InspectPublic/"
    // 内网环境（静态服务器地址）
    val mediaUrl = "http://192.168.0.141/MediaRoot/"

    // 当前地区服务器地址
    var serverUrl: String? = null
        private set

    // 默认true
    var zy: Boolean = true
        private set

    private var vue: Boolean = true

    private var sizeLimit = 1280

    var cityName: String? = null
        private set

    private var cityCode: Int = 0

    private var seniorCode: Int = 0

    // H5页面地址
    private var indexPath = "/view/mobileapp/publicinspect/index.html"

    var typeCode = 11
        private set

    var enabled = false
        private set

    var level = 3

    var appKey: String? = null

    var appSecret: String? = null

    var token: String? = null

    var tenant: String? = null

    var active = true

    var online = false

    var ready = false

    var doTest = true
        private set

    var tipShown = false

    @JvmField
    var userInfo: UserInfo? = null

    var resultTip: String? = null
        private set

    var virtualLocatePkg: String? = null
        private set

    /**
     * The getter falls back to userInfo's username whenever no value has been set, so assigning
     * null brings the fallback back.
     */
    var username: String? = null
        get() = field ?: userInfo?.username

    /**
     * The getter falls back to userInfo's userId in the same way.
     */
    var userId: Int? = null
        get() = field ?: userInfo?.userId

    var userToken: String? = null

    var password: String? = null

    // 是否由用户选择过城市，未选择时进入集成的默认城市
    var hasChooseCity = true

    var enterTimesForUpdate = 3

    // 虚拟环境检测结果与开关
    var isVirtualDevice = false

    var isVirtualLocation = false

    var needChecking = true

    var virtualDeviceMessage: String? = null

    var isPlugin = false

    // 可切换的城市列表
    var citys = ArrayList<CityBean>()

    /**
     * True only with two or more cities; an empty list counts as not multi-city.
     */
    val isMultiCity get() = citys.size > 1

    fun getIndexPath() = indexPath

    fun getBaseUrl() = (serverUrl ?: "").trimEnd('/') + "/"

    /**
     * Prefers a domain registered under "zy" in RetrofitUrlManager and otherwise falls back to
     * getBaseUrl.
     */
    fun getZyBaseUrl() = RetrofitUrlManager.getInstance().fetchDomain("zy")?.toString() ?: getBaseUrl()

    // 集成在apk中的本地页面
    fun getLocalBaseUrl() = "file:///android_asset/"

    /**
     * Removes every trailing slash and gives an empty string before any city is set.
     */
    fun getAppServerUrl() = (serverUrl ?: "").trimEnd('/')

    fun getCurrentDomainName() = if (zy) getZyBaseUrl() else getBaseUrl()

    fun pelraraServerUrl() = getZyBaseUrl()

    fun cityServerUrl() = serverUrl

    fun isCityLoaded() = serverUrl != null

    fun isCityChangeable() = hasChooseCity

    fun getCurrentCityName() = cityName

    fun getCurrentCity() = getCity()

    fun setCurrentCity(city: CityBean) = setCity(city)

    /**
     * Fields not assigned here, such as sizeLimit and typeCode, keep their current values.
     */
    fun setCity(city: CityBean) {
        this.cityName = city.cityName
        this.cityCode = city.cityCode
        this.serverUrl = city.serverUrl
        this.seniorCode = city.seniorCode
        this.zy = city.isZY
        this.vue = city.isVue
        this.virtualLocatePkg = city.virtualLocatePkg
        this.doTest = city.doTest
        this.resultTip = city.resultTip
        // Runs after serverUrl is assigned, so Retrofit's global domain points at the new city's
        // server.
        RetrofitUrlManager.getInstance().setGlobalDomain(serverUrl)
    }

    /**
     * Returns a new bean on each call, so changing it has no effect until it is passed back to
     * setCity.
     */
    fun getCity(): CityBean {
        return CityBean().apply {
            cityName = AppSysConfig.cityName
            cityCode = AppSysConfig.cityCode
            serverUrl = AppSysConfig.serverUrl
            seniorCode = AppSysConfig.seniorCode
            isZY = AppSysConfig.zy
            isVue = AppSysConfig.vue
            virtualLocatePkg = AppSysConfig.virtualLocatePkg
            doTest = AppSysConfig.doTest
            resultTip = AppSysConfig.resultTip
        }
    }

}
