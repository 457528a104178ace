package cn.com.pelrara.publicinspect.lib.bean

import android.support.annotation.Keep
import cn.com.pelrara.publicinspect.lib.util.BooleanTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Maintain configuration params of general city
 *
 * @Element isVue          是否使用Vue                          1:Yes，0:No
 * @Element fileVersion    Vue文件版本，不变则不更新Vue的HTML端        如121
 * @Element isZY           是否智佑                          1:Yes，0:No
 * @Element apkVersion     如果是智佑，则为此版本号，用于检查更新          如，2.0.3
 * @Element apkPath        如果是智佑，则为此整包地址，用于检查更新        如，XXXX.apk
 * @Element isForce        如果是智佑，是否强制此次升级              1:Yes，0:No
 * @Element packageName    如果是智佑，为应用包名                 如，cn.com.pelrara.publicinspect
 * @Element loadingPic     广告页
 * @Element apkUpdateInfo  智佑更新内容
 * @Element serverUrl      城市后台URL
 * @Element doTest         是否测试中，显示恢复默认的工具条
 * @Element resultTip      连接异常时的提示语
 * @Element enterTimes     用于记录用户进入城市的次数
 */
@Keep
data class CityConfigZYBean(
	@SerializedName("vueFlag") @JsonAdapter(BooleanTypeAdapter::class) var isVue: Boolean = false,
	@SerializedName("funcVer") var fileVersion: Int = 0,
	@SerializedName("zyFlag") @JsonAdapter(BooleanTypeAdapter::class) var isZY: Boolean = true,
	@SerializedName("versionName") var apkVersion: String? = null,
	@SerializedName("itemPath") var apkPath: String? = null,
	@SerializedName("forceFlag") @JsonAdapter(BooleanTypeAdapter::class) var isForce: Boolean = false,
	@SerializedName("pn") var packageName: String? = null,
	@SerializedName("lp") var loadingPic: String? = null,
	@SerializedName("lastUpdateDesc") var apkUpdateInfo: String? = null,
	@SerializedName("cityServer") var serverUrl: String? = null,
	@SerializedName("dotest") @JsonAdapter(BooleanTypeAdapter::class) var doTest: Boolean = false,
	@SerializedName("rsttip") var resultTip: String? = null,
	var enterTimes: Int = 0) : Serializable
