/*
 * Lists cities by name and switches the current city on a pick. The pick is stored as Gson JSON
 * under CURRENT_CITY_BEAN, passed to AppSysConfig, and then the splash screen is started in a
 * cleared task. With isAutoClick, onCreate makes the pick itself when exactly one listed city has
 * a code different from the stored one.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import cn.com.pelrara.publicinspect.lib.bean.CityBean
import cn.com.pelrara.publicinspect.lib.config.AppSysConfig
import cn.com.pelrara.publicinspect.lib.util.PreferenceStore
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityConfigBean
import com.google.gson.Gson

/**
 * 选择城市（/app/choosecity）：列出可切换的城市（extra city，否则集成的城市列表），
 * 选中后设为当前城市，由启动页获取配置并进入。
 * isShowBack 是否显示返回；isAutoClick 除当前城市外只有一个城市时直接切换到该城市。
 */
class ChooseCityActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_city)
        @Suppress("UNCHECKED_CAST")
        val cities = (intent.getSerializableExtra("city") as? List<CityBean>)?.takeIf { it.isNotEmpty() }
                ?: CityConfigBean.load(this).map { it.toCityBean() }
        val back = findViewById<View>(R.id.back)!!
        back.visibility = if (intent.getBooleanExtra("isShowBack", true)) View.VISIBLE else View.GONE
        back.setOnClickListener { finish() }
        val list = findViewById<ListView>(R.id.city_list)!!
        // Rows show cityName in list order, so the clicked position indexes cities directly.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, cities.map { it.cityName })
        list.setOnItemClickListener { _, _, position, _ -> choose(cities[position]) }
        if (intent.getBooleanExtra("isAutoClick", false)) {
            // Only the stored city's cityCode is compared. With nothing stored, current is null,
            // so a list holding one city picks that city.
            val current = PreferenceStore.preferenceHelper.get<String?>(this, "CURRENT_CITY_BEAN", null)
                    ?.let { Gson().fromJson(it, CityBean::class.java).cityCode }
            // singleOrNull gives null for zero or several candidates: two cities with one current
            // picks the other city, while three cities with one current picks nothing.
            cities.filter { it.cityCode != current }.singleOrNull()?.let { choose(it) }
        }
    }

    private fun choose(city: CityBean) {
        PreferenceStore.preferenceHelper.put(this, "CURRENT_CITY_BEAN", Gson().toJson(city))
        PreferenceStore.preferenceHelper.put(this, "hasChooseCity", true)
        PreferenceStore.preferenceHelper.remove(this, "enterTimesForUpdate")
        AppSysConfig.setCurrentCity(city)
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so the splash screen
        // starts from the new current city with no old screens behind it.
        startActivity(Intent(this, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
