/*
 * Supplies the splash screen's dependencies: the view it was built with, returned unchanged, and a
 * SplashModel backed by the given repository manager.
 */
package cn.com.pelrara.publicinspectegova.di.module

import cn.com.pelrara.publicinspectegova.mvp.contract.SplashContract
import cn.com.pelrara.publicinspectegova.mvp.model.SplashModel
import com.jess.arms.integration.IRepositoryManager

class SplashModule(private val view: SplashContract.View) {

    fun provideSplashView(): SplashContract.View = view

    fun provideSplashModel(repositoryManager: IRepositoryManager): SplashContract.Model = SplashModel(repositoryManager)
}
