/*
 * Helpers for picking audio or video and for sharing a page to WeChat or Weibo. Each picker starts
 * an Activity for result with a fixed request code, and the caller's onActivityResult must match
 * that code.
 */
package cn.com.pelrara.publicinspectegova.app.utils

import android.app.Activity
import android.content.Intent
import cn.com.pelrara.publicinspect.lib.PublicApp
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.FileMusicPickerActivity
import com.google.gson.Gson
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.openapi.IWBAPI
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.json.JSONObject

/**
 * Map 转 JSON 字符串
 */
val Map<*, *>.gson: String
    get() = Gson().toJson(this)

/**
 * 从本地选择声音文件，结果在请求码 202 返回
 */
fun selectAudioFile(activity: Activity) {
    activity.startActivityForResult(Intent(activity, FileMusicPickerActivity::class.java), 202)
}

/**
 * 用系统选择器选择视频，结果在请求码 204 返回（之后压缩）
 */
fun selectVideoFile(activity: Activity) {
    // GET_CONTENT with the openable category offers only content that can be opened as a stream.
    // createChooser makes the system show the app picker every time.
    val intent = Intent(Intent.ACTION_GET_CONTENT).setType("video/*").addCategory(Intent.CATEGORY_OPENABLE)
    activity.startActivityForResult(Intent.createChooser(intent, "选择视频"), 204)
}

/**
 * 分享网页到微信，value：{"title":"","description":"","url":""}，scene：0 好友，1 朋友圈，2 收藏，
 * 结果由微信广播 cn.com.pelrara.publicinspect.WXShareNews 返回
 */
fun shareToWechat(value: String, scene: Int, activity: Activity) {
    // Invalid JSON throws JSONException to the caller. Missing keys become empty strings through
    // optString.
    val info = JSONObject(value)
    val webpage = WXWebpageObject()
    webpage.webpageUrl = info.optString("url")
    val message = WXMediaMessage(webpage)
    message.title = info.optString("title")
    message.description = info.optString("description")
    val req = SendMessageToWX.Req()
    // The timestamp gives each request its own transaction id, so replies can be matched to their
    // requests.
    req.transaction = "webpage" + System.currentTimeMillis()
    req.message = message
    req.scene = scene
    // Throws NullPointerException while wxApi is still null, which is the case before
    // PublicApp.onCreate has run.
    PublicApp.wxApi!!.sendReq(req)
}

/**
 * 分享到微博，结果在 onActivityResult 中由 doResultIntent 返回
 */
fun shareToWeibo(value: String, wbApi: IWBAPI, activity: Activity) {
    val info = JSONObject(value)
    val textObject = TextObject()
    // Weibo receives plain text only: the title, a space, then the URL.
    textObject.text = info.optString("title") + " " + info.optString("url")
    val message = WeiboMultiMessage()
    message.textObject = textObject
    wbApi.shareMessage(activity, message, false)
}
