/*
 * Starts analytics with the chosen city as the channel, so reports can be split by city.
 */
package cn.com.pelrara.publicinspectegova.app.utils

import android.content.Context
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/**
 * 初始化友盟统计，以所进入的城市作为渠道；appkey由SDK从meta-data UMENG_APPKEY读取
 */
fun initUmeng(context: Context, cityName: String?) {
    UMConfigure.init(context, null, cityName, UMConfigure.DEVICE_TYPE_PHONE, null)
    MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_DUM_NORMAL)
}
