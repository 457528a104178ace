package cn.com.pelrara.publicinspectegova.mvp.model.entity

import java.io.Serializable

/**
 * 微信用户信息，字段名与微信 userinfo 接口的返回一致，sex：1 男，2 女
 */
data class WXUserInfo(
    var openid: String? = null,
    var unionid: String? = null,
    var nickname: String? = null,
    var sex: Int = 0,
    var headimgurl: String? = null
) : Serializable
