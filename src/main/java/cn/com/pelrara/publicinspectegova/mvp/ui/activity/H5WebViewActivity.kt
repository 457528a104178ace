/*
 * Hosts a hybrid web page in an X5 WebView and acts as the native side of its JavaScript bridge.
 * The page calls JsBridge methods, exposed as window.jsInterface, for location, third-party
 * logins, sharing, scanning, face capture, dictation, downloads and cache control; native code
 * answers by loading "javascript:" URLs that call the page's global callbacks. A file input stores
 * the page's ValueCallback, opens a picker, sheet or camera, and the result returns through
 * onActivityResult into deliverUploadResult, which answers the callback once and clears it.
 * EventBus tags deliver page-finished and push events, and the shared isLoading flag gates back
 * presses and error handling.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView

import cn.com.pelrara.library.face.FaceMode
import cn.com.pelrara.publicinspect.egovaface.FaceLiveDetectActivity
import cn.com.pelrara.publicinspect.lib.BaseActivity
import cn.com.pelrara.publicinspect.lib.PublicApp
import cn.com.pelrara.publicinspect.lib.bean.CityBean
import cn.com.pelrara.publicinspect.lib.bean.UserInfo
import cn.com.pelrara.publicinspect.lib.config.AppSysConfig
import cn.com.pelrara.publicinspect.lib.util.AppPackageChecker
import cn.com.pelrara.publicinspect.lib.util.FileUtils
import cn.com.pelrara.publicinspect.lib.util.PermissionChecker
import cn.com.pelrara.publicinspect.lib.util.PreferenceStore
import cn.com.pelrara.publicinspect.lib.util.StoragePaths
import cn.com.pelrara.publicinspect.lib.util.TextNormalizer
import cn.com.pelrara.publicinspect.lib.util.VirtualEnvDetector
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.app.WebResourceInterceptor
import cn.com.pelrara.publicinspectegova.app.utils.gson
import cn.com.pelrara.publicinspectegova.app.utils.selectAudioFile
import cn.com.pelrara.publicinspectegova.app.utils.selectVideoFile
import cn.com.pelrara.publicinspectegova.app.utils.shareToWechat
import cn.com.pelrara.publicinspectegova.app.utils.shareToWeibo
import cn.com.pelrara.publicinspectegova.di.component.H5ComponentBuilder
import cn.com.pelrara.publicinspectegova.di.module.H5ViewModule
import cn.com.pelrara.publicinspectegova.mvp.contract.H5WebViewContract
import cn.com.pelrara.publicinspectegova.mvp.model.entity.WXUserInfo
import cn.com.pelrara.publicinspectegova.mvp.model.entity.WeiboUserInfo
import cn.com.pelrara.publicinspectegova.mvp.presenter.H5WebViewPresenter
import cn.com.pelrara.util.videorecoder.ApkInstaller
import cn.jpush.android.api.JPushInterface

import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.location.BDLocation
import com.google.gson.Gson
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.jess.arms.di.component.AppComponent
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DeviceUtils
import com.jess.arms.utils.Preconditions
import com.lahm.library.VirtualCheckCallback
import com.lijunhuayc.downloader.downloader.DownloadProgressListener
import com.lijunhuayc.downloader.downloader.DownloaderConfig
import com.lijunhuayc.downloader.downloader.HistoryCallback
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.tauth.Tencent
import com.vincent.videocompressor.VideoCompress
import com.umeng.analytics.MobclickAgent
import com.umeng.hybrid.UMHBAnalyticsSDK
import com.uuzuche.lib_zxing.activity.CaptureActivity

import common.log.LogUtils

import me.iwf.photopicker.PhotoPicker
import me.iwf.photopicker.PhotoPreview

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * WebView
 */
class H5WebViewActivity : BaseActivity<H5WebViewPresenter>(), H5WebViewContract.H5View {

    /**
     * JS异常监控接口
     */
    lateinit var crashReportWebView: CrashReport.WebViewInterface

    /**
     * Bound by ButterKnife from the layout. Every native-to-page reply in this class is a loadUrl
     * of a "javascript:" URL on this view, so it must be bound and set up by initWebView before
     * any callback fires.
     */
    @BindView(R.id.webView)
    lateinit var webView: WebView

    /**
     * 访问地址
     */
    var currentUrl: String = ""

    /**
     * 文件选择弹框是否需要重新创建
     */
    private var actionSheetDirty = false

    /**
     * Receives the H5_LOAD_FINISH tag. In this class it is posted by loadPage in web-view-only
     * mode, by JsBridge.loadFinish, and with false by the error handlers; the Boolean payload is
     * never read. It flushes push payloads that were stored while no page was ready, then ends the
     * loading state.
     */
    @Subscriber(tag = "H5_LOAD_FINISH")
    fun h5LoadFinish(message: Boolean) {
        // NEW_MESSAGE holds several payloads joined by "|". Each piece is placed verbatim as the
        // JS argument, so each must already be valid script text; for example "{a:1}|{b:2}" gives
        // two jPushGetMessageCallback calls. The key is then removed so the messages are not
        // replayed on the next finish event.
        val newMsg = PreferenceStore.getString(this, "NEW_MESSAGE", "")
        if (newMsg.isNotEmpty()) {
            newMsg.split("|").forEach { webView.loadUrl("javascript:jPushGetMessageCallback($it)") }
            PreferenceStore.removeObjForKey(this, "NEW_MESSAGE")
        }
        // Only one opened-notification payload is kept under OPEN_MESSAGE. It is delivered once
        // and then removed, like the new messages above.
        val openMsg = PreferenceStore.getString(this, "OPEN_MESSAGE", "")
        if (openMsg.isNotEmpty()) {
            webView.loadUrl("javascript:jPushOpenNoticeCallback($openMsg)")
            PreferenceStore.removeObjForKey(this, "OPEN_MESSAGE")
        }
        // Clearing history after the first page finishes makes canGoBack false there, so a back
        // press on that page reaches the exit logic in onBackPressed instead of returning to an
        // earlier URL.
        webView.clearHistory()
        LogUtils.debugInfo("页面加载完成")
        // Within this class this is the only call to hideLoading. Until a finish event arrives,
        // isLoading stays true and onBackPressed ignores every press.
        hideLoading()
    }

    /**
     * Push payloads that arrive while the page is live are forwarded at once and not stored; the
     * stored path is handled in h5LoadFinish.
     */
    @Subscriber(tag = "NEW_MESSAGE")
    fun newMessage(message: String) {
        webView.loadUrl("javascript:jPushGetMessageCallback($message)")
    }

    /**
     * Same as newMessage but for a notification the user opened; the payload goes in raw, so it
     * must be valid script text.
     */
    @Subscriber(tag = "OPEN_MESSAGE")
    fun openMessage(message: String) {
        webView.loadUrl("javascript:jPushOpenNoticeCallback($message)")
    }

    /**
     * 是否清除H5缓存
     */
    var clearCacheEnabled = false

    /** 是否只显示WebView */
    private var onlyShowWebView = false

    /**
     * Hidden by hideLoading; no code in this class makes it visible.
     */
    @BindView(R.id.errorView)
    internal lateinit var errorView: View

    /**
     * 位置信息
     */
    var locationJson = ""
        /**
         * Written only by onLocationReceived and onLocationFailed and read by
         * JsBridge.getLocationInfo. It starts as "", so a page that asks before the first fix
         * receives an empty string.
         */
        private set

    /**
     * Returned by getRxPermissions and set to null in onDestroy. The permission checks in this
     * class each build a new RxPermissions instead of using this field.
     */
    @JvmField
    var rxPermissions: RxPermissions? = null

    /**
     * Hidden by hideLoading together with errorView, while contentView is shown.
     */
    @BindView(R.id.loadingView)
    internal lateinit var loadingView: View

    @BindView(R.id.contentView)
    internal lateinit var contentView: View

    /**
     * Hidden by showLoading and shown again by hideLoading, so the page content stays invisible
     * while isLoading is true.
     */
    @BindView(R.id.rootView)
    lateinit var rootView: LinearLayout

    /**
     * 文件
     */
    private var uploadCallback: ValueCallback<Uri>? = null

    /**
     * 图片数组
     */
    private var uploadCallbackArray: ValueCallback<Array<Uri>>? = null

    /**
     * 多选
     */
    private var multiple = false

    /**
     * 是否可从文件选择
     */
    private var useFile = true

    /**
     * 是否使用自定义相机
     */
    private var useCustomCamera = false

    /**
     * Created only in initMainPage. In web-view-only mode it stays uninitialised: onActivityResult
     * checks isInitialized, while authorizeWeibo and the Weibo item in shareNews use it directly
     * and assume initMainPage has run.
     */
    private lateinit var wbApi: IWBAPI
    /**
     * 文件选择接受的类型
     */
    private var acceptType: String = "image/*"

    /**
     * Filled by onImeiReceived when the presenter reports the value, and returned to the page by
     * getChannelId and visitorLogin; both return "" before that.
     */
    var imei: String = ""
        private set

    /**
     * 下载广播
     */
    private var downloadReceiver: DownloadCompleteReceiver? = null

    /**
     * Created and registered only by registerWxReceiver, which runs in initMainPage. onDestroy
     * unregisters it only when non-null, so web-view-only mode skips it.
     */
    private var wxReceiver: BroadcastReceiver? = null

    /**
     * Cached upload sheet. showActionSheet reuses it unless it is null or actionSheetDirty is set.
     * No code in this class resets that flag, so once the page changes an option, every later call
     * rebuilds the sheet.
     */
    private var actionSheet: QMUIBottomSheet? = null

    /**
     * Parsed from the location fix; null when the fix has no city code. checkCityChange does
     * nothing while it is null.
     */
    private var cityCode: Int? = null

    /**
     * Asked about every resource request by HybridWebViewClient.shouldInterceptRequest; a null
     * result lets the WebView load the resource from the network.
     */
    private val resourceInterceptor = WebResourceInterceptor()

    /**
     * 语音听写对象
     */
    private var speechRecognizer: SpeechRecognizer? = null

