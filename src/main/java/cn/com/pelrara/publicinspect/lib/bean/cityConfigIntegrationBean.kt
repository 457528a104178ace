package cn.com.pelrara.publicinspect.lib.bean

import android.support.annotation.Keep
import cn.com.pelrara.publicinspect.lib.util.BooleanTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 城市配置实体类
 */
@Keep
data class cityConfigIntegrationBean(
        @SerializedName("cityCode")
        var cityCode: Int = 0, //城市代码
        @SerializedName("cityName")
        var cityName: String? = null, //城市名称
        @SerializedName("seniorCode")
        var seniorCode: Int = 0, //上级代码
        @SerializedName("areaGrade")
        var level: Int = 0, //区域级次
        @SerializedName("hotCityFlag")
        @JsonAdapter(BooleanTypeAdapter::class)
        var isHotCity: Boolean = false, //是否热点城市
        @SerializedName("cityServer")
        var serverUrl: String? = null, //WebService地址
        @SerializedName("lp")
        var loadingPic: String? = null, //轮播图图片地址集合

        @SerializedName("seniorName")
        var seniorName: String? = null, //上级行政区名称
        var firstLetter: String? = null, //区域名首字母
        @SerializedName("av")
        var apkVersion: String? = null, //Apk的版本代码
        @SerializedName("ap")
        var apkPath: String? = null, //Apk的下载路径
        @SerializedName("isf")
        @JsonAdapter(BooleanTypeAdapter::class)
        var isForce: Boolean = false, //是否是强制更新
        @SerializedName("pn")
        var packageName: String? = null, //包名
        @SerializedName("ir")
        var apkUpdateInfo: String? = null, //版本信息描述字符串
        @SerializedName("vlp")
        var virtualLocatePkg: String? = null, //应用包，当前所使用的虚拟定位应用
        @SerializedName("dotest")
        @JsonAdapter(BooleanTypeAdapter::class)
        var doTest: Boolean = false, //当前版本是否进行测试
        @SerializedName("rsttip")
        var resultTip: String? = null, //测试版信息

        var enterTimes: Int = 0 //进入次数
) : Serializable
