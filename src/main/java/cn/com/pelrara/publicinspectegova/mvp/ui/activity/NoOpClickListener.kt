/*
 * Click listener that ignores every click, for buttons that should stay inert.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
