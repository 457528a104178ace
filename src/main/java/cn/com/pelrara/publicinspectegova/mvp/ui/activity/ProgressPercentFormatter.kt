/*
 * Labels a QMUI progress bar with the current value and a percent sign, ignoring the maximum.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import com.qmuiteam.qmui.widget.QMUIProgressBar

object ProgressPercentFormatter : QMUIProgressBar.QMUIProgressBarTextGenerator {
    override fun generateText(progressBar: QMUIProgressBar?, value: Int, maxValue: Int): String {
        return "$value%"
    }
}
