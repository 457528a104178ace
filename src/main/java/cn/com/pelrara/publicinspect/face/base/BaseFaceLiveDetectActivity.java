/*
 * Runs a camera face-capture screen in one of three modes taken from the "face_mode" intent extra,
 * then returns the captured image to the caller through setResult. onCreate reads the mode, sets
 * the title and checks camera permission. Only once permission is granted does initContent inflate
 * the layout supplied by the subclass's Progressable, bind the views and, on a worker thread,
 * prune stored images. Subclasses pass each captured Base64 image to handleCapturedImage. REGISTER
 * saves and uploads the image, LOGIN saves it and returns the file path, and LIVE_DETECT returns
 * the Base64 text. Timeout, save and upload failures each offer a retry through restartDetection,
 * which hands control back to the face view.
 */
package cn.com.pelrara.publicinspect.face.base;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.library.face.FaceMode;
import cn.com.pelrara.library.util.Base64Utils;
import cn.com.pelrara.library.util.DateUtils;
import cn.com.pelrara.library.util.MiscUtils;
import cn.com.pelrara.library.util.ThreadUtils;
import cn.com.pelrara.publicinspect.face.base.progress.Progressable;
import cn.com.pelrara.publicinspect.lib.AppBaseActivity;
import cn.com.pelrara.publicinspect.lib.bean.ResultInfo;
import cn.com.pelrara.publicinspect.lib.config.AppSysConfig;
import cn.com.pelrara.publicinspect.lib.util.FileUtils;
import cn.com.pelrara.publicinspect.lib.util.PermissionChecker;
import cn.com.pelrara.publicinspect.lib.util.PreferenceStore;
import cn.com.pelrara.publicinspect.lib.util.StoragePaths;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.jess.arms.utils.PermissionUtil;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import timber.log.Timber;

/**
 * Subclasses supply the capture view through createFaceView and feed results into
 * handleCapturedImage. Any override of initContent must call super, because that call sets the
 * layout and binds the shared views.
 */
public abstract class BaseFaceLiveDetectActivity extends AppBaseActivity implements View.OnClickListener {


    /**
     * These text views and the two close views stay null until bindViews runs from initContent.
     * Code that runs before the camera permission is granted must not touch them.
     */
    protected TextView   usernameText;
    protected TextView   tipsInRoundText;
    protected TextView   topTipsText;
    protected TextView   bottomTipsText;
    // 关闭
    protected View       closeButton;
    // 关闭文字
    protected View       closeTextButton;
    /**
     * Created in onCreate before the permission check. It is used later for the layout id in
     * initContent and for restart in restartDetection.
     */
    private   Progressable faceView;
    /**
     * Built lazily on the first upload and reused on later uploads, so a retried registration
     * shows the same non-cancelable loading dialog.
     */
    private   QMUITipDialog progressDialog;

    /**
     * Stays NONE when the extra is missing or out of range. In that case no title is set and
     * handleCapturedImage does nothing with a captured image.
     */
    protected FaceMode   mode = FaceMode.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 保持屏幕常亮, 防止页面dim off
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (getIntent() != null) {
            // The extra carries a FaceMode ordinal. For example, a value of -1, or one equal to or
            // above the number of constants, fails the bound check below and leaves the mode at
            // NONE instead of throwing.
            int index = getIntent().getIntExtra("face_mode", FaceMode.NONE.ordinal());
            if (index >= 0 && index < FaceMode.values().length) {
                mode = FaceMode.values()[index];
            }
            // NONE and any other mode not listed keep the activity's default title.
            switch (mode) {
                case REGISTER:
                    setTitle(R.string.baseface_recognize_face_register);
                    break;
                case LOGIN:
                    setTitle(R.string.baseface_recognize_face_to_login);
                    break;
                case LIVE_DETECT:
                    setTitle(R.string.baseface_recognize_face_verify);
                    break;
            }
        }

