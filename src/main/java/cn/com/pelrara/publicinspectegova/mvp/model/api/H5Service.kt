/*
 * Retrofit interface for the web page presenter. City lookups use relative paths resolved against
 * the current global domain. The Weibo and WeChat calls use absolute URLs carrying
 * RetrofitUrlManager's IDENTIFICATION_IGNORE marker, so their host is not rewritten.
 */
package cn.com.pelrara.publicinspectegova.mvp.model.api

import cn.com.pelrara.publicinspect.lib.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.model.entity.WXAccessToken
import cn.com.pelrara.publicinspectegova.mvp.model.entity.WXUserInfo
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

    /**
     * Returns every city the server lists; the presenter searches it by package name for a
     * download path.
     */
    @GET("config/cities")
    fun getCities(): Observable<List<CityBean>>

    @GET("https://api.weibo.com/2/users/show.json" + RetrofitUrlManager.IDENTIFICATION_IGNORE)
    fun getWeiboUserInfo(@Query("access_token") accessToken: String, @Query("uid") uid: String): Observable<WeiboUserInfo>

    /** 微信授权登录：以授权码换取access_token，再取用户信息 */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token?grant_type=authorization_code" + RetrofitUrlManager.IDENTIFICATION_IGNORE)
    fun getWXAccessToken(@Query("appid") appId: String, @Query("secret") secret: String, @Query("code") code: String): Observable<WXAccessToken>

    /**
     * Expects the access_token and openid fields of a WXAccessToken.
     */
    @GET("https://api.weixin.qq.com/sns/userinfo" + RetrofitUrlManager.IDENTIFICATION_IGNORE)
    fun getWXUserInfo(@Query("access_token") accessToken: String, @Query("openid") openId: String): Observable<WXUserInfo>
}
