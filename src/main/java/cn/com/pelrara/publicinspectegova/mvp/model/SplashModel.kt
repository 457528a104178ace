/*
 * Fetches city configuration over Retrofit in two ways. One request goes straight to the city's
 * own server by pointing RetrofitUrlManager's global domain at it. The other goes to the zy
 * configuration service, and its reply is merged into a copy of the caller's CityBean.
 * SplashService is obtained from the repository manager on each call.
 */
package cn.com.pelrara.publicinspectegova.mvp.model

import cn.com.pelrara.publicinspect.lib.bean.CityBean
import cn.com.pelrara.publicinspect.lib.bean.CityConfigZYBean
import cn.com.pelrara.publicinspect.lib.bean.cityConfigIntegrationBean
import cn.com.pelrara.publicinspectegova.mvp.contract.SplashContract
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BaseModel
import io.reactivex.Observable
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

class SplashModel(repositoryManager: IRepositoryManager) : BaseModel(repositoryManager), SplashContract.Model {

    interface SplashService {
        @GET("config/city")
        fun cityConfig(@Query("cityCode") cityCode: Int): Observable<CityBean>

        /**
         * The domain header makes RetrofitUrlManager send this request to the base URL registered
         * under the name zy instead of the global domain.
         */
        @Headers(RetrofitUrlManager.DOMAIN_NAME_HEADER + "zy")
        @GET("config/city?format=zy")
        fun zyConfig(@Query("cityCode") cityCode: Int): Observable<CityConfigZYBean>

        @Headers(RetrofitUrlManager.DOMAIN_NAME_HEADER + "zy")
        @GET("config/city?format=integration")
        fun integrationConfig(@Query("cityCode") cityCode: Int): Observable<cityConfigIntegrationBean>
    }

    private fun service() = mRepositoryManager.obtainRetrofitService(SplashService::class.java)

    /** 请求发往全局域名，即该城市的服务 */
    override fun getCityConfig(serverUrl: String, cityCode: Int): Observable<CityBean> {
        // The global domain is changed before the request is built, so this request goes to
        // serverUrl. So does any later request without a domain header.
        RetrofitUrlManager.getInstance().setGlobalDomain(serverUrl)
        return service().cityConfig(cityCode)
    }

    /**
     * Both branches use copy, so cityCode and every field not named keep the caller's values. Only
     * the integration branch replaces cityName, and it keeps the old name when the reply has none.
     * For example, a city named A with a null cityName in the reply stays A.
     */
    override fun getZyCityConfig(city: CityBean, integration: Boolean): Observable<CityBean> = if (integration) {
        service().integrationConfig(city.cityCode).map {
            city.copy(cityName = it.cityName ?: city.cityName, seniorCode = it.seniorCode, level = it.level,
                    serverUrl = it.serverUrl, loadingPic = it.loadingPic, seniorName = it.seniorName,
                    firstLetter = it.firstLetter, apkVersion = it.apkVersion, apkPath = it.apkPath, isForce = it.isForce,
                    packageName = it.packageName, apkUpdateInfo = it.apkUpdateInfo,
                    virtualLocatePkg = it.virtualLocatePkg, doTest = it.doTest, resultTip = it.resultTip)
        }
    } else {
        service().zyConfig(city.cityCode).map {
            city.copy(isVue = it.isVue, fileVersion = it.fileVersion, isZY = it.isZY, apkVersion = it.apkVersion,
                    apkPath = it.apkPath, isForce = it.isForce, packageName = it.packageName, loadingPic = it.loadingPic,
                    apkUpdateInfo = it.apkUpdateInfo, serverUrl = it.serverUrl, doTest = it.doTest, resultTip = it.resultTip)
        }
    }
}
