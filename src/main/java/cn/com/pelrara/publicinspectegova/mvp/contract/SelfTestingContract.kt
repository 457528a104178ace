/*
 * Declares the self-test view, which adds nothing beyond the base IView.
 */
package cn.com.pelrara.publicinspectegova.mvp.contract

import com.jess.arms.mvp.IView

/**
 * 自检：检查由页面自己在后台执行，结果列在页面上
 */
interface SelfTestingContract {

    interface View : IView
}
