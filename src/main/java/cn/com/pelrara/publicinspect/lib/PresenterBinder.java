/*
 * Stores a presenter in a holder's mPresenter field, replacing any earlier one.
 */
package cn.com.pelrara.publicinspect.lib;

public final class PresenterBinder<P extends com.jess.arms.mvp.IPresenter> {

    public static <P extends com.jess.arms.mvp.IPresenter> void bindPresenter(PresenterHolder<P> view, P presenter) {
        view.mPresenter = presenter;
    }
}
