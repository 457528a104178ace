// Stand-in for MVPArms' BaseActivity (com.jess.arms), on android.app.Activity: hands the AppComponent to
// setupActivityComponent, sets the layout that initView returns, binds the @BindView fields by
// reflection right after it, runs initData, and keeps the activity on the event bus while
// useEventBus() says so. The presenter in mPresenter (held by the app's PresenterHolder, where the
// hand-written components put it through PresenterBinder, as Dagger would inject it) is destroyed
// with the activity.
package com.jess.arms.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jess.arms.di.component.AppComponent;
import com.jess.arms.mvp.IPresenter;
import com.jess.arms.utils.ArmsUtils;

import java.lang.reflect.Field;

import butterknife.BindView;
import cn.com.pelrara.publicinspect.lib.PresenterHolder;
import org.simple.eventbus.EventBus;

public abstract class BaseActivity<P extends IPresenter> extends PresenterHolder<P> {
    protected final String TAG = this.getClass().getSimpleName();
    private boolean mOnEventBus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useEventBus()) {
            EventBus.getDefault().register(this);
            mOnEventBus = true;
        }
        setupActivityComponent(ArmsUtils.obtainAppComponentFromContext(this));
        int layoutResID = initView(savedInstanceState);
        if (layoutResID != 0) {
            setContentView(layoutResID);
            bindViewFields();
        }
        initData(savedInstanceState);
    }

    private void bindViewFields() {
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                View view = findViewById(bind.value());
                if (view == null) {
                    throw new IllegalStateException("Required view with id " + bind.value()
                            + " for field '" + field.getName() + "' was not found");
                }
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOnEventBus) {
            EventBus.getDefault().unregister(this);
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        mPresenter = null;
    }

    public boolean useEventBus() {
        return true;
    }

    public abstract void setupActivityComponent(@NonNull AppComponent appComponent);

    public abstract int initView(@Nullable Bundle savedInstanceState);

    public abstract void initData(@Nullable Bundle savedInstanceState);
}
