/*
 * Closes the QMUI dialog that owns the tapped action, whatever the button index; a null dialog is
 * skipped.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

object DismissDialogListener8 : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog?, index: Int) {
        dialog?.dismiss()
    }
}