    /**
     * Init callback of the speech recognizer. Code 0 means success; any other code is shown to the
     * user as a toast with the number.
     */
    private val initListener = InitListener { code ->
        LogUtils.info("SpeechRecognizer init() code = $code")
        if (code != 0) {
            Toast.makeText(this, "初始化失败,错误码：$code", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Set on the first JsBridge.getStatusBarHeight call. While it is true, onResume makes the
     * status bar transparent again. onNewIntent clears it and restores the normal status bar, so a
     * newly loaded page has to ask again.
     */
    private var statusBarPending = false

    /**
     * Dictation listener passed to startListening by startRecord and, again, by onEndOfSpeech.
     */
    private val recognizerListener = object : RecognizerListener {
        override fun onVolumeChanged(volume: Int, data: ByteArray?) {
            LogUtils.info("onVolumeChanged")
        }

        // isLast is never checked, so each partial result the recognizer reports becomes its own
        // callbackRecord call on the page.
        override fun onResult(recognizerResult: RecognizerResult?, isLast: Boolean) {

            recognizerResult?.apply {
                if (resultString.isNullOrEmpty()) {
                    return
                }
                LogUtils.info("onResult:" + recognizerResult.resultString)
                resultString.apply {
                    // The recognizer JSON is turned into plain text, then the listed full-width
                    // punctuation, angle brackets and dashes are removed. For example, "你好，世界。"
                    // becomes "你好世界".
                    val value = TextNormalizer.fromWordsJsonResult(this).replace("[\\（\\）\\《\\》\\——\\；\\，\\。\\“\\”\\<\\>\\！\\？]".toRegex(), "")
                    // The cleaned text is placed inside a double-quoted JS string literal. It is
                    // not escaped, so the page receives exactly what the regex leaves.
                    webView.loadUrl("javascript:callbackRecord(\"$value\")") //有返回参数，使用loadUrl()，无返回参数，用evaluateJavascript()
                }
            }
        }

        override fun onBeginOfSpeech() {
            LogUtils.info("onBeginOfSpeech")
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
            LogUtils.info("onEvent")
        }

        override fun onEndOfSpeech() {
            // Re-arms dictation with this same listener after every end of speech, so one
            // startRecord keeps producing sessions until stopRecord stops the recognizer or an
            // error ends it.
            getSpeechRecognizer()?.startListening(this)
            LogUtils.info("onEndOfSpeech")
        }

        override fun onError(speechError: SpeechError?) {
            // Errors are shown as a toast. This path does not restart listening.
            speechError?.apply { Toast.makeText(this@H5WebViewActivity, this.errorDescription, Toast.LENGTH_SHORT).show() }
            LogUtils.info("onError")
        }
    }

    /**
     * These values are shared by every instance of the activity. The durations are set by the page
     * through JsBridge and read when recording starts from the upload sheet.
     */
    companion object {

        private const val TAG = "H5WebViewActivity"

        /** 录音最大时长 */
        var audioMaxDuration = 180

        /** 拍摄视频最大时长 */
        var videoMaxDuration = 180

        /** 是否正在显示加载页面 */
        var isLoading = false

    }

    /**
     * A new intent resets the status bar state and replaces the URL. With no "url" extra the error
     * is logged, and the current page and intent stay as they were.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this.statusBarPending = false
        clearTransparentStatusBar(this)
        intent?.let {
            setIntent(it)
            val url = intent.getStringExtra("url")
            if (url.isNullOrEmpty()) {
                LogUtils.errorInfo("错误的地址")
                return
            }
            // The new URL replaces currentUrl before loadPage, because loadPage loads currentUrl
            // and the WebViewClient compares link hosts against it.
            this.currentUrl = url
            loadPage()
        }
    }

    override fun baseActivity(): Activity {
        return this
    }

    /**
     * 获取自定义布局
     *
     * @param savedInstanceState
     *
     * @return id
     */
    override fun getLayoutId(savedInstanceState: Bundle?): Int {
        return R.layout.activity_h5_web_view
    }

    /**
     * Dagger wiring that supplies mPresenter. It must run before any code here dereferences
     * mPresenter!!.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        H5ComponentBuilder.builder().appComponent(appComponent).h5ViewModule(H5ViewModule(this)).build().inject(this)
    }

    override fun getRxPermissions(): RxPermissions? {
        return rxPermissions
    }

    /**
     * 初始化View
     *
     * @param savedInstanceState
     */
    override fun initContent(savedInstanceState: Bundle?) {
        // The virtual-app check returns its result at once and may also call findSuspect. The
        // warning dialog appears only while AppSysConfig.needChecking is true, and OK only
        // dismisses it.
        AppSysConfig.isVirtualDevice = VirtualEnvDetector.checkVirtualApk(this, packageName, object : VirtualCheckCallback {
            override fun findSuspect() {
                //有虚拟环境的风险
                if (AppSysConfig.needChecking) {
                    LogUtils.errorInfo("VirtualCheckCallback=运行虚拟机环境")
                    val message = AppSysConfig.virtualDeviceMessage ?: "客户端运行环境不安全，请联系管理员"
                    QMUIDialog.MessageDialogBuilder(this@H5WebViewActivity).setTitle(R.string.tip).setMessage(message).addAction(R.string.btn_ok, QMUIDialogAction.ActionListener { dialog, _ ->
                        dialog.dismiss()
                    }).show().setCancelable(false)
                }
            }
        })
        LogUtils.info("H5WebViewActivity 进行多开检测" + AppSysConfig.isVirtualDevice)
        // The isOnlyShowWebView extra picks the mode. Web-view-only sets up just the WebView and
        // crash monitor; otherwise initMainPage also sets up location, phone state, receivers and
        // speech.
        onlyShowWebView = intent.getBooleanExtra("isOnlyShowWebView", false)
        // When checking is on and a virtual device was detected, neither branch runs, so the
        // WebView is never set up or loaded.
        if (!AppSysConfig.needChecking || !AppSysConfig.isVirtualDevice) {
            if (onlyShowWebView) {
                initWebView()
                initCrashReportInterface()
                loadPage()
            } else {
                initMainPage(savedInstanceState)
            }
        }
    }

    /**
     * Order matters here. The presenter is initialised before the permission checks call into it,
     * and the WebView is set up before loadPage. The download receiver and speech recognizer come
     * last, so they exist only in this mode.
     */
    fun initMainPage(savedInstanceState: Bundle?) {
        //需要强制打开GPS
        val info = this.packageManager.getApplicationInfo(this.packageName, PackageManager.GET_META_DATA)
        val forceOpenGPS = info.metaData.getBoolean("isForceOpenGPS", false)
        if (forceOpenGPS && !mPresenter!!.isLocationEnabled(this, true)) {
            QMUIDialog.MessageDialogBuilder(this).setTitle(getString(R.string.tip)).setMessage("请打开GPS，便于我们更好的为您提供服务！").addAction("取消", QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
            }).addAction("确定", QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
                openLocationSettings()
            }).show()
        }
        // Must precede checkLocationPermission and checkPhonePermission, which call startLocation
        // and readPhoneState on the presenter.
        mPresenter!!.initialize()
        //微博
        wbApi = WBAPIFactory.createWBAPI(this)
        // The location result later arrives through onLocationReceived or onLocationFailed, which
        // push callbackLocation into the page.
        checkLocationPermission()
        checkPhonePermission()
        registerWxReceiver()
        // An empty URL only shows a message; setup continues and loadPage still loads currentUrl,
        // so it must already be set by this point.
        if (currentUrl.isEmpty()) {
            showMessage("错误的地址")
        }
        initWebView()
        initCrashReportInterface()
        loadPage()
        // Registered only on this path; onDestroy unregisters it only when non-null.
        downloadReceiver = DownloadCompleteReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        registerReceiver(this.downloadReceiver, intentFilter)
        // Creates the recognizer that startRecord and stopRecord use; in web-view-only mode
        // getSpeechRecognizer returns null.
        initSpeechRecognizer()
    }

    /**
     * If location permission is missing, a non-cancelable dialog explains why. Declining only
     * closes it, while "grant" calls startLocation; with permission already granted, startLocation
     * runs at once.
     */
    fun checkLocationPermission() {
        if (!PermissionChecker.isGranted(RxPermissions(this), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            QMUIDialog.MessageDialogBuilder(this).setTitle(getString(R.string.permission_request_title)).setMessage(getString(R.string.permission_location_request_message)).addAction(getString(R.string.btn_dialog_no_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
            }).addAction(getString(R.string.goto_grant_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
                mPresenter!!.startLocation()
            }).show().setCancelable(false)
        } else {
            mPresenter!!.startLocation()
        }
    }

    /**
     * Same pattern as checkLocationPermission for storage and microphone, ending in
     * presenter.initRecord. The page reaches it through JsBridge.getRecordPermissions.
     */
    fun checkAudioPermission() {
        if (!PermissionChecker.isGranted(RxPermissions(this), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)) {
            QMUIDialog.MessageDialogBuilder(this).setTitle(getString(R.string.permission_request_title)).setMessage(getString(R.string.permission_audio_request_message)).addAction(getString(R.string.btn_dialog_no_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
            }).addAction(getString(R.string.goto_grant_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
                mPresenter!!.initRecord()
            }).show().setCancelable(false)
        } else {
            mPresenter!!.initRecord()
        }
    }

    /**
     * Same pattern for phone-state permission; readPhoneState on the presenter reports back
     * through onImeiReceived.
     */
    fun checkPhonePermission() {
        if (!PermissionChecker.isGranted(RxPermissions(this), Manifest.permission.READ_PHONE_STATE)) {
            QMUIDialog.MessageDialogBuilder(this).setTitle(getString(R.string.permission_request_title)).setMessage(getString(R.string.permission_phone_state_message)).addAction(getString(R.string.btn_dialog_no_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
            }).addAction(getString(R.string.goto_grant_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
                mPresenter!!.readPhoneState()
            }).show().setCancelable(false)
        } else {
            mPresenter!!.readPhoneState()
        }
    }

    /**
     * Adapts the WebView to Bugly's JS crash monitor interface. A null URL or content description
     * becomes "" because the interface returns non-null types. It must run before the first
     * onProgressChanged, which reads crashReportWebView.
     */
    private fun initCrashReportInterface() {
        crashReportWebView = object : CrashReport.WebViewInterface {
            override fun addJavascriptInterface(jsInterface: H5JavaScriptInterface?, name: String?) {
                webView.addJavascriptInterface(jsInterface, name)
            }

            override fun loadUrl(url: String?) {
                webView.loadUrl(url)
            }

            override fun getUrl(): String {
                return if (webView.url == null) "" else webView.url
            }

            override fun getContentDescription(): CharSequence {
                return if (webView.contentDescription == null) "" else webView.contentDescription
            }

            override fun setJavaScriptEnabled(enabled: Boolean) {
                webView.settings.javaScriptEnabled = enabled
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // Remote debugging of web contents is turned on only on API 19 and above, and only when
        // the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        //硬件加速
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Hardware layer from API 21, software layer below, which affects how the WebView is
            // drawn.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        webView.settings.apply {
            //基础
            javaScriptEnabled = true
            builtInZoomControls = false
            // Together with setSupportMultipleWindows(true), window.open and target=_blank go to
            // HybridWebChromeClient.onCreateWindow instead of replacing the current page.
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            useWideViewPort = true
            loadWithOverviewMode = true

            //存储相关
            databaseEnabled = true
            //缓存
            setAppCachePath(applicationContext.getDir("cache",
                    android.content.Context.MODE_PRIVATE).path)
            // App cache files go to the app-private "cache" directory set just above.
            setAppCacheEnabled(true)

            // Geolocation permission data is kept in a private "database" directory; prompts are
            // always granted in onGeolocationPermissionsShowPrompt.
            setGeolocationDatabasePath(applicationContext.getDir("database",
                    android.content.Context.MODE_PRIVATE).path)
            setGeolocationEnabled(true)
            //domStorage
            domStorageEnabled = true

            //功能开关
            displayZoomControls = false
            // Lets pages read local files. The two calls below also allow file: pages to access
            // other file: URLs and any origin.
            allowFileAccess = true
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"

            webView.isHorizontalScrollBarEnabled = false
            webView.isVerticalScrollBarEnabled = false

            setAllowFileAccessFromFileURLs(true)
            setAllowUniversalAccessFromFileURLs(true)

            //缓存
            cacheMode = WebSettings.LOAD_DEFAULT

        }
        // Exposes JsBridge as window.jsInterface. Methods marked @JavascriptInterface run on a
        // WebView background thread, so bridge methods that touch views post their work with
        // runOnUiThread.
        webView.addJavascriptInterface(JsBridge(), "jsInterface")
        webView.webChromeClient = HybridWebChromeClient()
        webView.webViewClient = HybridWebViewClient()

        // Handles downloads the page triggers. Network type 0 ends with a no-network toast, 1
        // keeps the plain prompt, and any other value adds the mobile-data note. Nothing is
        // downloaded until the user confirms.
        webView.setDownloadListener { url, _, _, _, _ ->
            var message = getString(R.string.is_download_tip)
            when (DeviceUtils.getNetworkType(this)) {
                0 -> {
                    Toast.makeText(this, "请先打开网络！", Toast.LENGTH_SHORT).show()
                    return@setDownloadListener
                }
                1 -> {
                }
                else -> {
                    message = "您正处于3G/4G环境下,$message(如无法下载，请到下载管理打开允许流量下载)"
                }
            }
            QMUIDialog.MessageDialogBuilder(this).setTitle(getString(R.string.tip)).setMessage(message).addAction("取消", QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
            }).addAction("确定", QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
                // Hands the raw URL to the system DownloadManager; DownloadCompleteReceiver reacts
                // when it finishes.
                enqueueDownloadFor(url)
            }).show()
        }
    }

    /**
     * Shows the loading state and loads currentUrl, first wiping caches, form data and the two
     * WebView databases when clearCacheEnabled is set. It is called from setup, onNewIntent and
     * JsBridge.reloadPage.
     */
    private fun loadPage() {
        if (clearCacheEnabled) {
            LogUtils.debugInfo("清除webview缓存")
            webView.clearCache(true)
            webView.clearHistory()
            webView.clearFormData()
            cacheDir.deleteRecursively()
            deleteDatabase("webview.db")
            deleteDatabase("webviewCache.db")
        }
        showLoading()
        webView.loadUrl(currentUrl)
        // needChecking is turned off for normal mode. Web-view-only mode turns it back on and
        // posts the finish event at once, so the loading state ends without waiting for the page
        // to call loadFinish.
        AppSysConfig.needChecking = false
        if (onlyShowWebView){
            AppSysConfig.needChecking = true
            EventBus.getDefault().post(true, "H5_LOAD_FINISH")
        }
    }

    /**
     * Set by the first back press on the root page; the next press within 2 seconds exits.
     */
    private var exitPending = false

    fun setExitPending(pending: Boolean) {
        exitPending = pending
    }

    /**
     * Back presses are ignored while loading. Otherwise they go back in WebView history first. At
     * the root, web-view-only mode finishes at once; the main mode needs two presses.
     */
    override fun onBackPressed() {
        if (isLoading) {
            return
        }
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            if (onlyShowWebView){
                this.finish()
            }else{
                if (exitPending) {
                    super.onBackPressed()
                } else {
                    Toast.makeText(this, "再次点击返回退出应用", Toast.LENGTH_SHORT).show()
                    exitPending = true
                    // Removing any queued reset before scheduling a new one restarts the 2-second
                    // window. A press at 0 s shows the toast, a press at 1.5 s exits, and if the
                    // second press came at 2.5 s instead, the toast would show again.
                    exitHandler.removeMessages(100)
                    exitHandler.sendEmptyMessageDelayed(100, 2000)

                }
            }

        }
    }

