package cn.com.pelrara.publicinspectegova.mvp.model.api

import cn.com.pelrara.publicinspect.lib.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.model.entity.WeiboUserInfo
import io.reactivex.Observable
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 网页所需的接口：城市配置走当前城市服务器（全局域名）
 */
interface H5Service {

    @GET("config/city")
    fun getCity(@Query("cityCode") cityCode: Int): Observable<CityBean>

    @GET("config/cities")
    fun getCities(): Observable<List<CityBean>>

    @GET("https://api.weibo.com/2/users/show.json" + RetrofitUrlManager.IDENTIFICATION_IGNORE)
    fun getWeiboUserInfo(@Query("access_token") accessToken: String, @Query("uid") uid: String): Observable<WeiboUserInfo>
}
