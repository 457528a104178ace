/*
 * Connects the framework's base screen to this app's own hooks. initView returns the layout id
 * from getLayoutId, and initData runs initContent, which does nothing unless a subclass overrides
 * it. The loading hooks do nothing, and messages appear as short toasts.
 */
package cn.com.pelrara.publicinspect.lib;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.jess.arms.mvp.IPresenter;
import com.jess.arms.mvp.IView;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * 应用界面基类：布局由getLayoutId给出，初始化在initContent中进行
 */
public abstract class BaseActivity<P extends IPresenter> extends com.jess.arms.base.BaseActivity<P> implements IView {

    private RxPermissions rxPermissions;

    public abstract int getLayoutId(@Nullable Bundle savedInstanceState);

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return getLayoutId(savedInstanceState);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        initContent(savedInstanceState);
    }

    public void initContent(@Nullable Bundle savedInstanceState) {
    }

    public Activity baseActivity() {
        return this;
    }

    /**
     * Created on first use and then reused, so every caller in one screen shares a single
     * RxPermissions instance.
     */
    public RxPermissions getRxPermissions() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }
        return rxPermissions;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showMessage(@NonNull String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
