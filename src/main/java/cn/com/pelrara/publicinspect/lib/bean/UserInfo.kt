package cn.com.pelrara.publicinspect.lib.bean

import android.support.annotation.Keep
import java.io.Serializable

/**
 * 页面登录后保存的用户信息
 */
@Keep
data class UserInfo(
        var userId: Int? = null, //用户ID
        var username: String? = null //用户名
) : Serializable
