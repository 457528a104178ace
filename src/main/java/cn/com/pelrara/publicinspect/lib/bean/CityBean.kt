/*
 * Holds one city's settings, read by Gson from short JSON keys; the flags marked with
 * BooleanTypeAdapter are converted by that adapter rather than by Gson's default boolean handling.
 * AppSysConfig.setCity copies a subset of these fields into the global config, and
 * AppSysConfig.getCity builds a bean back from that subset. The class implements Serializable.
 * firstLetter and enterTimes have no @SerializedName, so Gson matches them by their field names.
 */
package cn.com.pelrara.publicinspect.lib.bean

import android.support.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import cn.com.pelrara.publicinspect.lib.util.BooleanTypeAdapter
import java.io.Serializable

@Keep
data class CityBean(
    @SerializedName("cn")
    var cityName: String? = null,
    @SerializedName("cc")
    var cityCode: Int = 0,
    @SerializedName("izy")
    @JsonAdapter(BooleanTypeAdapter::class)
    var isZY: Boolean = true,
    @SerializedName("iv")
    @JsonAdapter(BooleanTypeAdapter::class)
    var isVue: Boolean = false,
    @SerializedName("it")
    @JsonAdapter(BooleanTypeAdapter::class)
    var isDebug: Boolean = false,
    @SerializedName("cs")
    var serverUrl: String? = null,
    var firstLetter: String? = null,
    @SerializedName("sc")
    var seniorCode: Int = 0,
    @SerializedName("fv")
    var fileVersion: Int = 0,
    @SerializedName("av")
    var apkVersion: String? = null,
    @SerializedName("ap")
    var apkPath: String? = null,
    @SerializedName("isf")
    @JsonAdapter(BooleanTypeAdapter::class)
    var isForce: Boolean = false,
    @SerializedName("pn")
    var packageName: String? = null,
    @SerializedName("lp")
    var loadingPic: String? = null,
    @SerializedName("gd")
    var level: Int = 0,
    @SerializedName("ln")
    var seniorName: String? = null,
    @SerializedName("ir")
    var apkUpdateInfo: String? = null,

    @SerializedName("vlp")
    var virtualLocatePkg: String? = null,
    @SerializedName("dotest")
    @JsonAdapter(BooleanTypeAdapter::class)
    var doTest: Boolean = false,

    @SerializedName("rsttip")
    var resultTip: String? = null,

    var enterTimes: Int = 0

) : Serializable