        // Must run before either permission branch, because both of them can lead to initContent,
        // which reads faceView.getLayoutId().
        faceView = createFaceView();
        RxPermissions permissions = new RxPermissions(this);
        // 检测摄像头权限
        if (PermissionChecker.isGranted(permissions, Manifest.permission.CAMERA)) {
            initContent();
        } else {
            new QMUIDialog.MessageDialogBuilder(this)
                    .setTitle(getString(R.string.face_permission_request_title))
                    .setMessage(getString(R.string.face_permission_request_message))
                    .addAction(new QMUIDialogAction(this,
                            getString(R.string.face_btn_dialog_no_permission),
                            new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int i) {
                                    dialog.dismiss();
                                    onPermissionDenied();
                                }
                            }))
                    .addAction(new QMUIDialogAction(this,
                            getString(R.string.face_goto_grant_permission),
                            new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int i) {
                                    dialog.dismiss();
                                    requestPermission();
                                }
                            }))
                    .show().setCancelable(false);
        }
    }

    /**
     * Closes without calling setResult, so the caller receives Android's default cancelled result.
     */
    public void onPermissionDenied() {
        showMessage(getString(R.string.baseface_miss_camera_permission));
        finish();
    }

    /**
     * 显示提示消息
     **/
    private void showMessage(@NonNull String message) {
        if (MiscUtils.isValid(message)) {
            com.jess.arms.utils.ArmsUtils.snackbarText(message);
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so content is shown directly. Both
     * kinds of refusal close the screen, and errors raised by the request stream itself are only
     * logged.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
                @Override
                public void onRequestPermissionSuccess() {
                    initContent();
                }

                @Override
                public void onRequestPermissionFailure(final List<String> list) {
                    showMessage(getString(R.string.baseface_miss_camera_permission));
                    finish();
                }

                @Override
                public void onRequestPermissionFailureWithAskNeverAgain(final List<String> list) {
                    showMessage(getString(R.string.baseface_miss_camera_permission));
                    finish();
                }
            }, new RxPermissions(this),
                    RxErrorHandler.builder().with(this).responseErrorListener(new ResponseErrorListener() {
                        @Override
                        public void handleResponseError(Context context, Throwable t) {
                            Timber.e(t);
                        }
                    }).build(), Manifest.permission.CAMERA);
        } else {
            initContent();
        }
    }

    @CallSuper
    protected void initContent() {
        // The layout must be set before bindViews, because findViewById searches the current
        // content view.
        setContentView(faceView.getLayoutId());
        setStatusBarTransparent();
        // The cleanup does disk I/O and may delete files, so it runs off the main thread while the
        // views are bound.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                cleanupOldImages();
            }
        });
        bindViews();
    }

    /**
     * imageBase64 holds the image as Base64 text, not a file. saveFaceImage decodes it, and it is
     * uploaded or returned as it is.
     */
    protected void handleCapturedImage(@NonNull final String imageBase64) {
        // REGISTER starts saving on a worker thread and uploads at once without waiting, so the
        // saved path and any save failure are ignored. LOGIN saves on the calling thread because
        // the path is its result, and a null path leads to a cancel-or-retry dialog. LIVE_DETECT
        // returns the Base64 text while the save runs in the background. NONE falls through with
        // no action.
        switch (mode) {
            case REGISTER:
                //保存图像
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        saveFaceImage(imageBase64);
                    }
                });
                //上传图像
                uploadFace(imageBase64);
                break;
            case LOGIN:
                String savedPath = saveFaceImage(imageBase64);
                if (savedPath == null) {
                    new QMUIDialog.MessageDialogBuilder(this)
                            .setTitle(getString(R.string.baseface_hint))
                            .setMessage(getString(R.string.baseface_image_save_failed))
                            .addAction(new QMUIDialogAction(this,
                                    getString(R.string.face_btn_cancel), new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int i) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }))
                            .addAction(new QMUIDialogAction(this,
                                    getString(R.string.face_g_try_again), new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int i) {
                                    dialog.dismiss();
                                    restartDetection();
                                }
                            }))
                            .show().setCancelable(false);
                } else {
                    finishWithPath(imageBase64, savedPath);
                }
                break;
            case LIVE_DETECT:
                //保存图像
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        saveFaceImage(imageBase64);
                    }
                });
                finishWithBase64(imageBase64);
                break;
        }
    }

    /**
     * 超时选择dialog
     */
    protected void showTimeoutDialog() {
        // Cancel closes the screen with no result set. Retry dismisses the dialog and restarts
        // detection in place.
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.baseface_hint))
                .setMessage(getString(R.string.baseface_timeout))
                .addAction(new QMUIDialogAction(this,
                        getString(R.string.face_btn_cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int i) {
                        dialog.dismiss();
                        finish();
                    }
                }))
                .addAction(new QMUIDialogAction(this,
                        getString(R.string.face_g_try_again), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int i) {
                        dialog.dismiss();
                        restartDetection();
                    }
                }))
                .show().setCancelable(false);
    }


    /**
     * 保存整图照片到SD卡
     *
     * @param imageBase64 图像 (Base64)
     * @return 文件路径
     */
    private String saveFaceImage(@NonNull String imageBase64) {
        // Creates the face directory on demand. The name is built from a mode prefix, the user id
        // and a timestamp. For example, LOGIN with user id 42 gives
        // "<root>/face/face_login_42_<formatted time>" with no file extension. In NONE mode the
        // name starts with the user id and the leading slash is omitted.
        File file = new File(StoragePaths.rootDir + "/face");
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = "";
        switch (mode) {
            case REGISTER:
                fileName += "/face_register_";
                break;
            case LOGIN:
                fileName += "/face_login_";
                break;
            case LIVE_DETECT:
                fileName += "/face_detect_";
                break;
        }
        // Falls back to 0 when no app config instance exists, so those images are filed under user
        // 0.
        Integer userId = AppSysConfig.instance != null ? AppSysConfig.instance.getUserId() : 0;
        fileName += userId;
        fileName += "_" + DateUtils.format(new Date(), DateUtils.compactDateTimePattern);
        String path = file.getAbsolutePath() + fileName;
        // Returns the path only when the decoded bytes were written. A null result is what makes
        // LOGIN show its save-failed dialog.
        boolean result = FileUtils.writeBytes(Base64Utils.decode(imageBase64), path);
        if (result) {
            Timber.tag("BaseFaceLiveDetectAct").i("人脸识别照片保存：" + path);
            return path;
        } else {
            return null;
        }
    }

    /**
     * In REGISTER mode the icon close button is swapped for the text one and the current username
     * is shown. A usable "topTips" extra replaces the top tip in every mode.
     */
    protected void bindViews() {
        // 关闭按钮
        closeButton = findViewById(R.id.liveness_close);
        //关闭文字
        closeTextButton = findViewById(R.id.liveness_close_text);
        //用户名
        usernameText = findViewById(R.id.liveness_username);
        // 提示：圆内
        tipsInRoundText = findViewById(R.id.liveness_tips_in_round);

        //提示：底部
        bottomTipsText = findViewById(R.id.liveness_bottom_tips);
        // 提示：顶部
        topTipsText = findViewById(R.id.liveness_top_tips);
        // 关闭按钮
        closeButton.setOnClickListener(BaseFaceLiveDetectActivity.this);
        //关闭文字
        closeTextButton.setOnClickListener(BaseFaceLiveDetectActivity.this);
        if (mode == FaceMode.REGISTER) {
            bottomTipsText.setText(R.string.baseface_registering);
            closeTextButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);

            usernameText.setVisibility(View.VISIBLE);
            String name = AppSysConfig.instance != null ? AppSysConfig.instance.getUsername() : "";
            usernameText.setText(name);
        }
        if (getIntent() != null) {
            String topTips = getIntent().getStringExtra("topTips");
            if (MiscUtils.isUsable(topTips)) {
                topTipsText.setText(topTips);
            }
        }
    }

    /**
     * Resets the REGISTER bottom tip to the text bindViews set, then lets the face view start
     * capturing again.
     */
    protected void restartDetection() {
        if (mode == FaceMode.REGISTER) {
            bottomTipsText.setText(R.string.baseface_registering);
        }
        faceView.restart();
    }

    @Override
    public void onClick(View v) {
        // Both close views go through onBackPressed, so any back handling overridden in a subclass
        // also applies to them.
        switch (v.getId()) {
            case R.id.liveness_close:
            case R.id.liveness_close_text:
                onBackPressed();
                break;
        }
    }

    /**
     * 设置状态栏颜色
     */
    private void setStatusBarTransparent() {
        Window window = getWindow();
        // Window.setStatusBarColor exists only from API 21. On older devices the status bar is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.g_white));
        }
    }

    /**
     * Called once from onCreate and must not return null. Its layout id becomes the content view,
     * and its restart method drives every retry.
     */
    @NonNull
    protected abstract Progressable createFaceView();


    /**
     * Only savedPath goes into the "path" result extra.
     */
    protected void finishWithPath(@NonNull String imageBase64, @NonNull String savedPath) {
        // The caller receives only the saved file path. The Base64 text is not put into the
        // result.
        Intent data = new Intent();
        data.putExtra("path", savedPath);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Sends the image to the face-add endpoint with the "replace" strategy. The request runs on
     * the IO scheduler and results are delivered on the main thread. The loading dialog stays up
     * until onNext or onError dismisses it, and the success or error dialog follows.
     */
    protected void uploadFace(@NonNull final String imageBase64) {
        if (progressDialog == null) {
            progressDialog = new QMUITipDialog.Builder(BaseFaceLiveDetectActivity.this)
                    .setTipWord("正在处理...")
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        com.jess.arms.utils.ArmsUtils.obtainAppComponentFromContext(BaseFaceLiveDetectActivity.this).repositoryManager().obtainRetrofitService(FaceAddApi.class).addFace(imageBase64, "replace")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Object o) {
                        // The observer is untyped, so each emitted item is cast to the ResultInfo
                        // that the API declares.
                        handleResult((ResultInfo) o);
                    }

                    public void handleResult(@io.reactivex.annotations.NonNull ResultInfo info) {
                        // Skips the dialogs when the activity is already closing, for example
                        // after the user left during the upload.
                        if (isFinishing()) {
                            return;
                        }
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (info.getSuccess()) {
                            showRegisterSuccess(imageBase64);
                        } else {
                            showErrorDialog(info.getMessage());
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        if (isFinishing()) {
                            return;
                        }
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Network and parsing errors show a fixed message, whereas server-side
                        // failures above show the server's own message.
                        showErrorDialog(getString(R.string.baseface_register_failed));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shows a success dialog with the uploaded face as a 120dp circular avatar. Pressing done
     * returns RESULT_OK with the registered image as face_image_base64.
     */
    private void showRegisterSuccess(String imageBase64) {
        // The ImageView is created outside the builder so that the content callback, the Glide
        // load and the dismiss listener all refer to the same view. The 120dp size is converted to
        // pixels for this screen's density.
        final ImageView imageView = new ImageView(BaseFaceLiveDetectActivity.this);
        final int avatarSize = MiscUtils.dpToPx(120f, BaseFaceLiveDetectActivity.this);

        QMUIDialog dialog = new QMUIDialog.CustomDialogBuilder(BaseFaceLiveDetectActivity.this) {
            @Override
            protected void onCreateContent(QMUIDialog dialog, ViewGroup contentView) {
                super.onCreateContent(dialog, contentView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
                contentView.addView(imageView, layoutParams);
            }
        }
                .setTitle(R.string.baseface_register_success)
                .addAction(new QMUIDialogAction(BaseFaceLiveDetectActivity.this, getString(R.string.face_g_done), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        finishWithBase64(imageBase64);
                    }
                }))
                .create();
        dialog.setCancelable(false);
        // Clearing the Glide request on dismiss releases the decoded avatar bitmap for this view.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Glide.with(BaseFaceLiveDetectActivity.this)
                        .clear(imageView);
            }
        });
        dialog.show();
        // The Base64 text is decoded again here and loaded as a bitmap, cropped to a circle, after
        // the dialog has been shown.
        Glide.with(BaseFaceLiveDetectActivity.this)
                .asBitmap()
                .load(Base64Utils.decode(imageBase64))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageView);
    }


    /**
     * Shared by the server-failure and network-failure paths. Cancel closes with no result set,
     * and retry restarts detection without re-sending anything.
     */
    private void showErrorDialog(String message) {
        new QMUIDialog.MessageDialogBuilder(BaseFaceLiveDetectActivity.this)
                .setTitle(getString(R.string.baseface_hint))
                .setMessage(message)
                .addAction(new QMUIDialogAction(BaseFaceLiveDetectActivity.this, getString(R.string.face_btn_cancel),
                        new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                finish();
                            }
                        }))
                .addAction(new QMUIDialogAction(BaseFaceLiveDetectActivity.this, getString(R.string.face_g_try_again),
                        new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                restartDetection();
                            }
                        }))
                .show().setCancelable(false);
    }

    /**
     * Used both after a successful registration and for LIVE_DETECT. The caller reads the image
     * from the "face_image_base64" extra.
     */
    protected void finishWithBase64(@NonNull String imageBase64) {
        Intent data = new Intent();
        data.putExtra("face_image_base64", imageBase64);
        setResult(RESULT_OK, data);
        finish();
    }


    /**
     * 清理超过一个星期没有操作的人脸图像
     */
    private void cleanupOldImages() {
        // Makes sure the face directory and a .nomedia marker exist, so the media scanner skips
        // these images. The marker step runs on every call, even when the weekly sweep is skipped.
        File file = new File(StoragePaths.rootDir + "/face");
        if (!file.exists()) {
            file.mkdirs();
        }

        // .nomedia文件
        File nomediaFile = new File(file, ".nomedia");
        if (!nomediaFile.exists()) {
            try {
                boolean isSuc = nomediaFile.createNewFile();
                if (!isSuc) {
                    Timber.tag("BaseFaceLiveDetectAct").w("创建.nomedia文件失败");
                }
            } catch (IOException e) {
                Timber.tag("BaseFaceLiveDetectAct").e(e, "创建.nomedia文件失败");
            }
        }

        // 七天检测一次
        long nextCheckTime = PreferenceStore.instance.getLong(this, "KEY_FACE_IAMGE_CHECK_TIME", 0L);
        long interval = TimeUnit.DAYS.toMillis(7);
        if (System.currentTimeMillis() - nextCheckTime <= interval) {
            return;
        }

        // The new timestamp is saved before listing files, so an empty or unreadable directory
        // still postpones the next sweep by seven days.
        PreferenceStore.instance.putLong(this, "KEY_FACE_IAMGE_CHECK_TIME", System.currentTimeMillis());
        File[] fs = file.listFiles();
        if (fs == null || fs.length == 0) {
            return;
        }
        for (File f : fs) {
            // Deletes every entry in the directory last modified more than seven days ago,
            // whatever its mode prefix or user id.
            if (System.currentTimeMillis() - f.lastModified() > interval) {
                FileUtils.delete(f.getAbsolutePath());
            }
        }
    }
}
