/*
 * Runs the app's launch screen: a privacy dialog comes first, then a storage-permission check,
 * then loadCityConfig picks the city to enter from the presenter's cached city or its config list.
 * It then either hands that city to the presenter after a delay, shows a four-page guide, or opens
 * the city chooser. The overridden contract methods (enterCityPage and the update, install and
 * redirect dialogs) carry the flow on; enterCityPage builds the web URL, saves the city and routes
 * to the H5 page while a loading dialog stays open. The H5 page answers through the H5_LOAD_FINISH
 * event, which closes the dialog and finishes this screen or offers a retry or city change.
 * Manifest values read in loadCityConfig (infoFromZy, selfServerUrl, shareServerUrl, integration)
 * are used by later calls, so loadCityConfig must run before them.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import android.Manifest
import android.app.DialogFragment
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import butterknife.BindView
import cn.com.pelrara.publicinspect.lib.BaseActivity
import cn.com.pelrara.publicinspect.lib.bean.CityBean
import cn.com.pelrara.publicinspect.lib.config.AppSysConfig
import cn.com.pelrara.publicinspect.lib.dialog.PrivacyDialogFragment
import cn.com.pelrara.publicinspect.lib.util.AppPackageChecker
import cn.com.pelrara.publicinspect.lib.util.FileUtils
import cn.com.pelrara.publicinspect.lib.util.PermissionChecker
import cn.com.pelrara.publicinspect.lib.util.PreferenceStore
import cn.com.pelrara.publicinspect.lib.util.StoragePaths
import cn.com.pelrara.publicinspectegova.PrivacyDialogFactory
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.app.utils.initUmeng
import cn.com.pelrara.publicinspectegova.di.component.DaggerSplashComponent
import cn.com.pelrara.publicinspectegova.di.module.SplashModule
import cn.com.pelrara.publicinspectegova.mvp.contract.SplashContract
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityConfigBean
import cn.com.pelrara.publicinspectegova.mvp.presenter.SplashPresenter
import cn.com.pelrara.publicinspectegova.mvp.ui.adapter.GuidePagerAdapter
import cn.com.pelrara.util.videorecoder.ApkInstaller
import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.jess.arms.di.component.AppComponent
import com.jess.arms.http.imageloader.glide.ImageConfigImpl
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.Preconditions
import com.lijunhuayc.downloader.downloader.DownloadProgressListener
import com.lijunhuayc.downloader.downloader.DownloaderConfig
import com.lijunhuayc.downloader.downloader.HistoryCallback
import com.lijunhuayc.downloader.downloader.WolfDownloader
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import timber.log.Timber

/**
 * 描述：应用启动SplashActivity
 */
class SplashActivity : BaseActivity<SplashPresenter>(), PrivacyDialogFragment.DialogButtonListener, SplashContract.View {
    /**
     * Shows the city's loading picture while the splash delay runs; hidden when the guide pager
     * replaces it.
     */
    @BindView(R.id.welcome)
    lateinit var welcome: ImageView
    @BindView(R.id.viewPager)
    lateinit var viewPager: ViewPager
    /**
     * Container for the guide indicator: in_ll holds the gray dots and iv_light_dots is slid
     * across them by changing its left margin.
     */
    @BindView(R.id.rl_dots)
    lateinit var rl_dots: RelativeLayout
    @BindView(R.id.in_ll)
    lateinit var in_ll: LinearLayout
    @BindView(R.id.iv_light_dots)
    lateinit var iv_light_dots: ImageView
    /**
     * Visible only while the pager's last page (index 3) is showing; its click ends the guide.
     */
    @BindView(R.id.btn_next)
    lateinit var btnNext: Button
    /**
     * Pixel distance between the first two gray dots, measured once after layout; stays 0 until
     * then, so the highlight dot does not move before measurement.
     */
    private var indicatorOffset = 0
    private val privacyDialogTag = "tag_privacy_dialog"
    private var clearCache: Boolean = false            //是否清除缓存
    /**
     * One Timer serves both delayed tasks in loadCityConfig; its tasks run on the Timer's own
     * thread, and onDestroy cancels it so a pending task cannot fire after the screen is gone.
     */
    private val splashTimer = Timer()
    /**
     * Created only in addIndicatorDots, so all four stay null unless the guide page is shown.
     */
    private var dot1: ImageView? = null
    private var dot2: ImageView? = null
    private var dot3: ImageView? = null
    private var dot4: ImageView? = null
    /**是否从zy服务获取配置信息*/
    var infoFromZy: Boolean = false
        private set

