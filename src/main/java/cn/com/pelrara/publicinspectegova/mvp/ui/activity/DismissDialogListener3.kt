package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import com.qmuiteam.qmui.widget.a.b_2
import com.qmuiteam.qmui.widget.a.c_2

/**
 * Dismisses the given dialog and nothing else. A null dialog is ignored.
 */
object DismissDialogListener3 : c_2.a_2 {
    override fun a(dialog: b_2?, index: Int) {
        dialog?.dismiss()
    }
}
