package cn.com.pelrara.publicinspectegova.mvp.model.entity

/**
 * 微博用户信息，字段名与微博 users/show 接口的返回一致，gender：m 男，f 女
 */
data class WeiboUserInfo(
    var id: String? = null,
    var screen_name: String? = null,
    var gender: String? = null,
    var avatar_large: String? = null
)
