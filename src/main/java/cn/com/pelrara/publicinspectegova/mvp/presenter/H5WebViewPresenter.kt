/*
 * Backs the web page screen with device features: a Baidu location client, QQ login through a
 * Tencent instance, WeChat login and mini programs, Weibo and city lookups through H5Service, and
 * camera or video capture. initialize must run first, or startLocation reports failure and qqLogin
 * does nothing. ask handles permissions and request runs network calls on an IO thread. Both
 * deliver results on the main thread, and only while a view is attached.
 */
package cn.com.pelrara.publicinspectegova.mvp.presenter

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import cn.com.pelrara.publicinspect.lib.PublicApp
import cn.com.pelrara.publicinspect.lib.bean.CityBean
import cn.com.pelrara.publicinspect.lib.config.AppSysConfig
import cn.com.pelrara.publicinspect.lib.util.AppPackageChecker
import cn.com.pelrara.publicinspect.lib.util.StoragePaths
import cn.com.pelrara.publicinspectegova.app.utils.gson
import cn.com.pelrara.publicinspectegova.app.utils.isNewerVersion
import cn.com.pelrara.publicinspectegova.mvp.contract.H5WebViewContract
import cn.com.pelrara.publicinspectegova.mvp.model.api.H5Service
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.google.gson.Gson
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.mvp.IModel
import com.jess.arms.utils.DeviceUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import common.log.LogUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File

