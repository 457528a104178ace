/*
 * Keeps the self-test view and creates a SelfTestingPresenter for it, with no model or repository.
 */
package cn.com.pelrara.publicinspectegova.di.module

import cn.com.pelrara.publicinspectegova.mvp.contract.SelfTestingContract
import cn.com.pelrara.publicinspectegova.mvp.presenter.SelfTestingPresenter

class SelfTestingModule(private val view: SelfTestingContract.View) {

    fun provideSelfTestingPresenter() = SelfTestingPresenter(view)
}
