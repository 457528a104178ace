/*
 * Runs connectivity self-checks off the main thread and then lists their results. initData starts
 * a SelfTestTask. In the background it builds a check list of one network checker and two server
 * checkers, then steps a CheckRunner through them, collecting each non-empty result map into
 * testResults. onPostExecute then runs on the main thread: it hides the progress bar and binds a
 * TestResultAdapter over that same list. The background thread writes testResults and the UI reads
 * it only after the task finishes.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import butterknife.BindView
import cn.com.pelrara.publicinspect.lib.check.CheckList
import cn.com.pelrara.publicinspect.lib.check.CheckRunner
import cn.com.pelrara.publicinspect.lib.check.NetworkChecker
import cn.com.pelrara.publicinspect.lib.check.ServerChecker
import cn.com.pelrara.publicinspect.lib.config.AppSysConfig
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.di.component.SelfTestingComponent
import cn.com.pelrara.publicinspectegova.di.module.SelfTestingModule
import cn.com.pelrara.publicinspectegova.mvp.contract.SelfTestingContract
import cn.com.pelrara.publicinspectegova.mvp.presenter.SelfTestingPresenter
import cn.com.pelrara.publicinspectegova.mvp.ui.adapter.TestResultAdapter
import com.jess.arms.base.BaseActivity
import com.jess.arms.di.component.AppComponent
import timber.log.Timber

class SelfTestingActivity : BaseActivity<SelfTestingPresenter>(), SelfTestingContract.View {
    @BindView(R.id.list_test_result)
    lateinit var list_test_result: ListView
    @BindView(R.id.update_progress_bar)
    lateinit var pbarChecking: ProgressBar

    private var testTask: SelfTestTask? = null
    /**
     * Each entry is one checker's result map; empty or null results are never added.
     */
    private val testResults = arrayListOf<HashMap<String, String>>()
    private var adapter: TestResultAdapter? = null

    override fun setupActivityComponent(appComponent: AppComponent) {
        SelfTestingComponent
                .builder()
                .appComponent(appComponent)
                .selfTestingModule(SelfTestingModule(this))
                .build()
                .inject(this)
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showMessage(message: String) {
        com.jess.arms.utils.ArmsUtils.snackbarText(message)
    }

    override fun initData(savedInstanceState: Bundle?) {
        //now go detect start
        testTask = SelfTestTask()
        // An AsyncTask instance runs only once, so each new run needs a new SelfTestTask.
        testTask?.execute()
    }

    inner class SelfTestTask : AsyncTask<Unit, Void, Int>() {

        override fun doInBackground(vararg params: Unit?): Int? {
            return runSelfTest()
        }

        override fun onPostExecute(result: Int?) {
            // The non-null assertion holds because runSelfTest returns 1 on every path, even after
            // an exception.
            onTestFinished(result!!)
        }

        private fun runSelfTest(vararg args: Unit): Int {
            try {
                var list = CheckList()
                list.add(NetworkChecker(this@SelfTestingActivity))
                var checker = ServerChecker(AppSysConfig.pelraraServerUrl(), "Acme服务器")
                list.add(checker)
                // If cityServerUrl() returns null, the assertion throws before the runner starts,
                // and the catch below leaves testResults empty.
                checker = ServerChecker(AppSysConfig.cityServerUrl()!!, "城市服务器")
                list.add(checker)
                var runner = CheckRunner(list)
                runner.start()
                // Each pass reads the current checker's result, keeps it only if it is non-null
                // and non-empty, and then advances until the runner reports finished.
                while (!runner.isFinished) {
                    var result = runner.currentItem().result()
                    if (result != null) {
                        if (result.size != 0) {
                            testResults.add(result)
                        }
                    }
                    runner.next()
                }
            } catch (ex: Exception) {
                Timber.e("SelfTestingAsyncTask" + ex.toString())
            }
            return 1
        }

        private fun onTestFinished(result: Int) {
            pbarChecking.visibility = View.GONE
            // A fresh adapter over the shared list is made each time the task finishes.
            adapter = TestResultAdapter(this@SelfTestingActivity, testResults)
            list_test_result.adapter = adapter
            adapter?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_self_testing
}
