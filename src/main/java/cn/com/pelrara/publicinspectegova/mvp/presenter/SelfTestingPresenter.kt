/*
 * Presenter for the self-test screen that holds only the view, has no model and opts out of the
 * event bus.
 */
package cn.com.pelrara.publicinspectegova.mvp.presenter

import cn.com.pelrara.publicinspectegova.mvp.contract.SelfTestingContract
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.mvp.IModel

class SelfTestingPresenter(view: SelfTestingContract.View) : BasePresenter<IModel, SelfTestingContract.View>(view) {

    override fun useEventBus() = false
}