    /**
     * Registered with RetrofitUrlManager under the "zy" domain when not empty, and passed to the
     * presenter when infoFromZy is set.
     */
    var selfServerUrl: String = ""
        private set
    /**
     * When infoFromZy is set and this is not empty, it is the preferred base for the update
     * download.
     */
    private var shareServerUrl: String = ""
    /**
     * Defaults to true when the metadata key is missing; passed to enterCityPage as isLocalWeb.
     */
    var integration: Boolean = false
        private set

    /**
     * Held so hideLoading, h5LoadFinish and onDestroy can dismiss the current loading dialog.
     */
    private var loadingDialog: QMUITipDialog? = null
    /**
     * Only the install dialog is kept here, so onDestroy can dismiss it.
     */
    private var apkDialog: QMUIDialog? = null

    /**
     * The stored flag is later sent to the H5 route as isClearCache.
     */
    override fun updateClearCache(clearCache: Boolean) {
        this.clearCache = clearCache
    }

    override fun getLayoutId(savedInstanceState: Bundle?): Int {
        return R.layout.activity_splash
    }

    /**
     * The privacy dialog gates everything: its right button (onRightClick) continues with
     * checkPermissions; with no dialog needed, the check starts at once.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (mPresenter!!.isPrivacyNeeded()) {
            PrivacyDialogFactory.newInstance().show(fragmentManager, privacyDialogTag)
        } else {
            checkPermissions()
        }
    }

    /**
     * Reads stored flags and manifest metadata, then picks a city. A usable city (code > 0) is
     * entered after splashDelay. With no usable city, either the guide or, after the delay, the
     * city chooser is shown.
     */
    fun loadCityConfig() {
        var currentCity: CityBean? = mPresenter!!.cachedCity
        // Stored values fall back to true and 3 when the keys have never been written.
        AppSysConfig.instance.hasChooseCity = PreferenceStore.preferenceHelper.get(this@SplashActivity, "hasChooseCity", true)
        AppSysConfig.instance.enterTimesForUpdate = PreferenceStore.preferenceHelper.get(this@SplashActivity, "enterTimesForUpdate", 3)

        // Each value comes from the application's meta-data entries; the given default applies
        // when a key is absent.
        infoFromZy = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData
                .getBoolean("getInfoFromZY", false)
        selfServerUrl = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData
                .getString("selfServerUrl", "")
        shareServerUrl = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData
                .getString("shareServerUrl", "")
        integration = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData
                .getBoolean("isIntegration", true)
        // An empty selfServerUrl registers no "zy" domain.
        if (selfServerUrl.isNotEmpty()) {
            RetrofitUrlManager.getInstance().putDomain("zy", selfServerUrl)
        }

        if ("haidong" == "dev") {
            currentCity = CityBean()
            currentCity.cityCode = "316".toInt()
            currentCity.cityName = "徐州"
            currentCity.serverUrl = "http://192.168.1.5:8083/pelraRaPublic"

            enterCityPage(currentCity, integration)
            return
        } else {
            //如果没有选择过城市，进入集成的默认城市
            if (currentCity == null) {
                // With no cached city, the first config whose cityKey matches the literal is used;
                // a null list or no match leaves currentCity null.
                var cityConfigs: MutableList<CityConfigBean>? = mPresenter!!.cityConfigs

                var findConfig: CityConfigBean? = cityConfigs?.firstOrNull {
                    "haidong" == it.cityKey
                }
                // The city built here has only a code and name, with no serverUrl or loadingPic,
                // so no welcome picture loads for it.
                if (findConfig != null) {
                    currentCity = CityBean()
                    currentCity.cityCode = findConfig.cityCode!!
                    currentCity.cityName = findConfig.cityName

                    // Marks the city as not picked by the user and sets the update counter to 1,
                    // both in memory and in preferences. The next launch then reads these values
                    // at the top of this method instead of the defaults.
                    AppSysConfig.instance.hasChooseCity = false
                    AppSysConfig.instance.enterTimesForUpdate = 1

                    PreferenceStore.preferenceHelper.put(this@SplashActivity, "hasChooseCity", false)
                    PreferenceStore.preferenceHelper.put(this@SplashActivity, "enterTimesForUpdate", 1)
                }
            }

            // A city code of 0 or less is treated like no city and falls to the guide or chooser
            // branch.
            if (currentCity != null && currentCity.cityCode > 0) {
                val isLoadWelcome = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                        .metaData
                        .getBoolean("isLoadWelcome", true)
                // The picture loads only when the metadata allows it and loadingPic is not empty.
                // Its URL is the base URL plus the relative loadingPic path plus a fixed suffix.
                if (isLoadWelcome) {
                    val loadingPic = currentCity.loadingPic
                    if (!loadingPic.isNullOrEmpty()) {
                        Timber.e(AppSysConfig.instance.getBaseUrl())
                        ArmsUtils.obtainAppComponentFromContext(this).imageLoader()
                                .loadImage(this, ImageConfigImpl
                                        .builder()
                                        .url(AppSysConfig.instance.getBaseUrl() + currentCity.loadingPic + "#url_ignore")
                                        .imageView(welcome)
                                        .build()
                                )
                    }
                }
                // After splashDelay (2000 ms) the presenter enters the city. With infoFromZy set,
                // selfServerUrl and integration are passed along as well.
                splashTimer.schedule(object : TimerTask() {
                    override fun run() {
                        if (infoFromZy) {
                            mPresenter!!.enterCity(currentCity, selfServerUrl, integration)
                        } else {
                            mPresenter!!.enterCity(currentCity)
                        }
                    }
                }, splashDelay)
            } else {
                val isShowGuidePage = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                        .metaData
                        .getBoolean("isShowGuidePage", true)
                // The guide needs both the metadata flag and the presenter's approval; otherwise
                // the chooser opens after the same delay.
                if (isShowGuidePage && mPresenter!!.shouldShowGuidePage()) {
                    showGuidePage()
                } else {
                    splashTimer.schedule(object : TimerTask() {
                        override fun run() {
                            navigateToCityChooser()
                        }
                    }, splashDelay)
                }
            }
        }
    }

