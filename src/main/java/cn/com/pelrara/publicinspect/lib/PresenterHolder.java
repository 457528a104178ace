/*
 * Activity base that keeps one screen's presenter in a protected field for subclasses.
 */
package cn.com.pelrara.publicinspect.lib;

import android.app.Activity;

import com.jess.arms.mvp.IPresenter;

/**
 * 持有界面的Presenter。MVPArms的BaseActivity继承于此，界面读取的mPresenter只由PresenterBinder写入
 */
public abstract class PresenterHolder<P extends IPresenter> extends Activity {

    protected P mPresenter;
}