class H5WebViewPresenter(view: H5WebViewContract.H5View, private val repositoryManager: IRepositoryManager) :
        BasePresenter<IModel, H5WebViewContract.H5View>(view) {

    private var locationClient: LocationClient? = null

    private var tencent: Tencent? = null

    private val service get() = repositoryManager.obtainRetrofitService(H5Service::class.java)

    private val activity get() = mRootView.baseActivity()

    fun initialize() {
        val option = LocationClientOption()
        option.setOpenGps(true)
        option.setIsNeedAddress(true)
        // Per Baidu's option, a scan span of 0 asks for a single fix per start rather than
        // periodic updates.
        option.setScanSpan(0)
        locationClient = LocationClient(activity).apply {
            setLocOption(option)
            registerLocationListener(object : BDAbstractLocationListener() {
                override fun onReceiveLocation(location: BDLocation) {
                    // Results are posted to the main thread before touching the view, which may
                    // already be detached, hence the null-safe calls.
                    AndroidSchedulers.mainThread().scheduleDirect {
                        val type = location.locType
                        // Only GPS and network fixes count as success; any other type, such as a
                        // cached or failed result, is reported as failure.
                        if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation) {
                            mRootView?.onLocationReceived(location)
                        } else {
                            mRootView?.onLocationFailed()
                        }
                    }
                }
            })
        }
        // QQ的AppID取自meta-data "QQ_APP_ID"
        val metaData = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA).metaData
        // A missing meta-data entry passes a null app id.
        tencent = Tencent.createInstance(metaData?.get("QQ_APP_ID")?.toString(), activity.applicationContext)
    }

    /** 定位是否打开，gpsOnly 时只看 GPS */
    fun isLocationEnabled(context: Context, gpsOnly: Boolean): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS alone is enough, and the network provider counts only when gpsOnly is false. With
        // GPS off and network on, the result is true for gpsOnly false and false for gpsOnly true.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || !gpsOnly && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun startLocation() {
        ask(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION) { granted ->
            val client = locationClient
            // A refused permission or a client not yet created both report failure; a started
            // client is asked for a new fix rather than started again.
            when {
                !granted || client == null -> mRootView.onLocationFailed()
                client.isStarted -> client.requestLocation()
                else -> client.start()
            }
        }
    }

    fun requestLocation() {
        startLocation()
    }

    fun requestGpsPermission() {
        // After a grant, startLocation requests both location permissions again before locating.
        ask(Manifest.permission.ACCESS_FINE_LOCATION) { if (it) startLocation() }
    }

    fun initRecord() {
        ask(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO) {
            if (!it) mRootView.showMessage("未获得录音权限，无法使用语音输入")
        }
    }

    /** 设备号交给页面做游客登录；读不到 IMEI 时用 ANDROID_ID */
    fun readPhoneState() {
        ask(Manifest.permission.READ_PHONE_STATE) { granted ->
            val imei = try {
                // Without the permission no device id is read, and a SecurityException also yields
                // null.
                if (granted) (activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId else null
            } catch (e: SecurityException) {
                null
            }
            // The fallback order is IMEI, then ANDROID_ID, then an empty string, so the view
            // always gets a non-null string.
            mRootView.onImeiReceived(imei ?: Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID) ?: "")
        }
    }

    fun requestPhotoPickerPermission(viewPhoto: Boolean, camera: Boolean) {
        // Camera-only capture needs only CAMERA; whenever viewPhoto is true or camera is false,
        // storage read and write are requested instead.
        val permissions = if (camera && !viewPhoto) arrayOf(Manifest.permission.CAMERA)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A refusal is reported to the view as a null Uri rather than dropped.
        ask(*permissions) { if (it) mRootView.onPhotoPicker(viewPhoto, camera) else mRootView.onUploadUri(null) }
    }

    /**
     * 1 自定义相机拍照（请求码 205），2 录像（203），3 扫一扫
     */
    @JvmOverloads
    fun startCapture(type: Int, maxDuration: Int = 0) {
        // Type 2 records video with sound, so it needs RECORD_AUDIO as well as CAMERA.
        val permissions = if (type == 2) arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO) else arrayOf(Manifest.permission.CAMERA)
        ask(*permissions) { granted ->
            when {
                // A refused type 3 reports nothing, while other refused types report a null Uri.
                // After a grant, any type other than 1 or 2, not only 3, opens the QR scanner.
                !granted -> if (type != 3) mRootView.onUploadUri(null)
                type == 1 -> mRootView.openCustomCamera()
                type == 2 -> {
                    // MediaStore reads EXTRA_DURATION_LIMIT in seconds.
                    val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration)
                    // With no app able to handle the intent, the user is told and the view gets a
                    // null Uri instead of startActivityForResult failing.
                    if (intent.resolveActivity(activity.packageManager) == null) {
                        mRootView.showMessage("未找到可以录像的相机")
                        mRootView.onUploadUri(null)
                    } else {
                        activity.startActivityForResult(intent, 203)
                    }
                }
                else -> mRootView.openScanQRCode()
            }
        }
    }

    /**
     * Returns the same listener instance that qqLogin passes to Tencent.
     */
    fun getQQLoginListener(): IUiListener = qqLoginListener

    private val qqLoginListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            // A non-JSONObject response is treated as empty, and optString gives an empty string
            // for a missing key, so success always sends all four fields.
            val json = response as? JSONObject ?: JSONObject()
            userInfo(0, "", hashMapOf("nickName" to json.optString("nickname"), "gender" to json.optString("gender"),
                    "imageUrl" to json.optString("figureurl_qq_2"), "openId" to json.optString("openid")))
        }

        override fun onError(error: UiError?) {
            // Success uses code 0, an error keeps its code or falls back to 1, and cancel uses 2.
            userInfo(error?.errorCode ?: 1, error?.errorMessage ?: "QQ登录失败")
        }

        override fun onCancel() {
            userInfo(2, "已取消QQ登录")
        }
    }

    /**
     * Adds errorCode and errorMsg to the map, overwriting keys of those names, and converts it
     * with the gson extension. The call is dropped once the view is gone.
     */
    private fun userInfo(code: Int, message: String, map: HashMap<String, Any?> = HashMap()) {
        map["errorCode"] = code
        map["errorMsg"] = message
        mRootView?.onUserInfo(map.gson)
    }

    fun qqLogin() {
        tencent?.login(activity, "all", qqLoginListener)
    }

    fun isQQInstalled(): Boolean = tencent?.isQQInstalled(activity) ?: false

    /** 微信的授权结果由广播 cn.com.pelrara.publicinspect.WXUserInfo 返回 */
    fun wxLogin() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "publicinspect"
        // Throws NullPointerException if PublicApp.wxApi has not been set.
        PublicApp.wxApi!!.sendReq(req)
    }

    fun openMiniProgram(miniprogramCode: String, openId: String?) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = miniprogramCode
        // A null or empty openId gives an empty path; otherwise abc gives ?openId=abc.
        req.path = if (openId.isNullOrEmpty()) "" else "?openId=$openId"
        PublicApp.wxApi!!.sendReq(req)
    }

    fun getWeiboUserInfo(accessToken: String, uid: String) {
        // A failed request reports null.
        request(service.getWeiboUserInfo(accessToken, uid), { mRootView.onWeiboUserInfo(it) }) { mRootView.onWeiboUserInfo(null) }
    }

    /**
     * 查询城市的安装包版本：比本机新且已下载过安装包时提示安装，否则把城市信息交给页面
     */
    fun checkCityUpdate(cityCode: Int) {
        request(service.getCity(cityCode), { city ->
            val apkPath = city.apkPath
            // The zip name maps to its apk name ignoring case, so city/app.ZIP becomes
            // city/app.apk under the download directory. An empty path checks no file.
            val apkFile = if (apkPath.isNullOrEmpty()) null else File(StoragePaths.downloadDir(), apkPath.replace(".zip", ".apk", true))
            // Install is offered only when that file exists and the server version is newer than
            // the installed versionName. Otherwise the city goes to the page as JSON.
            if (apkFile != null && apkFile.exists() && isNewerVersion(city.apkVersion, DeviceUtils.getVersionName(activity))) {
                mRootView.onApkExists(apkFile, city)
            } else {
                mRootView.onCityUpdateInfo(Gson().toJson(city))
            }
        }) { mRootView.onCityUpdateInfo("{\"error\":\"获取更新信息失败\"}") }
    }

    fun isAppInstalled(packageName: String): Boolean = AppPackageChecker.isAppInstalled(activity, packageName)

    /** 按包名在城市列表中找到对应的安装包，交给系统下载，下载完成后由页面的下载广播安装 */
    fun downloadOtherApp(context: Context, packageName: String) {
        request(service.getCities(), { cities ->
            val apkPath = cities.firstOrNull { it.packageName == packageName }?.apkPath
            if (apkPath.isNullOrEmpty()) {
                mRootView.showMessage("未找到该应用的下载地址")
            } else {
                // The current domain name and apkPath are joined directly with no separator added.
                val request = DownloadManager.Request(Uri.parse(AppSysConfig.getCurrentDomainName() + apkPath))
                // Only the last path segment becomes the file name, so apk/a.apk is saved as
                // a.apk.
                request.setDestinationInExternalPublicDir(StoragePaths.publicDownloadDir(), File(apkPath).name)
                (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
                mRootView.showMessage("开始下载")
            }
        }) { mRootView.showMessage("获取下载地址失败") }
    }

    fun getCurrentCity(): CityBean? = AppSysConfig.getCurrentCity()

    private fun ask(vararg permissions: String, action: (Boolean) -> Unit) {
        // Uses the view's RxPermissions when it has one, else a new one for the current activity.
        val rxPermissions = mRootView.getRxPermissions() ?: RxPermissions(activity)
        addDispose(rxPermissions.request(*permissions).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ granted -> if (mRootView != null) action(granted) }, { LogUtils.error(it) }))
    }

    private fun <T> request(observable: Observable<T>, onNext: (T) -> Unit, onError: () -> Unit) {
        addDispose(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ if (mRootView != null) onNext(it) }, {
                    LogUtils.error(it)
                    if (mRootView != null) onError()
                }))
    }

    override fun onDestroy() {
        // Stops location updates before the base teardown.
        locationClient?.stop()
        super.onDestroy()
    }
}