    /**
     * With both storage permissions held, the presenter is told and config loading starts.
     * Otherwise a non-cancelable dialog is shown. Both buttons continue to loadCityConfig, but
     * only the second also calls onPermissionGranted.
     */
    fun checkPermissions() {
        var rxPermissions = RxPermissions(this)
        if (PermissionChecker.hasPermissions(rxPermissions, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mPresenter!!.onPermissionGranted()
            loadCityConfig()
        } else {
            QMUIDialog.MessageDialogBuilder(this)
                    .setTitle(getString(R.string.permission_request_title))
                    .setMessage(getString(R.string.permission_read_write_request_message))
                    .addAction(getString(R.string.btn_dialog_no_permission), object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            dialog.dismiss()
                            loadCityConfig()
                        }
                    })
                    .addAction(getString(R.string.goto_grant_permission), object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            dialog.dismiss()
                            mPresenter!!.onPermissionGranted()
                            loadCityConfig()
                        }
                    })
                    .show()
                    .setCancelable(false)
        }
    }


    /**
     * EventBus
     */
    @Subscriber(tag = "H5_LOAD_FINISH", mode = ThreadMode.MAIN)
    fun h5LoadFinish(ok: Boolean) {
        // Triggered by the H5 page through EventBus on the main thread; the loading dialog opened
        // in enterCityPage is always closed first.
        Timber.tag(TAG).i("进入VUE界面")
        hideLoading()

        // On success the splash finishes only when a city has been loaded; otherwise it stays open
        // with no dialog.
        if (ok) {
            if (AppSysConfig.instance.isCityLoaded()) {
                finish()
            }
        } else {
            // The message offers a city change when the city may be changed, otherwise a reload.
            var msg = if (AppSysConfig.instance.isCityChangeable()) {
                "无法连接到" + AppSysConfig.instance.getCurrentCityName() + "所在服务，是否切换其他城市？"
            } else {
                "无法连接到" + AppSysConfig.instance.getCurrentCityName() + "所在服务，是否刷新重新加载？"
            }
            val dialog = QMUIDialog.MessageDialogBuilder(this)
                    .setTitle(R.string.tip)
                    .setMessage(msg)
                    .addAction(R.string.btn_ok, object : QMUIDialogAction.ActionListener {
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            dialog.dismiss()
                            // Removing CURRENT_CITY_BEAN (written in enterCityPage) means the next
                            // launch has no cached city before the chooser opens. Otherwise the
                            // same current city is entered again, which opens a new loading
                            // dialog.
                            if (AppSysConfig.instance.isCityChangeable()) {
                                PreferenceStore.preferenceHelper.remove(this@SplashActivity, "CURRENT_CITY_BEAN")
                                navigateToCityChooser()
                            } else {
                                enterCityPage(AppSysConfig.instance.getCurrentCity(), integration)
                            }
                        }
                    })
            // The shared ExitClickListener closes the whole app, not just this screen.
            dialog.addAction(R.string.btn_exit_app, ExitClickListener)
            dialog.show().setCancelable(false)
        }
    }

    /**
     * Swaps the welcome image for the pager and dots. The next button stores IS_FIRST_ENTER_APP as
     * false before opening the chooser.
     */
    fun showGuidePage() {
        welcome.visibility = View.GONE
        viewPager.visibility = View.VISIBLE
        rl_dots.visibility = View.VISIBLE

        initGuidePages()
        btnNext.onClick {
            PreferenceStore.preferenceHelper.put(this@SplashActivity, "IS_FIRST_ENTER_APP", false)
            navigateToCityChooser()
        }
    }

    /**
     * Builds the update message. For example, apkUpdateInfo "x" gives the tip text followed by a
     * newline, "更新内容:", another newline and "x"; a null or empty value gives the tip text alone.
     * Download is always offered. The second button is exit for a forced update, or "next time",
     * which enters the city anyway. The dialog cannot be cancelled.
     */
    override fun showApkUpdateDialog(cityBean: CityBean) {
        var updateContent: String? = cityBean.apkUpdateInfo
        if (updateContent.isNullOrEmpty()) {
            updateContent = ""
        } else {
            updateContent = "\n" + "更新内容:" + "\n" + cityBean.apkUpdateInfo
        }

        val dialog = QMUIDialog.MessageDialogBuilder(this)
                .setTitle(R.string.tip)
                .setMessage(getString(R.string.update_apk_tips) + updateContent)
                .addAction(R.string.btn_download, object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                        // apkPath must be non-null here or the !! throws.
                        downloadApk(cityBean.apkPath!!)
                    }
                })
        if (cityBean.isForce) {
            dialog.addAction(R.string.btn_exit_app, object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                    dialog.dismiss()
                    finish()
                }
            })
        } else {
            dialog.addAction(R.string.btn_update_next_time, object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                    dialog.dismiss()
                    enterCityPage(cityBean, integration)
                }
            })
        }
        dialog.show().setCancelable(false)
    }


    /**
     * Picks the base URL, prepares a local folder named after the first path segment, then starts
     * a three-thread resumable download into it under a non-cancelable progress dialog.
     */
    private fun downloadApk(apkPath: String) {
        // For example, with infoFromZy set and shareServerUrl empty, the URL is the zy base URL +
        // apkPath; without infoFromZy it is the normal base URL + apkPath.
        var downloadPath: String = if (infoFromZy) {
            if (shareServerUrl.isNotEmpty()) {
                shareServerUrl + apkPath
            } else {
                AppSysConfig.instance.getZyBaseUrl() + apkPath
            }
        } else {
            AppSysConfig.instance.getBaseUrl() + apkPath
        }
        // apkPath must contain "/": "pkg/app.zip" gives the folder "pkg" under the storage root,
        // while a path with no slash makes substring(0, -1) throw.
        val localDir = StoragePaths.getRootDir() + File.separator + apkPath.substring(0, apkPath.indexOf("/"))

        val apk = File(localDir)
        if (!apk.exists()) {
            apk.mkdirs()
        }

        var apkDownloader: WolfDownloader? = null
        val dialog = QMUITipDialog.CustomBuilder(this)
                .setContent(R.layout.dialog_download_with_progress)
                .create()
        dialog.setCancelable(false)
        val downloadProgress: QMUIProgressBar = dialog.findViewById(R.id.dialog_download_progressBar)
        val tvDownloadTxt: TextView = dialog.findViewById(R.id.dialog_download_text)
        // Shows the bar value as a plain percent; see PercentTextGenerator.
        downloadProgress.setQMUIProgressBarTextGenerator(PercentTextGenerator())
        //下载器的构造和设置
        var totalSize = 0

        apkDownloader = DownloaderConfig()
                .setThreadNum(3)
                .setDownloadUrl(downloadPath)
                .setSaveDir(apk)
                .setDownloadListener(object : DownloadProgressListener {

                    // A failed download closes the splash, so the user does not reach the city
                    // from here.
                    override fun onDownloadFailed() {
                        Toast.makeText(this@SplashActivity,
                                "下载失败", Toast.LENGTH_SHORT).show()
                        finish()
                    }

                    override fun onStopDownload() {
                        Toast.makeText(this@SplashActivity,
                                "停止下载", Toast.LENGTH_SHORT).show()
                    }

                    override fun onPauseDownload() {
                        Toast.makeText(this@SplashActivity,
                                "暂停下载", Toast.LENGTH_SHORT).show()
                    }

                    // Sizes are divided by 1000, not 1024. For example, 512000 of 2048000 bytes
                    // shows "512KB/2048KB" followed by the speed.
                    override fun updateDownloadProgress(downloadedBytes: Int, progress: Float, networkSpeed: Float) {
                        Timber.d(downloadedBytes.toString() + "," + progress.toString() + "," + networkSpeed.toString())
                        downloadProgress.progress = progress.toInt()
                        tvDownloadTxt.text = "${downloadedBytes / 1000}KB/${totalSize / 1000}KB  ${networkSpeed}KB/s"
                    }

                    override fun onDownloadTotalSize(size: Int) {
                        totalSize = size
                        Timber.d("onDownloadTotalSize" + size)
                    }

                    // The archive is unzipped into the same folder, and the installer gets the
                    // saved path with ".zip" replaced by ".apk" (case-insensitive). For example,
                    // ".../pkg/app.zip" gives ".../pkg/app.apk", so the archive must hold an APK
                    // of that name.
                    override fun onDownloadSuccess(completeSavedPath: String?) {
                        dialog.dismiss()
                        Toast.makeText(this@SplashActivity,
                                "下载完成", Toast.LENGTH_SHORT).show()

                        FileUtils.unzip(completeSavedPath, apk.absolutePath)
                        val file = File(completeSavedPath?.replace(".zip", ".apk", true))
                        // The FileProvider authority string passed here must match a provider the
                        // app declares for the install to use the file.
                        ApkInstaller.install(this@SplashActivity, file, "cn.com.pelrara.publicinspecthaidong.provider")
                        finish()
                    }
                })
                .buildWolf(this)

        //断点续传的回调
        apkDownloader.readHistory(object : HistoryCallback {
            override fun onReadHistory(finish: Int, total: Int) {
                if (finish > 0 && total > 0) {
                    Toast.makeText(this@SplashActivity,
                            "您上次已下载${finish / 1000}KB，这次将继续下载", Toast.LENGTH_SHORT).show()
                }
                Timber.d("readHistory" + finish + "," + total)
            }
        })
        // The dialog is shown before the download starts, so progress callbacks have a visible bar
        // to update.
        dialog.show()
        apkDownloader.startDownload()
    }

    /**
     * The install button does not dismiss the dialog; finish() closes the screen after handing the
     * file to the installer. The second button exits for a forced update, or enters the city
     * anyway.
     */
    override fun showInstallDialog(file: File, cityBean: CityBean) {
        val dialog = QMUIDialog.MessageDialogBuilder(this)
                .setTitle(R.string.tip)
                .setMessage(getString(R.string.install_exsit_apk_tips))
                .addAction(R.string.btn_install, object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        ApkInstaller.install(this@SplashActivity, file, "cn.com.pelrara.publicinspecthaidong.provider")
                        finish()
                    }
                })
        if (cityBean.isForce) {
            dialog.addAction(R.string.btn_exit_app, object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                    dialog.dismiss()
                    finish()
                }
            })
        } else {
            dialog.addAction(R.string.btn_install_next_time, object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                    dialog.dismiss()
                    enterCityPage(cityBean, integration)
                }
            })
        }

        apkDialog = dialog.show()
        apkDialog?.setCancelable(false)
    }

    /**
     * OK launches the installed app named by cityBean.packageName, where !! requires it to be
     * non-null, and closes this screen. Choosing a city clears the saved city and opens the
     * chooser.
     */
    override fun showGoCityApkDialog(cityBean: CityBean) {
        QMUIDialog.MessageDialogBuilder(this)
                .setTitle(R.string.tip)
                .setMessage(getString(R.string.go_city_apk_tips))
                .addAction(R.string.btn_ok, object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        AppPackageChecker.instance.launchApp(this@SplashActivity, cityBean.packageName!!)
                        finish()
                    }
                })
                .addAction(R.string.btn_choose_city, object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        dialog.dismiss()
                        PreferenceStore.preferenceHelper.remove(this@SplashActivity, "CURRENT_CITY_BEAN")
                        navigateToCityChooser()
                    }
                })
                .show()
                .setCancelable(false)
    }

    /**
     * Opens the chooser with no back button and finishes the splash, so back does not return here.
     */
    fun navigateToCityChooser() {
        ARouter.getInstance()
                .build("/app/choosecity")
                .withBoolean("isShowBack", false)
                .navigation()
        finish()
    }


    /**
     * Stateless, so one shared instance serves every dialog that adds it.
     */
    private object ExitClickListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
            ArmsUtils.exitApp()
        }
    }

    /**
     * Ignores maxValue; a value of 42 is shown as "42%" whatever the bar's maximum.
     */
    private class PercentTextGenerator : QMUIProgressBar.QMUIProgressBarTextGenerator {
        override fun generateText(progressBar: QMUIProgressBar, value: Int, maxValue: Int): String {
            return "$value%"
        }
    }

    /**
     * Dagger injection with this activity as the SplashModule view; it must run before initData
     * uses mPresenter.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        DaggerSplashComponent
                .builder()
                .appComponent(appComponent)
                .splashModule(SplashModule(this))
                .build()
                .inject(this)
    }

    /**
     * 初始化引导页
     */
    private fun initGuidePages() {
        // Builds four pages from one layout, each with a different drawable. The call order
        // matters: the dots must exist before the layout listener measures children 0 and 1, and
        // before click listeners are bound to them.
        val guidePages = ArrayList<ImageView>()
        val inflater = LayoutInflater.from(this)
        val guide1 = inflater.inflate(R.layout.indicator, null) as ImageView
        val guide2 = inflater.inflate(R.layout.indicator, null) as ImageView
        val guide3 = inflater.inflate(R.layout.indicator, null) as ImageView
        val guide4 = inflater.inflate(R.layout.indicator, null) as ImageView
        guide1.setImageResource(R.drawable.guide_1)
        guide2.setImageResource(R.drawable.guide_2)
        guide3.setImageResource(R.drawable.guide_3)
        guide4.setImageResource(R.drawable.guide_4)

        guidePages.add(guide1)
        guidePages.add(guide2)
        guidePages.add(guide3)
        guidePages.add(guide4)

        viewPager.adapter = GuidePagerAdapter(guidePages)
        addIndicatorDots()
        initPagerListeners()
        bindDotClickListeners()
    }

    /**
     * The first three dots get a 40 px right margin and the last none. So indicatorOffset works
     * out to one dot's width plus 40 px.
     */
    private fun addIndicatorDots() {
        dot1 = ImageView(this) //引导页小点点：灰点
        dot1?.setImageResource(R.drawable.gray_dot)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, 0, 40, 0)
        val params1 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params1.setMargins(0, 0, 0, 0)
        in_ll.addView(dot1, params)
        dot2 = ImageView(this)
        dot2?.setImageResource(R.drawable.gray_dot)
        in_ll.addView(dot2, params)
        dot3 = ImageView(this)
        dot3?.setImageResource(R.drawable.gray_dot)
        in_ll.addView(dot3, params)
        dot4 = ImageView(this)
        dot4?.setImageResource(R.drawable.gray_dot)
        in_ll.addView(dot4, params1)

    }

    private fun initPagerListeners() {
        // Runs once after layout, then unregisters itself. For example, a 20 px dot gives an
        // offset of 60 px.
        iv_light_dots.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                indicatorOffset = in_ll.getChildAt(1).left - in_ll.getChildAt(0).left
                iv_light_dots.viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
        })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The highlight follows the swipe. For example, position 1 at offset 0.5 with a 60
                // px offset gives a left margin of 90 px.
                val startMargin = indicatorOffset * (position + positionOffset)//当前位移
                val params = iv_light_dots.layoutParams as RelativeLayout.LayoutParams
                params.leftMargin = startMargin.toInt()
                iv_light_dots.layoutParams = params
                // 注：需要判断对应page的position
                if (position == 3) {
                    btnNext.visibility = View.VISIBLE
                }
                if (position != 3 && btnNext.visibility == View.VISIBLE) {
                    btnNext.visibility = View.GONE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {

            }
        })
    }

    /**
     * 底部小圆点的监听
     */
    private fun bindDotClickListeners() {
        // Tapping a dot jumps the pager to the page at the same index.
        dot1?.onClick { viewPager.currentItem = 0 }
        dot2?.onClick { viewPager.currentItem = 1 }
        dot3?.onClick { viewPager.currentItem = 2 }
        dot4?.onClick { viewPager.currentItem = 3 }
    }

    /**针对web切换*/
    override fun enterCityPage(bean: CityBean, isLocalWeb: Boolean) {
        showLoading("正在加载" + bean.cityName + "城市配置")

        // The local variant drops the first character of the index path before appending it; the
        // remote variant appends the full path to the city's serverUrl.
        var url: String = if (isLocalWeb) {
            AppSysConfig.instance.getLocalBaseUrl() + AppSysConfig.instance.getIndexPath().substring(1)
        } else {
            bean.serverUrl + AppSysConfig.instance.getIndexPath()
        }

        // URL参数需要进行UTF-8编码
        val cityName: String = URLEncoder.encode(bean.cityName, "utf-8")

        url = url + "?cityCode=" + bean.cityCode + "&cityName=" + cityName

        if ("haidong" == "dev" || "haidong" == "xuzhou" || "haidong" == "liyang") {
            url = "http://192.168.1.5:8083/pelraRaPublic/view/mobileapp/publicinspect/index.html?eruda=true?cityCode=316&cityName=" + URLEncoder.encode("徐州", "utf-8") +
                    "&serverUrl=http://192.168.1.5:8083/pelraRaPublic"
        } else if ("haidong" == "anshanzmn") {
            url += "&zmnFlag=" + "1"
        }

        Timber.i("城市页面地址:" + url)

        // enterTimes is incremented before saving, so the JSON stored under CURRENT_CITY_BEAN
        // holds the new count.
        bean.enterTimes = bean.enterTimes + 1
        PreferenceStore.preferenceHelper.put(this, "CURRENT_CITY_BEAN", Gson().toJson(bean))
        initUmeng(this, bean.cityName)
        Timber.i("进入城市：" + bean.toString())
        //设置tag
        JPushInterface.setTags(this, 0, (setOf(bean.cityCode.toString())))

        // Set before routing, so h5LoadFinish can read the current city name and retry with
        // getCurrentCity.
        AppSysConfig.instance.setCurrentCity(bean)

        ARouter.getInstance().build("/app/h5")
                .withBoolean("isShowToolbar", false)
                .withString("url", url)
                .withBoolean("isFullscreen", true)
                .withBoolean("isClearCache", clearCache)
                .navigation()
    }

    /**
     * Each call creates a new dialog and keeps only the latest one in loadingDialog.
     */
    override fun showLoading() {
        loadingDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
        loadingDialog?.show()
    }

    fun showLoading(msg: String) {
        loadingDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(msg).create()
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * Preconditions.checkNotNull rejects a null message before the snackbar is shown.
     */
    override fun showMessage(message: String) {
        Preconditions.checkNotNull(message)
        ArmsUtils.snackbarText(message)
    }

    /**
     * The timer is cancelled so a scheduled enterCity or chooser task does not run after destroy.
     */
    override fun onDestroy() {
        loadingDialog?.dismiss()
        loadingDialog = null

        apkDialog?.dismiss()
        apkDialog = null
        splashTimer.cancel()

        super.onDestroy()
    }


    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Declining the privacy dialog closes the splash without any further steps.
     */
    override fun onLeftClick(dialogTag: String?) {
        finish()
    }

    /**
     * Only the privacy dialog's tag is handled. Its acceptance is stored as
     * IS_SHOW_PRIVACY_AGREEMENT false before the permission check starts; dismissAllowingStateLoss
     * also works after state has been saved.
     */
    override fun onRightClick(dialogTag: String?) {
        if (privacyDialogTag == dialogTag) {
            val dialog: DialogFragment? = fragmentManager.findFragmentByTag(dialogTag) as DialogFragment
            dialog?.dismissAllowingStateLoss()
            PreferenceStore.preferenceHelper.put(this@SplashActivity, "IS_SHOW_PRIVACY_AGREEMENT", false)
            checkPermissions()
        }
    }

    companion object {
        private const val splashDelay = 2000L  //进入app开屏页停留2s
    }
}
