package cn.com.pelrara.publicinspect.lib;

import com.jess.arms.mvp.IPresenter;

/**
 * 按MVPArms约定（initView给出布局，initData初始化）实现的应用界面基类
 */
public abstract class AppBaseActivity<P extends IPresenter> extends com.jess.arms.base.BaseActivity<P> {
}
