package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import com.qmuiteam.qmui.widget.a.b_2
import com.qmuiteam.qmui.widget.a.c_2

/**
 * Only dismisses the given dialog. Both null and the index are ignored.
 */
object DismissDialogListener2 : c_2.a_2 {
    override fun a(dialog: b_2?, index: Int) {
        dialog?.dismiss()
    }
}
