/*
 * Routes push broadcasts either straight to the web page screen or into preferences for later.
 * When that screen is alive, the text is posted on EventBus under NEW_MESSAGE or OPEN_MESSAGE.
 * Otherwise it is stored in preferences under the same key.
 */
package cn.com.pelrara.publicinspectegova.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.com.pelrara.publicinspect.lib.util.PreferenceStore
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.H5WebViewActivity
import cn.jpush.android.api.JPushInterface
import com.jess.arms.integration.AppManager
import org.simple.eventbus.EventBus

/**
 * 极光推送的消息和被点开的通知：城市页面打开时直接交给页面，否则保存，页面下次加载完成时读取
 */
class PushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val pageOpen = AppManager.getAppManager().activityClassIsLive(H5WebViewActivity::class.java)
        when (intent.action) {
            JPushInterface.ACTION_MESSAGE_RECEIVED -> {
                // A broadcast without the message extra is ignored.
                val message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE) ?: return
                if (pageOpen) {
                    EventBus.getDefault().post(message, "NEW_MESSAGE")
                } else {
                    val saved = PreferenceStore.getString(context, "NEW_MESSAGE", "")
                    // Pending messages are joined with a bar, so a saved a plus a new b becomes
                    // a|b. No message is lost while the page is closed.
                    PreferenceStore.saveAsyncString(context, "NEW_MESSAGE", if (saved.isEmpty()) message else "$saved|$message")
                }
            }
            JPushInterface.ACTION_NOTIFICATION_OPENED -> {
                val extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA) ?: return
                if (pageOpen) {
                    EventBus.getDefault().post(extra, "OPEN_MESSAGE")
                } else {
                    // Only the latest opened notification is kept. Each new one overwrites the one
                    // before.
                    PreferenceStore.saveAsyncString(context, "OPEN_MESSAGE", extra)
                }
                // Brings the app to the front through its launcher intent after every opened
                // notification, whether or not the page was alive.
                context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                    context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
        }
    }
}
