package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * Dismisses the dialog, then calls com.jess.arms.utils.ArmsUtils.exitApp(). The index is ignored.
 */
object DismissAndExitListener2 : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog?, index: Int) {
        dialog?.dismiss()
        com.jess.arms.utils.ArmsUtils.exitApp()
    }
}
