/*
 * Pages a fixed list of ready-made views. Each page's key object is the view itself, so
 * isViewFromObject compares by identity and destroyItem removes the key from the container as a
 * view.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * 引导页适配器，每页一张图片
 */
class GuidePagerAdapter(private val pages: List<View>) : PagerAdapter() {

    override fun getCount(): Int = pages.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(pages[position])
        return pages[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
