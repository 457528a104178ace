/*
 * Copies the "url" and "isClearCache" extras from the launching intent into an H5WebViewActivity.
 * A missing url becomes an empty string, and a missing flag keeps the field's current value. Any
 * other target type fails the cast.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `H5WebViewActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity = target as H5WebViewActivity
        activity.currentUrl = activity.intent.getStringExtra("url") ?: ""
        activity.clearCacheEnabled = activity.intent.getBooleanExtra("isClearCache", activity.clearCacheEnabled)
    }
}
