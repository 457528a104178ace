/*
 * Handles WeChat SDK responses: handleIntent dispatches to onResp, and the activity then finishes.
 * A share response is forwarded as a WXShareNews broadcast carrying the SDK's error code. A
 * successful auth response swaps its code for an access token and then for user info on an IO
 * thread. Auth results are broadcast as WXUserInfo with errorCode 0 and the info on success, 2 on
 * cancel, and otherwise 1 or the SDK's own code.
 */
package cn.com.pelrara.publicinspectegova.wxapi

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import cn.com.pelrara.publicinspect.lib.PublicApp
import cn.com.pelrara.publicinspectegova.mvp.model.api.H5Service
import cn.com.pelrara.publicinspectegova.mvp.model.entity.WXUserInfo
import com.jess.arms.utils.ArmsUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 微信的回调入口：分享结果以广播 WXShareNews、授权登录结果以广播 WXUserInfo 交给页面
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PublicApp.wxApi.handleIntent(intent, this)
        finish()
    }

    override fun onResp(resp: BaseResp) {
        when (resp) {
            is SendMessageToWX.Resp -> send(Intent("cn.com.pelrara.publicinspect.WXShareNews"), resp.errCode, resp.errStr)
            is SendAuth.Resp -> when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> getUserInfo(resp.code)
                // A cancel is reported as code 2 instead of the SDK's own value; other auth
                // failures pass the SDK's code through.
                BaseResp.ErrCode.ERR_USER_CANCEL -> sendUserInfo(2, resp.errStr)
                else -> sendUserInfo(resp.errCode, resp.errStr)
            }
        }
    }

    /** 以授权码换取access_token，再取用户信息，AppSecret取自meta-data "WX_APP_SECRET" */
    private fun getUserInfo(code: String) {
        // The app ID and secret are read from manifest meta-data, each defaulting to empty when
        // absent.
        val metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        val service = ArmsUtils.obtainAppComponentFromContext(this).repositoryManager().obtainRetrofitService(H5Service::class.java)
        service.getWXAccessToken(metaData.getString("WX_APP_ID", ""), metaData.getString("WX_APP_SECRET", ""), code)
                .flatMap {
                    // A token reply without access_token becomes an error, so the subscriber's
                    // error branch sends code 1 with the reply's errmsg or a generic message.
                    if (it.access_token == null) Observable.error(Exception(it.errmsg ?: "获取微信授权失败"))
                    else service.getWXUserInfo(it.access_token!!, it.openid ?: "")
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A user-info reply without openid counts as a failure with code 1; only a
                    // reply with openid is sent as code 0 with the info.
                    if (it.openid == null) sendUserInfo(1, "获取微信用户信息失败") else sendUserInfo(0, null, it)
                }, { sendUserInfo(1, it.message) })
    }

    /**
     * Failure paths pass an empty WXUserInfo, so the wxuserinfo extra is present on every
     * broadcast sent from here.
     */
    private fun sendUserInfo(code: Int, desc: String?, userInfo: WXUserInfo = WXUserInfo()) {
        send(Intent("cn.com.pelrara.publicinspect.WXUserInfo").putExtra("wxuserinfo", userInfo), code, desc)
    }

    private fun send(intent: Intent, code: Int, desc: String?) {
        intent.putExtra("errorCode", code)
        // errorDesc is added only when there is text, so receivers may find it absent.
        if (desc != null) {
            intent.putExtra("errorDesc", desc)
        }
        // 换取用户信息时本页已关闭，由应用发出广播
        applicationContext.sendBroadcast(intent)
    }
}
