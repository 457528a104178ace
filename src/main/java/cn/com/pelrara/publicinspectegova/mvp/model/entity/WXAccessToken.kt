package cn.com.pelrara.publicinspectegova.mvp.model.entity

/**
 * 微信授权码换取的access_token，字段名与微信 oauth2/access_token 接口的返回一致，失败时为errmsg
 */
data class WXAccessToken(
    var access_token: String? = null,
    var openid: String? = null,
    var errmsg: String? = null
)
