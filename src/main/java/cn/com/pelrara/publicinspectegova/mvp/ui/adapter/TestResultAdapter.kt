/*
 * Binds each result map to one padded TextView row. The map's fields are looked up by the
 * CheckItem keys, and only the state value decides whether the row is red.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import cn.com.pelrara.publicinspect.lib.check.CheckItem

/**
 * 每行一项自检结果：名称与状态、地址、说明；失败的项显示为红色
 */
class TestResultAdapter(private val context: Context, private val results: List<HashMap<String, String>>) : BaseAdapter() {

    override fun getCount() = results.size

    override fun getItem(position: Int) = results[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView as? TextView ?: TextView(context).apply { setPadding(32, 24, 32, 24) }
        val result = results[position]
        val state = result[CheckItem.STATE]
        // The name-and-state line is always kept. Address and message are left out when missing or
        // empty, so a result with neither shows a single line.
        view.text = listOf("${result[CheckItem.NAME]}：$state", result[CheckItem.ADDRESS], result[CheckItem.MESSAGE])
                .filter { !it.isNullOrEmpty() }
                .joinToString("\n")
        // The colour is set on every bind, because a recycled view may still hold the red of a
        // failed row.
        view.setTextColor(if (state == CheckItem.FAILED) Color.RED else Color.DKGRAY)
        return view
    }
}
