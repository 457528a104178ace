package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import com.qmuiteam.qmui.widget.a.b_2
import com.qmuiteam.qmui.widget.a.c_2

/**
 * Only dismisses the dialog it is given. A null dialog and the button index are both ignored.
 */
object DismissListener : c_2.a_2 {
    override fun a(dialog: b_2?, index: Int) {
        dialog?.dismiss()
    }
}
