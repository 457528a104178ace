/*
 * Shows each file as a CheckBox row labelled with its name, and keeps the ticked files in a set
 * across scrolling and data changes.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import java.io.File

/**
 * 每个声音文件一行可勾选的条目，getSelectedFiles按列表顺序返回勾选的文件
 */
class MusicFilesAdapter(private val context: Context, private var files: List<File>) : BaseAdapter() {

    /**
     * Ticks are held by File equality rather than position, so they survive reordering; setData
     * drops ticks for files that are no longer listed.
     */
    private val selected = HashSet<File>()

    fun setData(data: List<File>) {
        files = data
        selected.retainAll(data)
        notifyDataSetChanged()
    }

    /**
     * Filtering the list rather than the set keeps list order: ticking row 3 and then row 1
     * returns row 1 first.
     */
    fun getSelectedFiles(): List<File> = files.filter { it in selected }

    override fun getCount() = files.size

    override fun getItem(position: Int) = files[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val box = convertView as? CheckBox ?: CheckBox(context).apply { setPadding(24, 24, 24, 24) }
        val file = files[position]
        // The listener is detached before isChecked is set; otherwise a recycled box would write
        // its new state against the previous row's file in selected.
        box.setOnCheckedChangeListener(null)
        box.text = file.name
        box.isChecked = file in selected
        box.setOnCheckedChangeListener { _, checked -> if (checked) selected.add(file) else selected.remove(file) }
        return box
    }
}
