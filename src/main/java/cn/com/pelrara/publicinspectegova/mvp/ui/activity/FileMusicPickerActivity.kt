/*
 * Lets the user pick sound files from storage and hands their absolute paths back to the calling
 * screen as an activity result. The injected presenter does the loading: initData either asks it
 * to load files or, without storage permission, shows a dialog that can send the user to app
 * settings. The presenter then calls back through showSoundFiles, showFileIndicator and the
 * loading methods. The okay button reads the adapter's selection and returns it under
 * getSelectedSoundsKey(); cancel finishes with no result data.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import butterknife.BindView
import cn.com.pelrara.publicinspect.lib.AppBaseActivity
import cn.com.pelrara.publicinspect.lib.util.PermissionChecker
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.di.component.FileMusicPickerComponent
import cn.com.pelrara.publicinspectegova.di.module.FileMusicPickerModule
import cn.com.pelrara.publicinspectegova.mvp.contract.FileMusicPickerContract
import cn.com.pelrara.publicinspectegova.mvp.presenter.FileMusicPickerPresenter
import cn.com.pelrara.publicinspectegova.mvp.ui.adapter.MusicFilesAdapter
import com.jess.arms.di.component.AppComponent
import com.qmuiteam.qmui.widget.QMUIAnimationListView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File

class FileMusicPickerActivity : AppBaseActivity<FileMusicPickerPresenter>(), FileMusicPickerContract.View {

    @BindView(R.id.cancelButton) lateinit var cancelbtn: QMUIRoundButton
    @BindView(R.id.delButton) lateinit var deletebtn: QMUIRoundButton
    @BindView(R.id.okayButton) lateinit var okbtn: QMUIRoundButton
    @BindView(R.id.file_indetor) lateinit var fileIndicator: TextView
    @BindView(R.id.listview) lateinit var listview: QMUIAnimationListView

    /**
     * Assigned only in setupAdapter, so it must run before showSoundFiles or any button click
     * touches the adapter.
     */
    private lateinit var musicFilesAdapter: MusicFilesAdapter
    /**
     * Built on the first showLoading and reused after that; cleared in onDestroy.
     */
    private var loadingDialog: QMUITipDialog? = null

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_file_music_picker

    /**
     * Builds the component with a module that holds this view, then injects the fields, including
     * mPresenter, which initData relies on.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        FileMusicPickerComponent.builder()
            .appComponent(appComponent)
            .fileMusicPickerModule(FileMusicPickerModule(this))
            .build()
            .inject(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        val rxPermissions = RxPermissions(this)
        // This result decides between loading files now and showing the permission dialog.
        val ok = PermissionChecker.hasPermissions(
            rxPermissions,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (ok) {
            // Throws if injection has not set the presenter, so setupActivityComponent must have
            // run before this.
            mPresenter!!.loadSoundFiles()
        } else {
            // Has two actions: the first only closes the dialog and leaves the list empty; the
            // second closes it and asks the presenter to open app settings.
            QMUIDialog.MessageDialogBuilder(this).apply {
                this.setTitle(getString(R.string.permission_request_title))
                    .setMessage(getString(R.string.permission_sound_storage_request_message))
                    .addAction(getString(R.string.btn_dialog_no_permission),
                        DismissListener
                    )
                    .addAction(getString(R.string.goto_grant_permission),
                        QMUIDialogAction.ActionListener { dialog, _ ->
                            dialog.dismiss()
                            mPresenter!!.openAppSettings()
                        }
                    )
                    .show()
                    .setCancelable(false)
            }
        }
        // Runs in both branches, so the list and buttons are wired even when permission is
        // missing.
        setupAdapter()
    }

    private fun setupAdapter() {
        // Starts empty; showSoundFiles later swaps in the loaded files.
        musicFilesAdapter = MusicFilesAdapter(this, emptyList())
        listview.adapter = musicFilesAdapter
        setClickListeners()
    }

    override fun showFileIndicator() {
        fileIndicator.visibility = View.VISIBLE
    }

    override fun showSoundFiles(data: List<File>) {
        musicFilesAdapter.setData(data)
    }

    private fun setClickListeners() {
        okbtn.setOnClickListener(View.OnClickListener {
            // If nothing is selected, a toast is shown and the screen stays open with no result
            // set.
            val selected = musicFilesAdapter.getSelectedFiles()
            if (selected.isEmpty()) {
                Toast.makeText(this, "请选择至少选择一个声音文件", Toast.LENGTH_SHORT).show()
                return@OnClickListener
            }
            val resultIntent = Intent()
            // Copied into an ArrayList so putExtra can store it as a Serializable; for example,
            // two selected files become a list of their two absolute path strings.
            val paths = ArrayList(selected.map { it.absolutePath })
            // KEY_SELECTED_PATHS holds the same string, so a caller can read the list back with
            // either name.
            resultIntent.putExtra(getSelectedSoundsKey(), paths)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        })
        cancelbtn.setOnClickListener(View.OnClickListener { finish() })
        // The delete button is given a listener that does nothing.
        deletebtn.setOnClickListener(NoOpClickListener)
    }

    /**
     * Reuses the existing dialog when there is one, so repeated calls never stack several loading
     * dialogs.
     */
    override fun showLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.show()
        } else {
            loadingDialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中...")
                .create()
            loadingDialog!!.show()
        }
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun showMessage(message: String) {
        com.jess.arms.utils.Preconditions.checkNotNull(message)
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Dismissing before super.onDestroy keeps the dialog window from outliving the activity;
     * nulling it drops the reference.
     */
    override fun onDestroy() {
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroy()
    }

    companion object {
        private const val SOUNDS_LIST_KEY = "SOUNDS_LIST"
        private val SELECTED_SOUNDS_KEY = "SELECTED_SOUNDS"
        val KEY_SELECTED_PATHS = SELECTED_SOUNDS_KEY

        /**
         * Returns the same string as KEY_SELECTED_PATHS.
         */
        fun getSelectedSoundsKey(): String = SELECTED_SOUNDS_KEY
    }
}
