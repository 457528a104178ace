package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import com.qmuiteam.qmui.widget.a.b_2
import com.qmuiteam.qmui.widget.a.c_2

/**
 * Dismisses the dialog, then calls com.jess.arms.d.a_2.a(). The button index is ignored.
 */
object DismissAndExitListener : c_2.a_2 {
    override fun a(dialog: b_2?, index: Int) {
        dialog?.dismiss()
        com.jess.arms.d.a_2.a()
    }
}
