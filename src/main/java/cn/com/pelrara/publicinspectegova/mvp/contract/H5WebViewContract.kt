/*
 * Callbacks the web page presenter uses to report location, login, capture and update results to
 * its screen, plus the activity and permission helper it borrows.
 */
package cn.com.pelrara.publicinspectegova.mvp.contract

import android.app.Activity
import android.net.Uri
import cn.com.pelrara.publicinspect.lib.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.model.entity.WeiboUserInfo
import com.baidu.location.BDLocation
import com.jess.arms.mvp.IView
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File

interface H5WebViewContract {

    interface H5View : IView {
        fun onLocationReceived(location: BDLocation)

        fun onLocationFailed()

        fun onUserInfo(userInfo: String)

        fun onCityUpdateInfo(cityInfo: String)

        fun onApkExists(apkFile: File, currentCity: CityBean)

        /**
         * The presenter passes null here when a permission is refused or no app can record video.
         */
        fun onUploadUri(uri: Uri?)

        fun onPhotoPicker(viewPhoto: Boolean, camera: Boolean)

        fun openScanQRCode()

        fun openCustomCamera()

        fun onImeiReceived(imei: String)

        fun onWeiboUserInfo(weiboUserInfo: WeiboUserInfo?)

        fun baseActivity(): Activity

        /**
         * May return null; the presenter then builds its own RxPermissions for the activity.
         */
        fun getRxPermissions(): RxPermissions?
    }
}
