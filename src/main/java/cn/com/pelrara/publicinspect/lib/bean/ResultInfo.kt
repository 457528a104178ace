package cn.com.pelrara.publicinspect.lib.bean

import android.support.annotation.Keep
import java.io.Serializable

/**
 * 城市服务器的处理结果
 */
@Keep
data class ResultInfo(
        var success: Boolean = false, //是否成功
        var message: String? = null //提示信息
) : Serializable
