/*
 * Describes one city bundled with the app and converts it to the shared CityBean. load parses the
 * bundled list and, as a side effect, stores the converted cities in AppSysConfig.citys.
 */
package cn.com.pelrara.publicinspectegova.mvp.model.bean

import android.content.Context
import android.support.annotation.Keep
import cn.com.pelrara.publicinspect.lib.bean.CityBean
import cn.com.pelrara.publicinspect.lib.config.AppSysConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/**
 * 打包时集成的城市配置（assets/city_config.json）
 */
@Keep
data class CityConfigBean(
        var cityKey: String? = null, //城市标识，如haidong
        var cityCode: Int? = null, //城市代码
        var cityName: String? = null, //城市名称
        var serverUrl: String? = null //城市后台URL
) : Serializable {
    /**
     * A missing cityCode becomes 0.
     */
    fun toCityBean() = CityBean(cityName = cityName, cityCode = cityCode ?: 0, serverUrl = serverUrl)

    companion object {
        /** 读取集成的城市列表，并作为可切换的城市 */
        fun load(context: Context): MutableList<CityConfigBean> {
            val type = object : TypeToken<MutableList<CityConfigBean>>() {}.type
            // use closes the reader even when parsing fails; a missing asset makes open throw
            // IOException.
            val list: MutableList<CityConfigBean> = context.assets.open("city_config.json").reader().use { Gson().fromJson(it, type) }
            AppSysConfig.citys = ArrayList(list.map { it.toCityBean() })
            return list
        }
    }
}
