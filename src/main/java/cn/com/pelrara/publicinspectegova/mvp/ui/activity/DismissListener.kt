/*
 * Closes the QMUI dialog that owns the tapped action, ignoring the button index; null dialogs are
 * skipped.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

object DismissListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog?, index: Int) {
        dialog?.dismiss()
    }
}