    /**
     * Created on the UI thread, so message 100 from onBackPressed runs there and clears
     * exitPending after the delay.
     */
    private val exitHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                100 -> {
                    setExitPending(false)
                }
            }
        }
    }

    /**
     * 显示加载页面
     */
    override fun showLoading() {
        // Marks the shared isLoading flag and hides the whole content root. Only hideLoading
        // undoes both.
        LogUtils.debugInfo("showLoading")
        rootView.visibility = View.GONE
        isLoading = true
        // The isFullscreen extra decides whether the loading phase is fullscreen; hideLoading
        // reads the same extra to leave it.
        if (intent.getBooleanExtra("isFullscreen", false)) {
            DeviceUtils.setFullScreen(this)
        }
    }

    /**
     * 隐藏加载页面
     */
    override fun hideLoading() {
        LogUtils.debugInfo("hideLoading")
        isLoading = false
        rootView.visibility = View.VISIBLE
        if (intent.getBooleanExtra("isFullscreen", false)) {
            DeviceUtils.cancelFullScreen(this)
        }
        loadingView.visibility = View.GONE
        contentView.visibility = View.VISIBLE
        errorView.visibility = View.GONE
    }

    /**
     * 吐丝
     *
     * @param message
     */
    override fun showMessage(message: String) {
        // Throws on a null message before showing the snackbar.
        Preconditions.checkNotNull(message)
        ArmsUtils.snackbarText(message)
    }

    /**
     * Receivers are unregistered and the WebView is paused, emptied and destroyed before
     * super.onDestroy. The dictation session is cancelled before the recognizer is released.
     */
    override fun onDestroy() {
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver)
        }
        this.rxPermissions = null
        this.webView.onPause()
        this.webView.removeAllViews()
        this.webView.destroy()
        this.actionSheet?.dismiss()
        this.actionSheet = null
        if (this.wxReceiver != null) {
            unregisterReceiver(this.wxReceiver)
        }
        this.speechRecognizer?.cancel()
        this.speechRecognizer?.destroy()
        super.onDestroy()
    }

    /**
     * Every result is first offered to the QQ and Weibo SDKs, whatever the request code, so their
     * login and share flows complete here. The upload and feature cases follow.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this.mPresenter!!.getQQLoginListener())
        super.onActivityResult(requestCode, resultCode, data)
        if (this::wbApi.isInitialized) {
            wbApi.authorizeCallback(this@H5WebViewActivity, requestCode, resultCode, data)
            wbApi.doResultIntent(data, object : WbShareCallback {
                override fun onComplete() {
                    showMessage("分享成功")
                }

                override fun onCancel() {
                    showMessage("已取消分享")
                }

                override fun onError(uiError: UiError?) {
                    showMessage("分享失败")
                }
            })
        }

        // Any result other than OK cancels a pending upload with null and returns early, so scan
        // and face results are handled only on success.
        if (Activity.RESULT_OK != resultCode) {
            deliverUploadResult(null)
            return
        }

        when (requestCode) {
        //录像
            203 -> {
                // Request 203, recorded video. It is delivered with reportVideoPath set, so the
                // page also receives the file path through saveVideoFilePath.
                LogUtils.debugInfo("录像视频状态码：$requestCode")
                deliverUploadResult(data?.data, true)
            }
        //音频
            201 -> {
                LogUtils.debugInfo("录音声音声音状态码：$requestCode")
                deliverUploadResult(data?.data)
            }
        //视频压缩
            204 -> {
                // Request 204 compresses the picked video before handing it over. If no file path
                // can be resolved for the URI, the original URI is delivered as is.
                val videoUri = data?.data
                val srcPath = FileUtils.getPath(this, videoUri, null)
                if (srcPath == null) {
                    deliverUploadResult(videoUri, true)
                    return
                }
                val name = File(srcPath).name
                val compressDir = File(StoragePaths.compressDir())
                if (!compressDir.exists()) {
                    compressDir.mkdirs()
                }
                // The compressed copy sits in the compress directory with a fixed prefix. For
                // source a.mp4 it is afterCompress_a.mp4, and an existing copy is reused without
                // compressing again.
                val compressedPath = StoragePaths.compressDir() + File.separator + "afterCompress_" + name
                if (File(compressedPath).exists()) {
                    deliverUploadResult(Uri.fromFile(File(compressedPath)), true)
                    return
                }
                // Output is written to a ".tmp" name, so a file cut short by a failed run never
                // matches the exists check above. On success, afterCompress_a.mp4.tmp is renamed
                // by cutting at its last dot.
                val tmpPath = "$compressedPath.tmp"
                val compressDialog = QMUITipDialog.CustomBuilder(this).setContent(R.layout.dialog_compress_with_progress).create()
                compressDialog.setCancelable(false)
                val progressBar = compressDialog.findViewById<QMUIProgressBar>(R.id.dialog_compress_progressBar)
                // Shows progress as a whole percentage; for example a value of 37 with max 100
                // shows "37%".
                progressBar.setQMUIProgressBarTextGenerator { _, value, maxValue -> "${100 * value / maxValue}%" }
                VideoCompress.compressVideoLow(srcPath, tmpPath, object : VideoCompress.CompressListener {
                    override fun onStart() {
                        compressDialog.show()
                    }

                    override fun onSuccess(destPath: String) {
                        compressDialog.dismiss()
                        Toast.makeText(this@H5WebViewActivity, "压缩完成", Toast.LENGTH_SHORT).show()
                        val tmpFile = File(destPath)
                        // 去掉临时文件后缀
                        val targetFile = File(destPath.substring(0, destPath.lastIndexOf(".")))
                        // The result of renameTo is not checked; the target URI is delivered
                        // either way.
                        tmpFile.renameTo(targetFile)
                        deliverUploadResult(Uri.fromFile(targetFile), true)
                    }

                    override fun onFail() {
                        compressDialog.dismiss()
                        Toast.makeText(this@H5WebViewActivity, "压缩失败", Toast.LENGTH_SHORT).show()
                        // On failure the uncompressed original is delivered, without reporting its
                        // path to the page.
                        deliverUploadResult(videoUri)
                    }

                    override fun onProgress(percent: Float) {
                        progressBar.progress = percent.toInt()
                    }
                })
            }
        //自定义相机
            205 -> {
                // Request 205, custom camera. Each photo gets an EXIF comment with its camera id,
                // and all URIs go to the page. The trailing null delivery does nothing after a
                // successful hand-off, because the callbacks are already cleared, but cancels the
                // upload when no photo was taken.
                data?.apply {
                    val photos = this.getStringArrayListExtra("photos")
                    val cameraIds = this.getSerializableExtra("cameraIds") as ArrayList<Int>
                    deliverSelfCameraPhotos(photos, cameraIds, "pelrara android app from SelfCamera")
                    val uris = photos.map { Uri.fromFile(File(it)) }
                    if (photos!!.size > 0) {
                        this@H5WebViewActivity.deliverUploadResults(uris.toTypedArray())
                    }
                    deliverUploadResult(null)
                } ?: deliverUploadResult(null)
            }
        //图片
            PhotoPicker.REQUEST_CODE, PhotoPreview.REQUEST_CODE -> {
                // Picker and preview results follow the same pattern as the custom camera, tagging
                // each selected file's EXIF comment as coming from a file.
                data?.apply {
                    val photos = this.getStringArrayListExtra("SELECTED_PHOTOS")
                    deliverSelectedFiles(photos, "pelrara android app media from File")
                    val uris = photos.map { Uri.fromFile(File(it)) }
                    if (photos!!.size > 0) {
                        this@H5WebViewActivity.deliverUploadResults(uris.toTypedArray())
                    }
                    deliverUploadResult(null)
                } ?: deliverUploadResult(null)
            }
        //系统相机
            101 -> {
                // Request 101, system camera. The path comes back in the "CAMEAR_PATH" extra; an
                // empty path cancels the upload.
                val originCameraUri = data?.getStringExtra("CAMEAR_PATH")
                saveImage(originCameraUri, "pelrara android app media from SysCamera")
                if (originCameraUri.isNullOrEmpty()) {
                    deliverUploadResult(null)
                } else {
                    deliverUploadResult(Uri.fromFile(File(originCameraUri)))
                }
            }
        //选择文件
            202 -> {
                data?.apply {
                    // Request 202, file picker. Any number of paths are delivered as file URIs; an
                    // empty list cancels.
                    val selectedPaths = getStringArrayListExtra(FileMusicPickerActivity.KEY_SELECTED_PATHS)
                    if (selectedPaths.size > 0) {
                        val uris = selectedPaths.map { Uri.fromFile(File(it)) }
                        deliverUploadResults(uris.toTypedArray())
                    }
                    else {
                        deliverUploadResult(null)
                    }
                } ?: deliverUploadResult(null)

            }
        //扫一扫
            400 -> {
                // Request 400, QR scan. Only a success result type reaches the page.
                // JSONObject.quote turns the text into an escaped JS string literal before
                // callbackScanQRCode.
                data?.apply {
                    if (extras == null) {
                        return
                    }
                    //返回的是扫码结果
                    when (extras.getInt("result_type")) {
                        CaptureActivity.RESULT_SUCCESS -> {
                            val result = extras.getString("result_string")
                            webView.loadUrl("javascript:callbackScanQRCode(${JSONObject.quote(result.toString())})") //有返回参数，使用loadUrl()，无返回参数，用evaluateJavascript()
                        }
                    }
                }
            }
        //人脸识别
            500 -> {
                // Request 500, liveness check. The base64 image is placed inside a JSON object
                // literal and passed to callbackFaceVerify.
                if (data != null) {
                    val image = data.getStringExtra("face_image_base64")
                    webView.loadUrl("javascript:callbackFaceVerify({\"face_image_base64\":\"$image\"})") //有返回参数，使用loadUrl()，无返回参数，用evaluateJavascript()
                }
            }
        //人脸注册
            501 -> {
                // Request 501, face registration. It is the same as 500 but goes to
                // callbackFaceRegister.
                if (data != null) {
                    val image = data.getStringExtra("face_image_base64")
                    webView.loadUrl("javascript:callbackFaceRegister({\"face_image_base64\":\"$image\"})") //有返回参数，使用loadUrl()，无返回参数，用evaluateJavascript()
                }
            }
        }
    }

    /**
     * When there are as many camera ids as photos, each comment gets its id appended; for example
     * id 1 gives the comment followed by "1". With no ids the plain comment is used, and in any
     * other case only a log line is written.
     */
    private fun deliverSelfCameraPhotos(photos: List<String>?, cameraIds: ArrayList<Int>?, comment: String) {
        if (!photos.isNullOrEmpty() && cameraIds!!.isEmpty().not() && photos.size == cameraIds.size) {
            photos.forEachIndexed { index, path ->
                saveImage(path, comment + cameraIds[index])
            }
        } else if (!photos.isNullOrEmpty() && cameraIds!!.isEmpty()) {
            photos.forEachIndexed { _, path ->
                saveImage(path, comment)
            }
        } else {
            LogUtils.info("图片长度" + photos + ".size}与相机id长度不一致" + cameraIds!!.size)
        }
    }


    /**
     * Writes the same EXIF comment into every selected file; null or empty input does nothing.
     */
    private fun deliverSelectedFiles(selectedPaths: List<String>?, comment: String) {
        if (selectedPaths.isNullOrEmpty()) {
            return
        }
        selectedPaths.forEach {
            saveImage(it, comment)
        }
    }

    /**
     * Rewrites the EXIF UserComment of the image in place. Any exception, such as from a null path
     * or a file ExifInterface cannot handle, is only logged, and delivery goes on.
     */
    private fun saveImage(path: String?, comment: String) {
        try {
            val exifInterface = ExifInterface(path)
            exifInterface.setAttribute(ExifInterface.TAG_USER_COMMENT, comment)
            exifInterface.saveAttributes()
        } catch (ex: Exception) {
            LogUtils.errorInfo(ex.message)
        }
    }

    /**
     * When both callbacks are set, the multi-file callback takes priority. The chosen callback
     * gets one URI, or null to signal cancel, and is then cleared, so any later call for the same
     * request does nothing. reportVideoPath also sends the resolved path to saveVideoFilePath.
     */
    private fun deliverUploadResult(uri: Uri?, reportVideoPath: Boolean = false) {
        when {
            uploadCallbackArray != null -> {
                if (uri != null) {
                    uploadCallbackArray?.onReceiveValue(arrayOf(uri))
                    if (reportVideoPath) {
                        val path = FileUtils.getPath(this, uri, null)
                        webView.loadUrl("javascript:saveVideoFilePath(\"$path\")")
                    }
                } else {
                    uploadCallbackArray?.onReceiveValue(null)
                }
                uploadCallbackArray = null
            }
            uploadCallback != null -> {
                if (uri != null) {
                    uploadCallback?.onReceiveValue(uri)
                    if (reportVideoPath) {
                        val path = FileUtils.getPath(this, uri, null)
                        webView.loadUrl("javascript:saveVideoFilePath(\"$path\")")
                    }
                } else {
                    uploadCallback?.onReceiveValue(null)
                }
                uploadCallback = null
            }
        }
    }

    /**
     * 处理多选
     * @param uris
     */
    private fun deliverUploadResults(uris: Array<Uri>) {
        // The multi-file callback gets every URI. The single-file callback receives only the first
        // one, so the array must not be empty when it is the pending one.
        if (uploadCallbackArray != null) {
            uploadCallbackArray?.onReceiveValue(uris)
            uploadCallbackArray = null
        } else if (uploadCallback != null) {
            uploadCallback?.onReceiveValue(uris[0])
            uploadCallback = null
        }
    }

    /**
     * The accessors below are used by HybridWebChromeClient to store the page's callback before a
     * chooser opens.
     */
    fun setUploadCallback(uploadCallback: ValueCallback<Uri>?) {
        this.uploadCallback = uploadCallback
    }

    fun getUploadCallback(): ValueCallback<Uri>? {
        return uploadCallback
    }

    fun setUploadCallbackArray(uploadCallbackArray: ValueCallback<Array<Uri>>?) {
        this.uploadCallbackArray = uploadCallbackArray
    }

    fun getUploadCallbackArray(): ValueCallback<Array<Uri>>? {
        return uploadCallbackArray
    }

    /**
     * There are three permission cases. Camera capture needs CAMERA; gallery-only and the mixed
     * case need both storage permissions. Declining cancels the upload, while "grant" passes the
     * same flags to presenter.requestPhotoPickerPermission, and onPhotoPicker builds the same
     * picker.
     */
    private fun openPhotoPicker(viewPhoto: Boolean, camera: Boolean = true) {
        val task = {
            val pickerBuilder = PhotoPicker.builder().setShowCamera(camera).setPreviewEnabled(true)
            if (!viewPhoto) {
                pickerBuilder.setOpenCamera(true)
            }
            if (!isMultiple()) {
                pickerBuilder.setPhotoCount(1)
            }
            pickerBuilder.start(this)
        }
        val showTip = { tip: String ->
            QMUIDialog.MessageDialogBuilder(this).setTitle(getString(R.string.permission_request_title)).setMessage(tip).addAction(getString(R.string.btn_dialog_no_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
                deliverUploadResult(null)
            }).addAction(getString(R.string.goto_grant_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
                mPresenter!!.requestPhotoPickerPermission(viewPhoto, camera)
            }).show().setCancelable(false)
        }
        // viewPhoto false means open straight into the camera, which is why only the camera
        // permission is checked here.
        if (camera && !viewPhoto) {
            if (PermissionChecker.isGranted(RxPermissions(this), Manifest.permission.CAMERA)) {
                task()
            } else {
                showTip(getString(R.string.permission_photp_pick_camera_request_message))
            }
        } else {
            if (!camera && viewPhoto) {
                if (PermissionChecker.isGranted(RxPermissions(this), Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    task()
                } else {
                    showTip(getString(R.string.permission_camera_storage_request_message))
                }
            } else {
                if (PermissionChecker.isGranted(RxPermissions(this), Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    task()
                } else {
                    showTip(getString(R.string.permission_camera_storage_file_request_message))
                }
            }
        }

    }

    /**
     * Unless the page asked for the custom camera, this is the picker's direct camera mode. The
     * custom camera path needs CAMERA; declining cancels the upload.
     */
    private fun openCamera() {
        if (!useCustomCamera) {
            openPhotoPicker(false)
        } else {
            if (PermissionChecker.isGranted(RxPermissions(this), Manifest.permission.CAMERA)) {
                mPresenter!!.startCapture(1)
            } else {
                QMUIDialog.MessageDialogBuilder(this).setTitle(getString(R.string.permission_request_title)).setMessage(getString(R.string.permission_camera_request_message)).addAction(getString(R.string.btn_dialog_no_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                    dialog.dismiss()
                    deliverUploadResult(null)
                }).addAction(getString(R.string.goto_grant_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                    dialog.dismiss()
                    mPresenter!!.startCapture(1)
                }).show().setCancelable(false)
            }
        }

    }

    fun getActionSheet(): QMUIBottomSheet? {
        return actionSheet
    }

    private var installDialog: QMUIDialog? = null

    private var cityName: String? = null

    private fun showActionSheet() {

        if (actionSheet == null || actionSheetDirty) {
            val builder = QMUIBottomSheet.BottomGridSheetBuilder(this)
            var index = 0

            if (acceptType.contains("image")) {
                builder.addItem(R.drawable.icon_camera, getString(R.string.camera), 100, 0)
                index++
                if (useFile) {
                    builder.addItem(R.drawable.icon_pics, getString(R.string.pics), 101, 0)
                    index++
                }
            }
            if (acceptType.contains("audio")) {
                builder.addItem(R.drawable.icon_soundrec, getString(R.string.audiorec), 102, 0)
                index++
                if (useFile) {
                    builder.addItem(R.drawable.icon_soundadd, getString(R.string.soundadd), 103, 0)
                    index++
                }
            }
            if (acceptType.contains("video")) {
                // The last argument picks the grid row. Once four items exist, video items go to
                // the second row; for example image and audio with files give four items, so both
                // video items land on row 1.
                builder.addItem(R.drawable.icon_videorec, getString(R.string.videorec), 104, if (index >= 4) 1 else 0)
                index++
                if (useFile) {
                    // index is checked after the recording item was counted. With image and video
                    // plus files it is 3, so the video file item stays on row 0.
                    builder.addItem(R.drawable.icon_videoadd, getString(R.string.vidoadd), 105, if (index < 4) 0 else 1)

                }
            }
            // Cancel, and the cancel listener set after build, both answer the pending upload with
            // null, so the page is never left waiting.
            builder.setButtonText(getString(R.string.btn_cancel)).setButtonClickListener(View.OnClickListener {
                getActionSheet()?.dismiss()
                deliverUploadResult(null)
            })
            // The sheet closes before acting. Options that need a permission show a non-cancelable
            // dialog, where declining cancels the upload and "grant" starts the same action.
            builder.setOnSheetItemClickListener { dialog, itemView ->
                dialog.dismiss()
                when (itemView.tag) {
                    100 -> openCamera()
                    101 -> openPhotoPicker(true, false)
                    102 -> {
                        //声音
                        if (PermissionChecker.isGranted(RxPermissions(this), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)) {
                            // Request 201; the page-set audioMaxDuration limits the recording.
                            val audioIntent = Intent(this, AudioRecActivity::class.java)
                            audioIntent.putExtra("voiceMaxDuration", audioMaxDuration)
                            startActivityForResult(audioIntent, 201)
                        } else {
                            QMUIDialog.MessageDialogBuilder(this).setTitle(getString(R.string.permission_request_title)).setMessage(getString(R.string.permission_audio_request_message)).addAction(getString(R.string.btn_dialog_no_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                                dialog.dismiss()
                                deliverUploadResult(null)
                            }).addAction(getString(R.string.goto_grant_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                                dialog.dismiss()
                                val audioIntent = Intent(this, AudioRecActivity::class.java)
                                audioIntent.putExtra("voiceMaxDuration", audioMaxDuration)
                                startActivityForResult(audioIntent, 201)
                            }).show().setCancelable(false)
                        }

                    }
                    103 -> {
                        // Picks an audio file through the shared helper; it receives this activity
                        // as its argument.
                        selectAudioFile(this)
                    }
                    104 -> {
                        //视频
                        if (PermissionChecker.isGranted(RxPermissions(this), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
                            // Capture mode 2 with the page-set videoMaxDuration; the recording
                            // returns to onActivityResult.
                            mPresenter!!.startCapture(2, videoMaxDuration)
                        } else {
                            QMUIDialog.MessageDialogBuilder(this).setTitle(getString(R.string.permission_request_title)).setMessage(getString(R.string.permission_video_request_message)).addAction(getString(R.string.btn_dialog_no_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                                dialog.dismiss()
                                deliverUploadResult(null)
                            }).addAction(getString(R.string.goto_grant_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                                dialog.dismiss()
                                mPresenter!!.startCapture(2, videoMaxDuration)
                            }).show().setCancelable(false)
                        }

                    }
                    105 -> {
                        selectVideoFile(this)
                    }
                }
            }
            actionSheet = builder.build()
            actionSheet?.setOnCancelListener {
                deliverUploadResult(null)
            }
        }
        actionSheet?.show()
    }

    /**
     * Parses the city code, which throws if it is not a number. The code is used by the one-time
     * city check when multi-city mode is on.
     */
    override fun onLocationReceived(location: BDLocation) {
        cityCode = if (location.cityCode != null) {
            Integer.parseInt(location.cityCode)
        } else {
            null
        }
        cityName = location.city
        if (AppSysConfig.isMultiCity){
            checkCityChange()
        }

        val latitude = location.latitude
        val longitude = location.longitude
        // A leading "中国" is removed by replace, which drops every occurrence, and the location
        // description is appended. For example "中国北京市A路" plus "B附近" gives "北京市A路B附近".
        var address = if (location.addrStr?.startsWith("中国") == true) location.addrStr.replace("中国", "") else location.addrStr
        address += location.locationDescribe
        // The JSON is built by string concatenation without escaping. If either the address or the
        // description is null or empty, the page receives an error object instead of coordinates.
        locationJson = if (location.addrStr != null && "" != location.addrStr && location.locationDescribe != null && "" != location.locationDescribe) {
            "{\"latitude\":$latitude,\"longitude\":$longitude,\"address\":\"$address\"}"
        } else {
            "{\"error\":\"定位失败\"}"
        }
        webView.loadUrl("javascript:callbackLocation($locationJson)") //有返回参数，使用loadUrl()，无返回参数，用evaluateJavascript()
    }

    /**
     * On failure, the same error object used for an incomplete fix is stored and pushed to the
     * page.
     */
    override fun onLocationFailed() {
        locationJson = "{\"error\":\"定位失败\"}"
        webView.loadUrl("javascript:callbackLocation($locationJson)") //有返回参数，使用loadUrl()，无返回参数，用evaluateJavascript()
    }

    /**
     * The argument is placed raw in the script, so callers must pass JSON text; the WeChat
     * receiver and onWeiboUserInfo pass serialized maps.
     */
    override fun onUserInfo(userInfo: String) {
        webView.loadUrl("javascript:callbackUserInfo($userInfo)") //有返回参数，使用loadUrl()，无返回参数，用evaluateJavascript()
    }

    fun shareNewsCallback(result: String) {
        webView.loadUrl("javascript:callbackShareNews($result)")
    }

    override fun onCityUpdateInfo(cityInfo: String) {
        webView.loadUrl("javascript:callbackCityUpdateInfo($cityInfo)")
    }

    /**
     * Offers to install an already downloaded APK through the given FileProvider authority;
     * installing also finishes this activity, while "next time" only closes the dialog.
     */
    override fun onApkExists(apkFile: File, currentCity: CityBean) {
        val builder = QMUIDialog.MessageDialogBuilder(this).setTitle(R.string.tip).setMessage(getString(R.string.install_exsit_apk_tips)).addAction(R.string.btn_install, QMUIDialogAction.ActionListener { _, _ ->
            ApkInstaller.install(this, apkFile, "cn.com.pelrara.publicinspecthaidong.provider")
            this.finish()
        })
        builder.addAction(R.string.btn_install_next_time, QMUIDialogAction.ActionListener { dialog, _ ->
            dialog.dismiss()
        })
        installDialog = builder.show()
        installDialog?.setCancelable(false)
    }

    /**
     * Presenter entry point that ends an upload with a URI, or null to cancel.
     */
    override fun onUploadUri(uri: Uri?) {
        deliverUploadResult(uri)
    }

    /**
     * Called back by the presenter once photo permissions are settled; it builds the same picker
     * as openPhotoPicker.
     */
    override fun onPhotoPicker(viewPhoto: Boolean, camera: Boolean) {
        val pickerBuilder = PhotoPicker.builder().setShowCamera(camera).setPreviewEnabled(true)
        if (!viewPhoto) {
            pickerBuilder.setOpenCamera(true)
        }
        if (!multiple) {
            pickerBuilder.setPhotoCount(1)
        }
        pickerBuilder.start(this)
    }

    private fun downloadFile(url: String) {
        // The page passes a path relative to the current domain. For "/apk/v2/app.zip" the file is
        // fetched from the domain plus that path and saved under the download directory plus
        // "/apk/v2".
        val fileUrl = AppSysConfig.getCurrentDomainName() + url
        val localPath = StoragePaths.downloadDir() + File.separator + url.substring(0, url.lastIndexOf("/"))
        val rootDir = File(localPath)
        if (!rootDir.exists()) {
            rootDir.mkdirs()
        }
        val dialog = QMUITipDialog.CustomBuilder(this).setContent(R.layout.dialog_download_with_progress).create()
        dialog.setCancelable(false)
        val progressBar = dialog.findViewById<QMUIProgressBar>(R.id.dialog_download_progressBar)
        val progressText = dialog.findViewById<TextView>(R.id.dialog_download_text)
        progressBar.setQMUIProgressBarTextGenerator { _, value, maxValue -> "${100 * value / maxValue}%" }
        // Filled by onDownloadTotalSize, captured by the progress callback, and shown in KB by
        // dividing by 1000; for example 2048000 bytes shows as 2048KB.
        var totalSize = 0
        val downloader = DownloaderConfig().setThreadNum(3).setDownloadUrl(fileUrl).setSaveDir(rootDir).setDownloadListener(object : DownloadProgressListener {

            override fun onStopDownload() {
                Toast.makeText(this@H5WebViewActivity, "停止下载", Toast.LENGTH_SHORT)
                        .show()
            }

            override fun onPauseDownload() {
                Toast.makeText(this@H5WebViewActivity, "暂停下载", Toast.LENGTH_SHORT)
                        .show()
            }

            override fun onDownloadFailed() {
                Toast.makeText(this@H5WebViewActivity, "下载失败", Toast.LENGTH_SHORT)
                        .show()
            }

            override fun updateDownloadProgress(byteSize: Int, percent: Float, speed: Float) {
                LogUtils.info("$byteSize,$percent,$speed")
                progressBar.progress = percent.toInt()
                progressText.text = "${byteSize / 1000}KB/${totalSize / 1000}KB  ${speed}KB/s" //下载速度 百分比
            }

            override fun onDownloadSuccess(filePath: String?) {
                dialog.dismiss()
                Toast.makeText(this@H5WebViewActivity, "下载完成", Toast.LENGTH_SHORT)
                        .show()
                // The archive is unzipped next to itself, and the file with the same name but
                // ".apk" in place of ".zip" is installed. For example app.zip leads to installing
                // app.apk.
                FileUtils.unzip(filePath, rootDir.absolutePath)
                ApkInstaller.install(this@H5WebViewActivity, File(filePath?.replace(".zip", ".apk", true)), "cn.com.pelrara.publicinspecthaidong.provider")
            }

            override fun onDownloadTotalSize(resLength: Int) {
                // 获取文件总大小
                totalSize = resLength
                LogUtils.info("onDownloadTotalSize$resLength")
            }

        }).buildWolf(this)
        // Checks for partial data from an earlier run; when there is some, the toast says the
        // download will resume, before the dialog shows and the download starts.
        downloader.readHistory(object : HistoryCallback {

            override fun onReadHistory(progress: Int, total: Int) {
                //如果文件下载历史不为空，给出提示
                if (progress > 0 && total > 0) {
                    Toast.makeText(this@H5WebViewActivity,
                            "您上次已下载" + progress / 1000 + "KB，这次将继续下载", Toast.LENGTH_SHORT)
                            .show()
                }
                LogUtils.info("readHistory$progress,$total")
            }
        })
        dialog.show()
        downloader.startDownload()
    }

    /**
     * Derives the saved name from the URL-decoded link. With a query, a parameter starting with
     * "mediaName" supplies it, otherwise the last path segment before "?"; for example
     * ".../get?id=1&mediaName=a.pdf" gives a.pdf and ".../get?id=1" gives get.
     */
    private fun enqueueDownloadFor(url: String) {
        var fileName: String
        try {
            val decodedUrl = URLDecoder.decode(url, "utf-8")
            if (decodedUrl.contains("?")) {
                val query = decodedUrl.substring(decodedUrl.indexOf("?") + 1)
                val mediaName = query.split("&").firstOrNull { it.startsWith("mediaName") }?.substringAfter("=")
                fileName = (mediaName ?: decodedUrl.substringBefore("?")).substringAfterLast("/")
            } else {
                fileName = decodedUrl.substring(decodedUrl.lastIndexOf("/") + 1, decodedUrl.length)
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            LogUtils.errorInfo("url解析失败")
            fileName = ""
        } catch (e: JSONException) {
            e.printStackTrace()
            fileName = ""
        }
        // The request uses the original encoded URL; only the file name comes from the decoded
        // text.
        val request = DownloadManager.Request(Uri.parse(url))
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            request.setAllowedOverMetered(true)
        }
        request.setVisibleInDownloadsUi(true)
        request.setAllowedOverRoaming(true)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        // The file goes to the public download directory under the derived name; an empty name is
        // passed through as is.
        request.setDestinationInExternalPublicDir(StoragePaths.publicDownloadDir(), fileName)
        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The returned id is only logged; DownloadCompleteReceiver handles whichever id the
        // completion broadcast carries.
        val downloadId = downloadManager.enqueue(request)
        Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show()
        LogUtils.info(downloadId.toString())
    }

    /**
     * From API 21, content is laid out under a transparent status bar. On API 19 and 20 the
     * translucent status flag is set instead, and below API 19 nothing changes.
     */
    private fun setStatusBarTransparent(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity.window
                val decorView = window.decorView
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else {

                val window = activity.window
                val attributes = window.attributes
                val flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                attributes.flags = attributes.flags or flagTranslucentStatus
                window.attributes = attributes
            }
        }
    }

    /**
     * Undoes setStatusBarTransparent for the same API ranges. On API 21+ only the system UI flags
     * are reset; the window flags and colour it set are left as they are.
     */
    private fun clearTransparentStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity.window
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
    }

    /**
     * Reads the system status_bar_height dimension in pixels; it is 0 below API 19 or when the
     * resource is missing.
     */
    private fun resolveStatusBarHeight(): Int {
        var statusBarHeight = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId)
            }
        }
        return statusBarHeight
    }

    /**
     * 检查有没有安装新浪微博客户端
     */
    fun isWeiboInstalled(): Boolean {
        // Goes through every installed package looking for the Weibo client's package name.
        val packageInfos = packageManager.getInstalledPackages(0)
        if (packageInfos != null) {
            for (i in packageInfos.indices) {
                if (packageInfos[i].packageName == "com.sina.weibo") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 微博授权
     */
    fun authorizeWeibo() {
        // A successful login passes the token and uid to the presenter, which reports back through
        // onWeiboUserInfo. Any exception there is swallowed, so the page gets no reply.
        this.wbApi.authorize(this, object : WbAuthListener {
            override fun onComplete(token: Oauth2AccessToken) {
                try {
                    mPresenter!!.getWeiboUserInfo(token.accessToken, token.uid)
                } catch (e: Exception) {
                }

            }

            override fun onError(uiError: UiError?) {
                uiError?.run { LogUtils.errorInfo(this.errorMessage) }
            }

            override fun onCancel() {
                showMessage("已取消授权")
            }
        })
    }

    /**
     * Maps Weibo gender "m" and "f" to 男 and 女, and anything else to "". The map is serialized and
     * sent through callbackUserInfo; a null profile or any failure is swallowed, so the page gets
     * no reply.
     */
    override fun onWeiboUserInfo(weiboUserInfo: WeiboUserInfo?) {
        LogUtils.info(weiboUserInfo.toString())
        try {
            val name = weiboUserInfo!!.screen_name
            var sex = ""
            if (weiboUserInfo.gender == "m") {
                sex = "男"
            } else if (weiboUserInfo.gender == "f") {
                sex = "女"
            }
            val headurl = weiboUserInfo.avatar_large
            val openid = weiboUserInfo.id
            val map = HashMap<String, Any?>()
            map["nickName"] = name
            map["gender"] = sex
            map["imageUrl"] = headurl
            map["openId"] = openid
            map["errorCode"] = 0
            map["errorMsg"] = ""
            onUserInfo(map.gson)
        } catch (e: Exception) {

        }
    }

    private fun initSpeechRecognizer() {
        // The parameters below set up cloud Mandarin dictation returning UTF-8 text; startRecord
        // uses this recognizer.
        speechRecognizer = SpeechRecognizer.createRecognizer(this, initListener)

        //设置听写参数，详见SDK中《MSC Reference Manual》文件夹下的SpeechConstant类
        speechRecognizer?.setParameter("engine_type", "cloud")
        speechRecognizer?.setParameter("text_encoding", "utf-8")
        speechRecognizer?.setParameter("domain", "iat")//短信和日常用语：iat (默认)
        speechRecognizer?.setParameter("language", "zh_cn")
        speechRecognizer?.setParameter("accent", "mandarin")
    }

    fun getSpeechRecognizer(): SpeechRecognizer? {
        return this.speechRecognizer
    }

    fun getAcceptType(): String {
        return acceptType
    }

    fun setAcceptType(acceptType: String) {
        this.acceptType = acceptType
    }

    fun isMultiple(): Boolean {
        return multiple
    }

    fun setMultiple(multiple: Boolean) {
        this.multiple = multiple
    }

    fun isUseFile(): Boolean {
        return useFile
    }

    fun setUseFile(useFile: Boolean) {
        this.useFile = useFile
    }

    fun setUseCustomCamera(useCustomCamera: Boolean) {
        this.useCustomCamera = useCustomCamera
    }

    /**
     * Request 400; the scan result is handled in onActivityResult.
     */
    override fun openScanQRCode() {
        startActivityForResult(Intent(this, CaptureActivity::class.java), 400)
    }

    /**
     * Request 205; the photos and camera ids come back in onActivityResult.
     */
    override fun openCustomCamera() {
        startActivityForResult(Intent(this, CustomCameraActivity::class.java), 205)
    }

    override fun onImeiReceived(imei: String) {
        this.imei = imei
    }

    /**
     * Share sheet with tags 301 to 303 for the three WeChat scenes and 304 for Weibo. Weibo is
     * checked for installation first and uses wbApi, so it relies on initMainPage having run.
     */
    fun shareNews(value: String) {
        val builder = QMUIBottomSheet.BottomGridSheetBuilder(this)
        builder.addItem(
                R.drawable.umeng_socialize_wechat,
                getString(R.string.wechat),
                301,
                0
        ).addItem(
                R.drawable.umeng_socialize_wxcircle,
                getString(R.string.wxcircle),
                302,
                0
        ).addItem(
                R.drawable.umeng_socialize_fav,
                getString(R.string.fav),
                303,
                0
        ).addItem(
                R.drawable.umeng_socialize_weibo,
                getString(R.string.weibo),
                304,
                0
        ).setButtonText(getString(R.string.share_cancel))
        builder.setOnSheetItemClickListener { dialog, itemView ->
            dialog.dismiss()
            when (itemView.tag) {
                301 -> shareToWechat(value, SendMessageToWX.Req.WXSceneSession, this)
                302 -> shareToWechat(value, SendMessageToWX.Req.WXSceneTimeline, this)
                303 -> shareToWechat(value, SendMessageToWX.Req.WXSceneFavorite, this)
                304 -> {
                    if (!isWeiboInstalled()) {
                        Toast.makeText(this, "您还未安装新浪微博客户端", Toast.LENGTH_SHORT).show()
                    } else {
                        shareToWeibo(value, wbApi, this)
                    }
                }
            }
        }.build().show()


    }

    /**
     * JS 调用
     */
    inner class JsBridge {

        /**
         * parseInt throws on a code that is not a number; the result reaches the page later
         * through onCityUpdateInfo.
         */
        @JavascriptInterface
        @Throws(PackageManager.NameNotFoundException::class)
        fun getUpdateInfo(cityCode: String) {
            mPresenter!!.checkCityUpdate(Integer.parseInt(cityCode))
        }

        @JavascriptInterface
        fun startUpdate(apkPath: String) {
            // downloadFile builds dialogs, so it runs on the UI thread rather than the bridge
            // thread.
            runOnUiThread { downloadFile(apkPath) }
        }

        @JavascriptInterface
        fun exit() {
            // Finishes the activity, removes the push alias, then ends the whole process with
            // System.exit.
            this@H5WebViewActivity.finish()
            JPushInterface.deleteAlias(this@H5WebViewActivity, 0)
            System.exit(0)
        }

        @JavascriptInterface
        fun shareApk() {
            // The download link depends on isPlugin: a download page in plugin builds, otherwise a
            // fixed APK path on the app server.
            val baseUrl = AppSysConfig.getAppServerUrl()
            val url = if (AppSysConfig.isPlugin) {
                baseUrl + "/down/down.jsp"
            } else {
                baseUrl + "/update/publicinspect/PublicInspect.apk"
            }
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            val title = resources.getString(R.string.app_name)
            shareIntent.putExtra(Intent.EXTRA_TEXT, "分享一款集爆料、生活、服务于一体的app-" + title + "，下载地址为：" + url)
            shareIntent.type = "text/plain"

            //设置分享列表的标题，并且每次都显示分享列表
            this@H5WebViewActivity.startActivity(Intent.createChooser(shareIntent, title + "分享"))
        }

        @JavascriptInterface
        @Throws(JSONException::class)
        fun shareInfoToSystem(infoStr: String) {
            // optString returns "" and never null, so the null check always passes. An empty title
            // shares the URL alone; malformed JSON throws back into the bridge call.
            val infoObj = JSONObject(infoStr)
            LogUtils.info("shareInfoToSystem" + infoObj.toString())
            //{"text":"title","url":"..."}
            val infoTitle = infoObj.optString("text")
            val infoUrl = infoObj.optString("url")
            if (infoTitle != null && infoUrl != null) {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                if (infoTitle != "")
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "$infoTitle，点击查看:$infoUrl")
                else
                    shareIntent.putExtra(Intent.EXTRA_TEXT, infoUrl)
                shareIntent.type = "text/plain"

                //设置分享列表的标题，并且每次都显示分享列表
                this@H5WebViewActivity.startActivity(Intent.createChooser(shareIntent, "市民通分享"))
            }
        }

        @JavascriptInterface
        fun shareApkWithInviteCode(inviteCode: String) {
            val baseUrl = AppSysConfig.getAppServerUrl()
            val url = if (AppSysConfig.isPlugin) {
                baseUrl + "/down/down.jsp"
            } else {
                baseUrl + "/update/publicinspect/PublicInspect.apk"
            }

            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND

            val title = resources.getString(R.string.app_name)
            // The invite code is added to the share text only when it is not empty; the link is
            // chosen the same way as in shareApk.
            if (inviteCode.isEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, "分享一款集爆料、生活、服务于一体的app-" + title + "，下载地址为：" + url)
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, "分享一款集爆料、生活、服务于一体的app-" + title + "，我的邀请码是" + inviteCode + "，下载地址为：" + url)
            }
            shareIntent.type = "text/plain"

            //设置分享列表的标题，并且每次都显示分享列表
            this@H5WebViewActivity.startActivity(Intent.createChooser(shareIntent, "市民通分享"))
        }

        @JavascriptInterface
        fun dialing(telephone: String) {
            // ACTION_VIEW with a tel: URI opens the dialer with the number filled in and does not
            // place the call.
            val phone = telephone.trim()
            val uri = Uri.parse("tel:$phone")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        @JavascriptInterface
        fun chooseCity() {
            // Does nothing unless multi-city mode is on; the city list comes from AppSysConfig.
            if (AppSysConfig.isMultiCity) {
                startActivity<ChooseCityActivity>("city" to AppSysConfig.citys)
            }
        }

        @JavascriptInterface
        fun canChooseCity(): Boolean {
            return AppSysConfig.isMultiCity
        }

        @JavascriptInterface
        fun loadFinish() {
            // Posts H5_LOAD_FINISH with true, which flushes stored push messages and ends the
            // loading state in h5LoadFinish.
            EventBus.getDefault().post(true, "H5_LOAD_FINISH")
        }

        @JavascriptInterface
        fun getChannelId(): String {
            return imei
        }

        @JavascriptInterface
        fun getLocationInfo(): String {
            // Re-runs the mock-location check on each call. When checking is on and a mock is
            // found, a warning is shown and no new fix is requested.
            AppSysConfig.isVirtualLocation = VirtualEnvDetector.checkVirtualLocation(this@H5WebViewActivity, AppSysConfig.virtualLocatePkg)
            LogUtils.info("H5WebViewActivity SysConfig.isVirtualLocation = " + AppSysConfig.isVirtualLocation)
            if (AppSysConfig.needChecking && AppSysConfig.isVirtualLocation) {
                val message = AppSysConfig.virtualDeviceMessage ?: "客户端运行环境不安全，请联系管理员"
                QMUIDialog.MessageDialogBuilder(this@H5WebViewActivity).setTitle(R.string.tip).setMessage(message).addAction(R.string.btn_ok, QMUIDialogAction.ActionListener { dialog, _ ->
                    dialog.dismiss()
                }).show().setCancelable(false)

            } else {
                //需要强制打开GPS
                if (!mPresenter!!.isLocationEnabled(this@H5WebViewActivity, false)) {
                    Toast.makeText(this@H5WebViewActivity, "请打开定位，便于我们更好的确定案件发生位置！", Toast.LENGTH_LONG).show()
                    openLocationSettings()
                }
                LogUtils.info("重新获取当前位置")
                // The new fix arrives later through callbackLocation, so the value returned below
                // is the previous locationJson, or "" before any fix.
                mPresenter!!.requestLocation()
                LogUtils.info(locationJson)
            }
            return locationJson
        }

        @JavascriptInterface
        @Throws(Throwable::class)
        fun getPkgNames(): String {
            return AppPackageChecker.getInstalledPackageNames(this@H5WebViewActivity)
        }

        @JavascriptInterface
        fun getIsVirtualDevice(): String {
            // Returns "1" or "0", the format the page expects for this flag; getIsVirtualLocation
            // does the same for location.
            return if (AppSysConfig.isVirtualDevice) "1" else "0"
        }

        @JavascriptInterface
        fun getIsVirtualLocation(): String {
            return if (AppSysConfig.isVirtualLocation) "1" else "0"
        }

        @JavascriptInterface
        fun getClientExtendInfo(): String {
            // Builds a comma-separated key:value string, for example
            // "brand:B,model:M,android:9,iAppCount:120,sAppCount:40". The multiStage and
            // virtualStage entries are added only when the detector recorded them.
            var clientExtendInfo = "brand:" + Build.BRAND +
                    ",model:" + Build.MODEL + ",android:" + Build.VERSION.RELEASE +
                    ",iAppCount:" + VirtualEnvDetector.getInstalledAppCount(this@H5WebViewActivity) +
                    ",sAppCount:" + VirtualEnvDetector.getSystemAppCount(this@H5WebViewActivity)
            if (VirtualEnvDetector.virtualCheckType != null) {
                clientExtendInfo += ",multiStage:" + VirtualEnvDetector.virtualCheckType
            }
            if (VirtualEnvDetector.locationCheckType != null) {
                clientExtendInfo += ",virtualStage:" + VirtualEnvDetector.locationCheckType
            }
            return clientExtendInfo
        }

        @JavascriptInterface
        fun getVersionName(): String {
            return DeviceUtils.getVersionName(this@H5WebViewActivity)
        }

        @JavascriptInterface
        fun openPhotoPreview(index: Int, urls: Array<String>) {
            val photos = ArrayList<String>()
            for (i in urls.indices) {
                photos.add(urls[i] + "#url_ignore")
            }
            PhotoPreview.builder().setPhotos(photos).setCurrentItem(index).setShowDeleteButton(false).start(this@H5WebViewActivity)
        }

        @JavascriptInterface
        fun openMediaPreview(index: Int, urls: Array<String>, types: Array<String>) {
            val photos = ArrayList<String>()
            for (i in urls.indices) {
                photos.add(urls[i] + "#url_ignore")
            }
            PhotoPreview.builder().setPhotos(photos).setCurrentItem(index).setShowDeleteButton(false).start(this@H5WebViewActivity)
        }


        @JavascriptInterface
        fun shareNews(value: String): String {
            var tips = ""
            if (!PublicApp.wxApi!!.isWXAppInstalled) {
                LogUtils.errorInfo("未安装微信客户端")
                tips = "您还未安装微信客户端"
            } else {
                this@H5WebViewActivity.shareNews(value)
            }
            return tips
        }

        @JavascriptInterface
        fun wxLogin(): String {
            LogUtils.info("微信授权登录")
            var tips = ""
            if (!PublicApp.wxApi!!.isWXAppInstalled) {
                LogUtils.errorInfo("未安装微信客户端")
                tips = "您还未安装微信客户端"
            } else {
                mPresenter!!.wxLogin()
            }
            return tips
        }

        @JavascriptInterface
        fun appToMiniPrograme(miniprogramCode: String, openId: String?): String {
            LogUtils.info("微信授权登录")
            var tips = ""
            if (!PublicApp.wxApi!!.isWXAppInstalled) {
                LogUtils.errorInfo("未安装微信客户端")
                tips = "您还未安装微信客户端"
            } else {
                mPresenter!!.openMiniProgram(miniprogramCode, openId)
            }
            return tips
        }

        @JavascriptInterface
        fun qqLogin(): String {
            LogUtils.info("QQ授权登录")
            var tips = ""
            if (mPresenter!!.isQQInstalled()) {
                mPresenter!!.qqLogin()
            } else {
                tips = "您还未安装QQ客户端"
            }
            return tips
        }

        @JavascriptInterface
        fun openScanQRCode() {
            // Capture mode 3 starts the scan once CAMERA is granted; declining only closes the
            // dialog, without any reply to the page.
            if (PermissionChecker.isGranted(RxPermissions(this@H5WebViewActivity), Manifest.permission.CAMERA)) {
                mPresenter!!.startCapture(3)
            } else {
                QMUIDialog.MessageDialogBuilder(this@H5WebViewActivity).setTitle(getString(R.string.permission_request_title)).setMessage(getString(R.string.permission_camera_scan_request_message)).addAction(getString(R.string.btn_dialog_no_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                    dialog.dismiss()
                }).addAction(getString(R.string.goto_grant_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                    dialog.dismiss()
                    mPresenter!!.startCapture(3)
                }).show().setCancelable(false)
            }
        }


        @JavascriptInterface
        fun acceptType(acceptType: String) {
            // The cached upload sheet is marked for rebuild only when the value actually changes,
            // so setting the same type again keeps it.
            if (this@H5WebViewActivity.getAcceptType() != acceptType) {
                actionSheetDirty = true
            }
            this@H5WebViewActivity.setAcceptType(acceptType)
        }

        @JavascriptInterface
        fun isMultiple(isMultiple: Boolean) {
            // As with acceptType, only a real change marks the sheet for rebuild.
            if (this@H5WebViewActivity.isMultiple() != isMultiple) {
                actionSheetDirty = true
            }
            this@H5WebViewActivity.setMultiple(isMultiple)
        }

        @JavascriptInterface
        fun isUseFile(isUseFile: Boolean) {
            // The useFile flag decides whether the gallery and file entries appear, so a change
            // marks the sheet for rebuild.
            if (this@H5WebViewActivity.isUseFile() != isUseFile) {
                actionSheetDirty = true
            }
            setUseFile(isUseFile)
        }

        @JavascriptInterface
        fun isUseCustomCamera(isUseCustomCamera: Boolean) {
            // This flag only affects openCamera and not the sheet's items, so no rebuild is
            // needed.
            setUseCustomCamera(isUseCustomCamera)
        }

        @JavascriptInterface
        fun visitorLogin(): String {
            return imei
        }

        @JavascriptInterface
        fun setAlias(alias: Int) {
            JPushInterface.setAlias(this@H5WebViewActivity, 0, alias.toString())
        }

        @JavascriptInterface
        fun deleteAlias() {
            JPushInterface.deleteAlias(this@H5WebViewActivity, 0)
        }

        @JavascriptInterface
        fun startRecord() {
            // With permission, it starts recording and dictation; the text returns through
            // callbackRecord. On the grant path the same two calls run after the dialog closes.
            if (PermissionChecker.isGranted(RxPermissions(this@H5WebViewActivity), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)) {
                mPresenter!!.initRecord()
                //开始听写。如何判断一次听写结束：OnResult isLast=true 或者 onError
                getSpeechRecognizer()?.startListening(recognizerListener)
            } else {
                QMUIDialog.MessageDialogBuilder(this@H5WebViewActivity).setTitle(getString(R.string.permission_request_title)).setMessage(getString(R.string.permission_audio_request_message)).addAction(getString(R.string.btn_dialog_no_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                    dialog.dismiss()
                }).addAction(getString(R.string.goto_grant_permission), QMUIDialogAction.ActionListener { dialog, _ ->
                    dialog.dismiss()
                    mPresenter!!.initRecord()
                    getSpeechRecognizer()?.startListening(recognizerListener)
                }).show().setCancelable(false)
            }
        }

        @JavascriptInterface
        fun stopRecord() {
            // Throws if the recognizer was never created, as in web-view-only mode.
            getSpeechRecognizer()!!.stopListening()
        }

        @JavascriptInterface
        fun getRecordPermissions() {
            this@H5WebViewActivity.checkAudioPermission()
        }

        @JavascriptInterface
        fun getStatusBarHeight(): Int {
            // 接口使用规范：getStatusBarHeight方法，必须在方法第一行按照如下代码：
            if (!statusBarPending) {
                statusBarPending = true
                runOnUiThread {
                    this@H5WebViewActivity.setStatusBarTransparent(this@H5WebViewActivity)
                }
            }

            // The pixel height from resolveStatusBarHeight goes through DeviceUtils.dpToPixel
            // before being returned, so the page receives that converted value.
            return DeviceUtils.dpToPixel(this@H5WebViewActivity, this@H5WebViewActivity.resolveStatusBarHeight().toFloat()).toInt()
        }

        @JavascriptInterface
        fun weiboLogin(): String {
            LogUtils.info("新浪微博授权登录")
            var tips = ""
            // Returns "" when authorization started, or a message when the Weibo client is
            // missing; the profile arrives later through onWeiboUserInfo.
            if (isWeiboInstalled()) {
                authorizeWeibo()
            } else {
                tips = "您还未安装新浪微博客户端"
            }
            return tips
        }

        @JavascriptInterface
        fun goShenyangReport(personName: String, cellPhone: String, token: String, password: String) {
            // AppSysConfig.token and password are written before navigating, so they are set when
            // the routed report screen opens; the token argument is not used.
            AppSysConfig.token = cellPhone
            AppSysConfig.password = password
            ARouter.getInstance().build("/report/report", "shenyang").withString("personName", personName).withString("cellPhone", cellPhone).navigation()
        }

        @JavascriptInterface
        fun goXuzhouVideoPreview(sysCode: String) {
            // Routes to the preview screen in the named group, passing only the system code.
            ARouter.getInstance().build("/video/preview", "xuzhou").withString("sysCode", sysCode).navigation()
        }

        @JavascriptInterface
        fun clearCache() {
            // Runs on the UI thread because WebView methods must be called there; it clears the
            // same data as the clearCacheEnabled branch of loadPage, without clearing history.
            runOnUiThread {
                this@H5WebViewActivity.webView.clearCache(true)
                this@H5WebViewActivity.webView.clearFormData()
                this@H5WebViewActivity.cacheDir.deleteRecursively()
                this@H5WebViewActivity.deleteDatabase("webview.db")
                this@H5WebViewActivity.deleteDatabase("webviewCache.db")
            }
        }

        @JavascriptInterface
        fun hasGPSPermisson(): Boolean {
            // Checks only fine location, not coarse.
            return ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }

        @JavascriptInterface
        fun getGPSPermission() {
            mPresenter!!.requestGpsPermission()
        }

        @JavascriptInterface
        fun checkGpsState(): Boolean {
            // Passes true to the presenter's location check, as initMainPage does; getLocationInfo
            // passes false.
            return mPresenter!!.isLocationEnabled(this@H5WebViewActivity, true)
        }

        @JavascriptInterface
        fun OpenGPS() {
            // Opens system location settings, or general settings if those cannot be opened.
            this@H5WebViewActivity.openLocationSettings()
        }

        @JavascriptInterface
        fun getAppName(): String {
            return resources.getString(R.string.app_name)
        }

        @JavascriptInterface
        fun excuteSelfTest() {
            ARouter.getInstance().build("/app/selftest").navigation()
        }

        @JavascriptInterface
        fun openPhoneBrowser(url: String) {
            // Any URI the page passes is handed to an external app through ACTION_VIEW.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            this@H5WebViewActivity.startActivity(intent)
        }

        @JavascriptInterface
        fun openWebView(url: String) {
            // Opens the URL in a separate WebViewActivity instead of this bridge-enabled view.
            val intent = Intent(this@H5WebViewActivity, WebViewActivity::class.java)
            intent.putExtra("url", url)
            this@H5WebViewActivity.startActivity(intent)
        }

        @JavascriptInterface
        fun saveUserInfo(userInfoStr: String) {
            // The stored copy is replaced asynchronously. If the JSON does not parse, the error is
            // logged and AppSysConfig.userInfo keeps its previous value.
            PreferenceStore.removeObjForKey(this@H5WebViewActivity, "USER_INFO")
            LogUtils.info("userInfo" + userInfoStr)
            PreferenceStore.saveAsyncString(this@H5WebViewActivity, "USER_INFO", userInfoStr)
            try {
                AppSysConfig.userInfo = Gson().fromJson(userInfoStr, UserInfo::class.java)
            } catch (e:Exception){
                LogUtils.error(e)
            }

        }

        @JavascriptInterface
        fun setAudioMaxDuration(duration: Int) {
            // Updates the shared limit that the next audio recording from the upload sheet uses.
            audioMaxDuration = duration
        }

        @JavascriptInterface
        fun setVideoMaxDuration(duration: Int) {
            // Updates the shared limit passed to startCapture for the next video recording.
            videoMaxDuration = duration
        }

        @JavascriptInterface
        fun reloadPage() {
            // loadPage touches views and the WebView, so it is posted to the UI thread.
            runOnUiThread {
                this@H5WebViewActivity.loadPage()
            }
        }

        @JavascriptInterface
        fun playVideoByUrl(videoFilePath: String) {
            val intent = Intent(Intent.ACTION_VIEW)
            // Builds a file: URI from the path and asks another app to play it as video.
            val file = File(videoFilePath)
            intent.setDataAndType(Uri.fromFile(file), "video/*")
            this@H5WebViewActivity.startActivity(intent)
        }

        @JavascriptInterface
        fun openOtherApp(thirdPkgName: String, thirdMainActCls: String) {
            // An installed app is launched at the given activity in a new task; otherwise the
            // presenter handles getting it.
            val canOpen = mPresenter!!.isAppInstalled(thirdPkgName)
            if (canOpen) {
                val intent = Intent(Intent.ACTION_MAIN, null)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.component = ComponentName(thirdPkgName, thirdMainActCls)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this@H5WebViewActivity.startActivity(intent)
            } else {
                mPresenter!!.downloadOtherApp(this@H5WebViewActivity, thirdPkgName)
            }
        }

        @JavascriptInterface
        fun faceLiveDetect() {
            // 活体检测
            val intent = Intent(this@H5WebViewActivity, FaceLiveDetectActivity::class.java)
            val bundle = Bundle()
            // The face mode is passed as its ordinal, and request 500 is also sent as an extra;
            // the image returns through callbackFaceVerify.
            bundle.putInt("face_mode", FaceMode.LIVE_DETECT.ordinal)
            intent.putExtras(bundle)
            intent.putExtra("Request_Code", 500)
            this@H5WebViewActivity.startActivityForResult(intent, 500)
        }

        /**
         * 人脸注册，返回人脸数据
         */
        @JavascriptInterface
        fun faceDetectRegister() {
            // The same launch as faceLiveDetect, but in REGISTER mode with request 501; the image
            // returns through callbackFaceRegister.
            val intent = Intent(this@H5WebViewActivity, FaceLiveDetectActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("face_mode", FaceMode.REGISTER.ordinal)
            intent.putExtras(bundle)
            intent.putExtra("Request_Code", 501)
            this@H5WebViewActivity.startActivityForResult(intent, 501)
        }

        @JavascriptInterface
        fun md5():String{
            return "pelrara"
        }
    }

    /**
     * 支持H5页面请求webview交互
     */
    inner class HybridWebViewClient : WebViewClient() {

        /**
         * Analytics URLs are first passed to the Umeng hybrid SDK, and errors there are only
         * printed. Then every URL is consumed: http(s) on the same host as currentUrl loads here,
         * other hosts open externally, baidumap links open the map app, and any other scheme is
         * dropped.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            try {
                LogUtils.info("UMHybrid shouldOverrideUrlLoading url: $url")

                val decodedUrl = URLDecoder.decode(url, "UTF-8")
                if (url.startsWith("umanalytics")) {
                    val instance = UMHBAnalyticsSDK.getInstance(baseActivity())
                    instance.execute(decodedUrl, view)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            when {
                url.startsWith("http:") || url.startsWith("https:") -> {
                    // 只有本站页面在带jsInterface的webview中打开，其它网站交给手机浏览器
                    if (Uri.parse(url).host == Uri.parse(currentUrl).host) {
                        // Only pages on the host of currentUrl stay in this bridge-enabled
                        // WebView; for example, with currentUrl on host A, a link to host B opens
                        // in an external browser.
                        view.loadUrl(url)
                    } else {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                    return true
                }
                url.startsWith("baidumap://")//调用百度地图客户端
                -> {
                    val uri = Uri.parse(url)
                    // The map app is opened only if its package is installed; otherwise a toast
                    // asks the user to install it.
                    val isInstallBaiDu = AppPackageChecker.isAppInstalled(this@H5WebViewActivity, "com.baidu.BaiduMap")
                    if (isInstallBaiDu) {
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    } else {
                        Toast.makeText(this@H5WebViewActivity, "检测到您未安装地图APP，无法开始导航，建议您安装最新版的百度地图APP", Toast.LENGTH_SHORT).show()
                    }

                    return true
                }
                else ->
                    // 其它协议不处理
                    return true
            }
        }

        /**
         * A certificate error cancels that load; no page is shown on an SSL failure.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            LogUtils.errorInfo("onReceivedSslError")
            // 证书校验失败时不继续加载
            handler?.cancel()
        }

        /**
         * While the first load is pending, a failed request whose URL contains "cityCode=" posts
         * H5_LOAD_FINISH with false and finishes the activity. Any other failure is only logged.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            if (isLoading) {
                val webUrl: String = request!!.url.toString()
                if (webUrl.contains("cityCode=")) {
                    isLoading = false
                    LogUtils.info("连不上")
                    EventBus.getDefault().post(false, "H5_LOAD_FINISH")
                    this@H5WebViewActivity.finish()
                }
            }
            LogUtils.errorInfo("onReceivedError:" + error?.description + ",url:" + request?.url)
        }

        /**
         * Older-API form of the same rule; failingUrl may be null and then becomes the text
         * "null", which never matches.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            if (isLoading && failingUrl.toString().contains("cityCode=")) {
                isLoading = false
                LogUtils.info("连不上")
                EventBus.getDefault().post(false, "H5_LOAD_FINISH")
                this@H5WebViewActivity.finish()
            }
            LogUtils.errorInfo("onReceivedError:$description,url:$failingUrl")
        }

        /**
         * HTTP error statuses follow the same cityCode rule as network errors.
         */
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            if (isLoading) {
                val webUrl: String = request!!.url.toString()
                if (webUrl.contains("cityCode=")) {
                    isLoading = false
                    LogUtils.info("连不上")
                    EventBus.getDefault().post(false, "H5_LOAD_FINISH")
                    this@H5WebViewActivity.finish()
                }
            }
            // Assumes request is non-null for the log line.
            LogUtils.errorInfo("onReceivedHttpError:" + request!!.url)
        }

        /**
         * 针对API 21及以上的请求拦截
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            // Sends API 21+ requests to the URL-based form, so the interceptor sees one kind of
            // input.
            return shouldInterceptRequest(view, request.url.toString())
        }

        /**
         * 针对API 21以下的请求拦截
         */
        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            // A null response lets the WebView fetch the resource normally.
            return resourceInterceptor.intercept(this@H5WebViewActivity, url)
        }

    }

    /**
     * 支持H5页面请求webview交互
     */
    inner class HybridWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // Re-enables the JS crash monitor on every progress update, so crashReportWebView must
            // be set up before the first page load.
            CrashReport.setJavascriptMonitor(crashReportWebView, true)
            super.onProgressChanged(view, newProgress)
            LogUtils.debugInfo("onProgressChanged:$newProgress")
        }

        /**
         * 4.1
         *
         * @param uploadFile
         * @param acceptType
         * @param capture
         */
        override fun openFileChooser(uploadFile: ValueCallback<Uri>, acceptType: String?, capture: String?) {
            // A still-pending callback is answered with null before the new one is stored, so the
            // page is never left waiting. The acceptType argument is ignored and the page-set
            // value decides: image-only opens the picker directly, anything else shows the sheet.
            if (this@H5WebViewActivity.getUploadCallback() != null) {
                this@H5WebViewActivity.getUploadCallback()!!.onReceiveValue(null)
            }
            this@H5WebViewActivity.setUploadCallback(uploadFile)
            if (!this@H5WebViewActivity.getAcceptType().contains("video") && !this@H5WebViewActivity.getAcceptType().contains("audio")
                    && this@H5WebViewActivity.getAcceptType().contains("image")) {
                openPhotoPicker(this@H5WebViewActivity.isUseFile())
                return
            }
            showActionSheet()
        }

        /**
         * @param origin
         * @param callback
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback?) {
            // Grants geolocation to every requesting origin without keeping the grant, so the next
            // request asks again.
            callback?.invoke(origin, true, false)
            super.onGeolocationPermissionsShowPrompt(origin, callback)

        }

        /**
         * 5.+
         *
         * @param webView
         * @param valueCallback
         * @param fileChooserParams
         *
         * @return
         */
        override fun onShowFileChooser(webView: WebView?, valueCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams): Boolean {
            // Cancels any pending multi-file callback before storing the new one. Audio, video or
            // non-image types go to the sheet; an image-only page opens the camera when files are
            // off, or a camera-or-album menu.
            val uploadCallbackAboveL = this@H5WebViewActivity.getUploadCallbackArray()
            if (uploadCallbackAboveL != null) {

                this@H5WebViewActivity.getUploadCallbackArray()!!.onReceiveValue(null)
            }
            this@H5WebViewActivity.setUploadCallbackArray(valueCallback)
            if (this@H5WebViewActivity.getAcceptType().contains("video") || this@H5WebViewActivity.getAcceptType().contains("audio")) {
                showActionSheet()
                return true
            }
            if (!this@H5WebViewActivity.getAcceptType().contains("image")) {
                showActionSheet()
                return true
            }
            if (!this@H5WebViewActivity.isUseFile()) {
                openCamera()
            } else {

                // The menu's cancel listener answers the upload with null, so dismissing it does
                // not leave the page waiting.
                val items = arrayOf<CharSequence>("调用相机", "从相册选取")
                QMUIDialog.MenuDialogBuilder(this@H5WebViewActivity).addItems(items) { dialog, which ->
                    if (which == 0) {
                        openCamera()
                    } else {
                        openPhotoPicker(true, false)
                    }
                    dialog.dismiss()
                }.show().setOnCancelListener { deliverUploadResult(null) }
            }
            // Returning true tells the WebView the callback will be answered later, by
            // deliverUploadResult or deliverUploadResults.
            return true
        }

        override fun onCreateWindow(view: WebView?, dialog: Boolean, userGesture: Boolean, message: Message?): Boolean {

            // Each new-window request gets a throwaway WebView that never displays. Its first
            // http(s) navigation is loaded in the main webView instead, and other schemes go
            // through default handling.
            val webView = WebView(view!!.context)
            webView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    return when {
                        url.startsWith("http:") || url.startsWith("https:") -> {
                            this@H5WebViewActivity.webView.loadUrl(url)
                            true
                        }
                        else -> super.shouldOverrideUrlLoading(view, url)
                    }
                }
            }
            // Passing the throwaway view through the transport and sending the message completes
            // the window request.
            val transport = message!!.obj as WebView.WebViewTransport
            transport.webView = webView
            message.sendToTarget()
            return true
        }
    }

    /**
     * Reacts to every completion broadcast it receives, not just downloads started here. A
     * successful file is opened with a viewer for its MIME type, and a failure shows a toast.
     */
    private inner class DownloadCompleteReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            LogUtils.info(intent?.toUri(0))
            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                val downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                LogUtils.info(downloadApkId.toString())
                val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                var mimeType: String? = downloadManager.getMimeTypeForDownloadedFile(downloadApkId)
                if (TextUtils.isEmpty(mimeType)) {
                    mimeType = "*/*"
                }
                val query = DownloadManager.Query()
                query.setFilterById(downloadApkId)
                val cursor = downloadManager.query(query)
                // A missing row for the id skips both branches; the cursor is closed either way.
                if (cursor.moveToFirst()) {
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    when (status) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            Toast.makeText(this@H5WebViewActivity, "下载完成", Toast.LENGTH_SHORT).show()
                            // COLUMN_LOCAL_FILENAME gives the file path, which is wrapped as a
                            // file: URI for the viewer intent.
                            val path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME))
                            val uri = Uri.fromFile(File(path))
                            LogUtils.info(uri.toString() + "  type=" + mimeType)
                            val intentInstall = Intent(Intent.ACTION_VIEW)
                            //根据下载文件的类型打开
                            intentInstall.setDataAndType(uri, mimeType)
                            context.startActivity(intentInstall)

                        }

                        DownloadManager.STATUS_FAILED -> Toast.makeText(this@H5WebViewActivity, "下载失败", Toast.LENGTH_SHORT).show()
                    }
                }
                cursor.close()
            }
        }

    }

    /**
     * Tries the location settings screen and falls back to general settings if it cannot be
     * opened; a second failure is silently ignored.
     */
    fun openLocationSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            startActivity(intent)              //系统定位设置界面
        } catch (ex: ActivityNotFoundException) {
            intent.action = Settings.ACTION_SETTINGS
            try {
                startActivity(intent)
            } catch (ex: Exception) {

            }
        }
    }

    /**
     * Login broadcasts become a user-info JSON map sent to callbackUserInfo, and share broadcasts
     * become an errorCode/errorMsg map sent to callbackShareNews. It is registered only from
     * initMainPage.
     */
    private fun registerWxReceiver() {
        this.wxReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                when (intent?.action) {
                    "cn.com.pelrara.publicinspect.WXUserInfo" -> {
                        LogUtils.info("接收微信广播")
                        // The cast runs before errorCode is checked, so even failure broadcasts
                        // must carry the wxuserinfo extra.
                        val userInfo = intent.getSerializableExtra("wxuserinfo") as WXUserInfo
                        val code = intent.getIntExtra("errorCode", 1)
                        val map = HashMap<String, Any?>()
                        // Code 0 fills the profile fields; sex 1 maps to 男 and anything else to 女.
                        // Any other code sends only the code and message, with errorDesc
                        // overriding the default text when present.
                        if (code == 0) {
                            map["nickName"] = userInfo.nickname!!
                            val sex = userInfo.sex
                            map["gender"] = if (sex == 1) "男" else "女"
                            map["imageUrl"] = userInfo.headimgurl!!
                            map["openId"] = userInfo.openid!!
                            map["unionId"] = userInfo.unionid!!
                            map["errorCode"] = 0
                            map["errorMsg"] = ""
                        } else {
                            map["errorCode"] = code
                            var errorMsg = "微信登录失败"
                            if (intent.hasExtra("errorDesc")) {
                                errorMsg = intent.getStringExtra("errorDesc")
                            }
                            map["errorMsg"] = errorMsg
                            // Code 2 is the only failure code that shows no snackbar; the page
                            // still gets the error map.
                            if (code != 2) {
                                showMessage("微信授权失败")
                            }
                        }
                        LogUtils.info("微信返回信息 " + map.gson)
                        onUserInfo(map.gson)
                    }
                    "cn.com.pelrara.publicinspect.WXShareNews" -> {
                        LogUtils.info("接收微信广播")
                        // A missing errorCode defaults to 1, and errorMsg is added only when
                        // errorDesc is present.
                        val code = intent.getIntExtra("errorCode", 1)
                        val map = HashMap<String, Any?>()
                        map["errorCode"] = code
                        if (intent.hasExtra("errorDesc")) {
                            map["errorMsg"] = intent.getStringExtra("errorDesc")
                        }
                        LogUtils.info("微信返回信息 " + map.gson)
                        shareNewsCallback(map.gson)
                    }

                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("cn.com.pelrara.publicinspect.WXUserInfo")
        intentFilter.addAction("cn.com.pelrara.publicinspect.WXShareNews")
        registerReceiver(this.wxReceiver, intentFilter)
    }

    /**
     * 是否首次检查城市切换
     */
    private var firstCityCheck = true

    /**
     * Prompts at most once per activity, on the first fix with a city code. Nothing is shown when
     * the located code matches the current city's cityCode or seniorCode; for example, current 131
     * with senior 130 and a fix in 130 gives no prompt.
     */
    private fun checkCityChange() {
        if (cityCode == null || !firstCityCheck) {
            return
        }
        firstCityCheck = false
        val curCity = mPresenter!!.getCurrentCity()
        if (curCity?.cityCode == cityCode || curCity?.seniorCode == cityCode) {
            return
        }
        val message = when {
            cityName != null -> "您已到达$cityName，是否切换到该城市？"
            else -> ""
        }
        // Without a located city name the message is empty and no prompt is shown.
        if (message.isNullOrEmpty()) {
            return
        }
        val builder = QMUIDialog.MessageDialogBuilder(this).setTitle(R.string.tip).setMessage(message).addAction(R.string.btn_ok, QMUIDialogAction.ActionListener { dialog, _ ->
            dialog.dismiss()

            // Accepting leaves this screen for the city chooser with automatic selection, and
            // chooseCityRoute finishes this activity.
            chooseCityRoute()
        })
        builder.addAction(R.string.btn_cancel, QMUIDialogAction.ActionListener { dialog, _ ->
            dialog.dismiss()
        })
        builder.show().setCancelable(false)
    }

    fun chooseCityRoute() {
        ARouter.getInstance().build("/app/choosecity").withBoolean("isAutoClick", true).navigation()
        this.finish()
    }

    override fun onResume() {
        // Re-applies the transparent status bar after the activity returns, once the page has
        // asked for its height.
        if(this.statusBarPending) {
            this.setStatusBarTransparent(this@H5WebViewActivity)
        }
        MobclickAgent.onResume(this)
        super.onResume()
    }

    override fun onPause() {
        MobclickAgent.onPause(this)
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Router injection runs before super.onCreate, so injected fields are set before anything
        // the base class runs during creation.
        ARouter.getInstance().inject(this)
        // umeng优化配置
        MobclickAgent.setSessionContinueMillis(1000)
        // Analytics settings are applied before super.onCreate, so they are in place before the
        // base class does its setup.
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_DUM_NORMAL)
        super.onCreate(savedInstanceState)
    }

}
