/*
 * Runs a camera-based face liveness check: two TorchScript models load off the main thread, and
 * each preview frame is converted from YUV to RGB, scaled, rotated and padded before the face
 * model yields box, confidence, landmark and pose outputs for its best anchor. Frames guide the
 * user through position, size, mask and head-pose checks, then an open-closed-open blink sequence
 * kept in eyeState, then a spoof model on a crop around the face. A pass hands the frame as Base64
 * JPEG to handleCapturedImage; otherwise a 30-second handler timer reports a timeout. The flags
 * modelsReady, detectDone, paused and eyeState.isActive() decide whether a frame is processed at
 * all.
 */
package cn.com.pelrara.publicinspect.egovaface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.view.SurfaceHolder;
import android.view.View;

import cn.com.pelrara.library.util.Base64Utils;
import cn.com.pelrara.library.util.MiscUtils;
import cn.com.pelrara.library.util.ThreadUtils;
import cn.com.pelrara.publicinspect.egovaface.util.BitmapTensorUtils;
import cn.com.pelrara.publicinspect.egovaface.util.DetectStatusEnum;
import cn.com.pelrara.publicinspect.egovaface.util.FaceDetectState;
import cn.com.pelrara.publicinspect.egovaface.util.ProgressEnum;
import cn.com.pelrara.publicinspect.egovaface.widget.CircleMaskView;
import cn.com.pelrara.publicinspect.egovaface.widget.FaceCameraPreview;
import cn.com.pelrara.publicinspect.face.base.BaseFaceLiveDetectActivity;
import cn.com.pelrara.publicinspect.face.base.progress.Progressable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.pytorch.IValue;
import org.pytorch.Module;
import org.pytorch.Tensor;
import org.pytorch.torchvision.TensorImageUtils;

import timber.log.Timber;

/**
 * Frames are handled one at a time by detectFrame; the fields below hold the model handles, the
 * RenderScript objects reused between frames, the anchor tables built on the first frame and the
 * blink progress.
 */
public class FaceLiveDetectActivity extends BaseFaceLiveDetectActivity {

    /**
     * 30,000 ms; startTimeoutTimer posts the timeout this long after the preview surface is
     * created or after restart.
     */
    private static final long                 DETECT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30L);
    /**
     * Created with the activity, so posted tasks run on the main thread's looper;
     * removeCallbacksAndMessages(null) on it cancels every pending timeout at once.
     */
    private final        Handler              handler           = new Handler();
    /** 模型是否加载成功 */
    private              boolean              modelsReady       = false;
    /** 静默、眨眼检测过程中pause了也停止检测人脸 */
    private              boolean              paused            = false;
    /** 渲染 */
    private              RenderScript         renderScript;
    /**
     * Created once in initContent and reused by yuvToBitmap for each frame.
     */
    private              ScriptIntrinsicYuvToRGB yuvConverter;
    /**
     * Returns a tuple that detectFrame reads as box regressions, per-anchor confidences, landmarks
     * and pose, in that order.
     */
    private              Module               faceModel;
    /**
     * Takes an 80x80 face crop and returns three scores; after softmax, index 1 must exceed 0.8
     * for the check to pass.
     */
    private              Module               spoofModel;
    /**
     * Set when the check passes or times out; the preview callback ignores frames while it is
     * true, and restart clears it.
     */
    private              boolean              detectDone;
    private              CircleMaskView              maskView;
    private              View                        grayView;
    private              FaceCameraPreview           cameraPreview;
    /**
     * detectFrame treats -1 in all three steps as the start of the blink sequence; while
     * isActive() is true the preview callback skips frames.
     */
    private final        FaceDetectState eyeState          = new FaceDetectState();
    // 图像输入大小
    private static final int                         inputSize         = 384;
    // RGB图像像素值均值
    private static final float[]                     inputMean         = new float[]{0.485f, 0.456f, 0.406f};
    // RGB图像像素值标准差
    private static final float[]                     inputStd          = new float[]{0.229f, 0.224f, 0.225f};
    // 静默活体模型输出的类别数
    private static final int                         numResults        = 3;
    // 人脸框距图像边缘的最小距离
    private static final float                       minFaceSize       = 5.0f;
    /**
     * Anchors depend only on the padded frame size, so they are built on the first processed frame
     * and reused for every later one.
     */
    private              boolean                     anchorsReady      = false;
    /**
     * Capacity 360 fits a 384x384 padded frame: stride 32 gives 12x12 cells, stride 64 gives 6x6,
     * two anchors each, 2 * (144 + 36) = 360. A 320x384 frame fills 300 entries.
     */
    private final        float[]                     anchorCenterX     = new float[360];
    private final        float[]                     anchorCenterY     = new float[360];
    private final        float[]                     anchorWidth       = new float[360];
    private final        float[]                     anchorHeight      = new float[360];
    /**
     * Frame count and last frame time feed only the interval and timing log lines.
     */
    private              int                         frameCount;
    private              long                        lastFrameTime;
    /**
     * Running maximum of the summed eye-opening ratio, starting at 0.2; it only grows, and the
     * open/closed cutoff is 52 percent of it. Restart resets only eyeState, so this maximum
     * carries over.
     */
    private              double                      maxEyeRatio       = 0.2;
    /**
     * Created on the first frame in yuvToBitmap and reused, so they stay sized for that frame's
     * byte length and preview size.
     */
    private              Allocation                  inputAllocation;
    private              Allocation                  outputAllocation;
    private              Type.Builder                inputTypeBuilder;

    /**
     * The restart action clears detectDone and the blink steps, returns the mask to its default
     * progress and arms a new timeout, so frames are processed again.
     */
    @NonNull
    @Override
    protected Progressable createFaceView() {
        return new Progressable() {
            @Override
            public int getLayoutId() {
                return R.layout.egovaface_activity_liveness;
            }

            @Override
            public void restart() {
                detectDone = false;
                eyeState.reset();
                maskView.setProgress(ProgressEnum.DEFAULT.getValue());
                startTimeoutTimer();
            }
        };
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return 0;
    }

    @Override
    public void setupActivityComponent(com.jess.arms.di.component.AppComponent appComponent) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Model loading runs on a worker thread; the preview callback drops frames until modelsReady
     * is set. On failure the activity finishes; on success the hint switches from the loading text
     * to the face-in-circle prompt, posted to the main thread because it touches a view.
     */
    @Override
    protected void initContent() {
        super.initContent();
        ThreadUtils.execute(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                modelsReady = initModels();
                if (!modelsReady) {
                    finish();
                } else {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            tipsInRoundText.setText(R.string.baseface_detect_face_in);
                        }
                    });
                }
            }
        });


        // Each is created only if absent; yuvToBitmap needs both before the first processed frame.
        if (renderScript == null) {
            renderScript = RenderScript.create(this);
        }
        if (yuvConverter == null) {
            yuvConverter = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
        }
    }

    /**
     * Text that MiscUtils.isValid rejects is not shown.
     */
    private void showMessage(String message) {
        if (MiscUtils.isValid(message)) {
            com.jess.arms.utils.ArmsUtils.snackbarText(message);
        }
    }

    /**
     * 初始化模型faceModel与spoofModel
     */
    private boolean initModels() {
        // Both modules load in one try block, so failure of either yields false. Any exception,
        // including a failed asset copy or rename, is logged, shown as a message on the main
        // thread and turned into false.
        boolean loadModelsSuccess = true;
        try {
            // 加载模型文件，拷贝到data/data/包名/目录下
            faceModel = Module.load(copyAssetToFile(this, "face16.pt"));
            spoofModel = Module.load(copyAssetToFile(this, "spoof.pt"));
        } catch (Exception e) {
            Timber.tag("PelraraFaceLiveDetect").e(e, "initModels异常");
            loadModelsSuccess = false;
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showMessage("模型初始化异常");
                }
            });
        }

        return loadModelsSuccess;
    }

    /**
     * 复制文件的代码封装
     */
    private static String copyAssetToFile(Context context, String assetName) throws IOException {
        // A non-empty file already in the files directory is reused, so each asset is copied at
        // most once; an empty file counts as missing and is copied again.
        File file = new File(context.getFilesDir(), assetName);
        if (file.exists() && file.length() > 0) {
            return file.getAbsolutePath();
        }

        // Copied under a temporary name first, so an interrupted copy never stands as the model.
        File partFile = new File(context.getFilesDir(), assetName + ".part");
        // try-with-resources closes both streams before the rename, so the renamed file is
        // complete on disk.
        try (InputStream is = context.getAssets().open(assetName);
             OutputStream os = new FileOutputStream(partFile)) {
            byte[] buffer = new byte[4 * 1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            os.flush();
        }
        // A failed rename throws IOException, which initModels catches and reports as models not
        // loaded.
        if (!partFile.renameTo(file)) {
            throw new IOException("rename failed: " + partFile);
        }
        return file.getAbsolutePath();
    }

    /**
     * Wires three callbacks after the views are found: frames go to detectFrame, surface creation
     * arms the timeout and surface destruction cancels it, and size changes lay out the hint text,
     * mask and gray overlay from the preview size.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        maskView = findViewById(R.id.liveness_mask);
        grayView = findViewById(R.id.liveness_gray);
        cameraPreview = findViewById(R.id.circle_camera_preview);

        tipsInRoundText.setText(R.string.baseface_loading_models);

        cameraPreview.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // 表情模型与静默模型都加载好了、检测未完成、眨眼检测还未启动、页面未分离
                if (!modelsReady || detectDone || eyeState.isActive() || paused) {
                    return;
                }
                // Frames are dropped, not queued: nothing runs before the models load, after a
                // result, while eyeState is active or while the activity is paused.
                detectFrame(data, camera);
            }
        });

        cameraPreview.setSurfaceCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Each surface creation posts a new timeout, and destruction removes all handler
                // tasks, so a recreated surface starts a fresh 30-second window.
                startTimeoutTimer();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // In this class the handler only ever holds timeout runnables, so this cancels the
                // pending timeout.
                handler.removeCallbacksAndMessages(null);
            }
        });

        cameraPreview.setOnSizeChangeListener(new FaceCameraPreview.OnSizeChangeListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                if (tipsInRoundText.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                    final ConstraintLayout.LayoutParams tipsParams = (ConstraintLayout.LayoutParams) tipsInRoundText.getLayoutParams();
                    // The margin is about 0.46 of the preview width plus the text's own height;
                    // for width 1080 and a 60 px text that is 496.8 + 60, truncated to 556 px.
                    tipsParams.bottomMargin = (int) (width * 0.22999998927116394 * 2 + tipsInRoundText.getHeight());

                    // 稍微延迟一下再设置布局参数
                    tipsInRoundText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tipsInRoundText.setLayoutParams(tipsParams);
                        }
                    }, 100);
                }

                // The mask is sized from the preview width alone.
                maskView.setSize(width);

                if (grayView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                    final ConstraintLayout.LayoutParams grayParams = (ConstraintLayout.LayoutParams) grayView.getLayoutParams();
                    // Overlay height is 0.27 of the width plus half the extra height; for
                    // 1080x1440 that is 291.6 + 180, truncated to 471 px.
                    grayParams.height = (int) (width * 0.27f + (height - width) * 0.5);
                    grayView.setLayoutParams(grayParams);
                }
            }
        });
    }

    /**
     * Processes one frame end to end and updates the hint text and mask progress. The checks are
     * ordered: a confident face, inside the margin, large enough, unmasked and facing straight on
     * before the blink steps, and the spoof model runs only once eyeState.getResult() is non-zero.
     * Only a spoof pass ends the check by setting detectDone and reporting OK.
     */
    private void detectFrame(byte[] data, Camera camera) {
        // 表情模型、静默模型
        ++frameCount;
        if (lastFrameTime != 0) {
            Timber.tag("PelraraFaceLiveDetect").d("间隔：" + (System.currentTimeMillis() - lastFrameTime) + ",计数:" + frameCount);
        }
        lastFrameTime = System.currentTimeMillis();
        // 像素矩阵 -->（需要旋转角度）-->RGB矩阵
        Bitmap bitmap_src = yuvToBitmap(data, camera);
        int rotation = cameraPreview.getRotateAngle();
        int w = bitmap_src.getWidth();
        int h = bitmap_src.getHeight();
        float scale = 1.0f;
        // The longer side becomes inputSize: a 640x480 frame gets scale 384 / 640 = 0.6 and
        // becomes 384x288.
        if (w > h) {
            scale = inputSize * 1.0f / w;
        } else {
            scale = inputSize * 1.0f / h;
        }
        // 缩放到指定比例并旋转
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        bitmap_src = Bitmap.createBitmap(bitmap_src, 0, 0, w, h, matrix, true);

        Matrix rotate_matrix = new Matrix();
        // Rotates by 360 minus the angle from cameraPreview about the centre; createBitmap sizes
        // the result to the rotated bounds, so with angle 90 the 384x288 image becomes 288x384.
        rotate_matrix.setRotate(360.0f - rotation, bitmap_src.getWidth() / 2.0f, bitmap_src.getHeight() / 2.0f);
        bitmap_src = Bitmap.createBitmap(bitmap_src, 0, 0, bitmap_src.getWidth(), bitmap_src.getHeight(), rotate_matrix, true);

        // 边缘填充
        int border_length = Math.min(bitmap_src.getWidth(), bitmap_src.getHeight());
        // The shorter side is rounded up to the next multiple of 64, always adding padding: 288
        // becomes 320 with a 16 px border, while an exact 320 becomes 384 with 32 px.
        int border_length_pad = (border_length / 64) * 64 + 64;
        int border_border = (border_length_pad - border_length) / 2;
        // The longer side is taken to be inputSize after scaling, so the padded frame is pad x 384
        // when portrait and 384 x pad when landscape; the 288x384 example becomes 320x384.
        int width_padding = bitmap_src.getHeight() >= bitmap_src.getWidth() ? border_length_pad : inputSize;
        int height_padding = bitmap_src.getHeight() >= bitmap_src.getWidth() ? inputSize : border_length_pad;
        Bitmap new_bitmap = Bitmap.createBitmap(width_padding, height_padding, Bitmap.Config.ARGB_8888);
        if (bitmap_src.getHeight() >= bitmap_src.getWidth()) {
            // The border bitmaps are new ARGB_8888 bitmaps and so fully transparent; drawing them
            // leaves the padding as zero pixels, with the source offset by border_border.
            Bitmap bitmap_border_left = Bitmap.createBitmap(border_border, inputSize, Bitmap.Config.ARGB_8888);
            Bitmap bitmap_border_right = Bitmap.createBitmap(border_length_pad - border_border, inputSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(new_bitmap);
            canvas.drawBitmap(bitmap_border_left, 0, 0, null);
            canvas.drawBitmap(bitmap_src, border_border, 0, null);
            canvas.drawBitmap(bitmap_border_right, border_border + bitmap_src.getWidth(), 0, null);
        } else {
            Bitmap bitmap_border_up = Bitmap.createBitmap(inputSize, border_border, Bitmap.Config.ARGB_8888);
            Bitmap bitmap_border_down = Bitmap.createBitmap(inputSize, border_length_pad - border_border, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(new_bitmap);
            canvas.drawBitmap(bitmap_border_up, 0, 0, null);
            canvas.drawBitmap(bitmap_src, 0, border_border, null);
            canvas.drawBitmap(bitmap_border_down, 0, border_border + bitmap_src.getWidth(), null);
        }
        long time1 = System.currentTimeMillis();
        Timber.tag("PelraraFaceLiveDetect").d("图片预处理耗时：" + (time1 - lastFrameTime));

        long time2 = System.currentTimeMillis();
        // 神经网络检测出了n个概率
        Tensor inputTensor = TensorImageUtils.bitmapToFloat32Tensor(new_bitmap, inputMean, inputStd);
        IValue[] outputsTuple = faceModel.forward(IValue.from(inputTensor)).toTuple();
        Tensor regTensor = outputsTuple[0].toTensor();
        Tensor confTensor = outputsTuple[1].toTensor();
        Tensor landmarkTensor = outputsTuple[2].toTensor();
        Tensor poseTensor = outputsTuple[3].toTensor();
        float[] outputs_reg = regTensor.getDataAsFloatArray();
        float[] outputs_conf = confTensor.getDataAsFloatArray();
        float[] outputs_landmark = landmarkTensor.getDataAsFloatArray();
        float[] outputs_pose = poseTensor.getDataAsFloatArray();
        float maxcls = 0.0f, cls = 0.0f;
        float maxmask = 0.0f, mask = 0.0f;
        int index = 0;
        float reg0 = 0.0f, reg1 = 0.0f, reg2 = 0.0f, reg3 = 0.0f;
        // Regressions hold four values per anchor and confidences three, so anchor k reads
        // reg[4k..4k+3], face score conf[3k+1] and mask score conf[3k+2]. The anchor with the
        // highest face score supplies the box, while the mask score is a separate maximum over all
        // anchors. If no face score exceeds zero, index stays 0 and the regressions stay zero.
        for (int i = 0; i < outputs_reg.length; i += 4) {
            float tmp_reg0 = outputs_reg[i];
            float tmp_reg1 = outputs_reg[i + 1];
            float tmp_reg2 = outputs_reg[i + 2];
            float tmp_reg3 = outputs_reg[i + 3];
            int outputs_reg_index = i / 4;
            cls = outputs_conf[outputs_reg_index * 3 + 1];
            mask = outputs_conf[outputs_reg_index * 3 + 2];
            if (cls > maxcls) {
                maxcls = cls;
                index = outputs_reg_index;
                reg0 = tmp_reg0;
                reg1 = tmp_reg1;
                reg2 = tmp_reg2;
                reg3 = tmp_reg3;
            }
            if (mask > maxmask) {
                maxmask = mask;
            }
        }
        // Boxes and landmarks are normalized to the padded frame; these sizes turn them back into
        // pixels.
        int mNumIinput = new_bitmap.getWidth();
        int mNumJinput = new_bitmap.getHeight();

        // 当初次接收模型输出时，计算anchor
        if (!anchorsReady) {
            // Anchors are laid out row by row, two per cell, stride-32 grid first and stride-64
            // second; index from the output loop is used directly in these tables, so this order
            // pairs each anchor with its place in the outputs.
            anchorsReady = true;
            int index_anchor = 0;
            double anchor_sizes32 = 96;
            double anchor_sizes64 = 256;
            // Stride-32 cells have their centre at (j + 0.5) * 32 px and sizes 96 and 160 px, all
            // divided by the frame size. On 320x384, cell (0, 0) gives centre (0.05, 0.0417) and a
            // 96 px anchor of 0.3 x 0.25.
            for (int i = 0; i < Math.ceil(mNumJinput * 1.f / 32); ++i) {
                for (int j = 0; j < Math.ceil(mNumIinput * 1.f / 32); ++j) {
                    // x,y,w,h
                    double anchorCenterX = (j + 0.5) * 32 / mNumIinput;
                    double anchorCenterY = (i + 0.5) * 32 / mNumJinput;
                    this.anchorCenterX[index_anchor] = (float) anchorCenterX;
                    this.anchorCenterY[index_anchor] = (float) anchorCenterY;
                    this.anchorWidth[index_anchor] = (float) (anchor_sizes32 / mNumIinput);
                    this.anchorHeight[index_anchor] = (float) (anchor_sizes32 / mNumJinput);
                    ++index_anchor;
                    this.anchorCenterX[index_anchor] = (float) anchorCenterX;
                    this.anchorCenterY[index_anchor] = (float) anchorCenterY;
                    this.anchorWidth[index_anchor] = (float) ((anchor_sizes32 + 64) / mNumIinput);
                    this.anchorHeight[index_anchor] = (float) ((anchor_sizes32 + 64) / mNumJinput);
                    ++index_anchor;
                }
            }
            // Stride-64 cells use sizes 256 and 352 px the same way; on 320x384 this adds 5x6
            // cells, 60 anchors, after the 240 from stride 32.
            for (int i = 0; i < Math.ceil(mNumJinput * 1.f / 64); ++i) {
                for (int j = 0; j < Math.ceil(mNumIinput * 1.f / 64); ++j) {
                    double anchorCenterX = (j + 0.5) * 64 / mNumIinput;
                    double anchorCenterY = (i + 0.5) * 64 / mNumJinput;
                    this.anchorCenterX[index_anchor] = (float) anchorCenterX;
                    this.anchorCenterY[index_anchor] = (float) anchorCenterY;
                    this.anchorWidth[index_anchor] = (float) (anchor_sizes64 / mNumIinput);
                    this.anchorHeight[index_anchor] = (float) (anchor_sizes64 / mNumJinput);
                    ++index_anchor;
                    this.anchorCenterX[index_anchor] = (float) anchorCenterX;
                    this.anchorCenterY[index_anchor] = (float) anchorCenterY;
                    this.anchorWidth[index_anchor] = (float) ((anchor_sizes64 + 96) / mNumIinput);
                    this.anchorHeight[index_anchor] = (float) ((anchor_sizes64 + 96) / mNumJinput);
                    ++index_anchor;
                }
            }
        }
        // 获取预测框的参数
        double anchor_centers_x = this.anchorCenterX[index];
        double anchor_centers_y = this.anchorCenterY[index];
        double anchor_w = anchorWidth[index];
        double anchor_h = anchorHeight[index];
        // The centre moves by regression * 0.1 * anchor size, and width and height scale by
        // exp(regression * 0.2). With zero regressions on anchor 0 of a 320x384 frame the box is
        // 96x96 px centred at (16, 16), so x1 = -32, clamped to 0 below.
        double regressions_centers_x = anchor_centers_x + reg0 * 0.1 * anchor_w;
        double regressions_centers_y = anchor_centers_y + reg1 * 0.1 * anchor_h;
        double regressions_w = anchor_w * Math.exp(reg2 * 0.2);
        double regressions_h = anchor_h * Math.exp(reg3 * 0.2);
        double anchor_x1 = regressions_centers_x - regressions_w / 2;
        double anchor_y1 = regressions_centers_y - regressions_h / 2;
        double anchor_x2 = anchor_x1 + regressions_w;
        double anchor_y2 = anchor_y1 + regressions_h;
        int bbox_x1 = (int) Math.round(anchor_x1 * mNumIinput);
        int bbox_y1 = (int) Math.round(anchor_y1 * mNumJinput);
        int bbox_x2 = (int) Math.round(anchor_x2 * mNumIinput);
        int bbox_y2 = (int) Math.round(anchor_y2 * mNumJinput);
        // Only the top-left corner is clamped; x2 and y2 may pass the frame and are caught by the
        // margin test later.
        bbox_x1 = Math.max(bbox_x1, 0);
        bbox_y1 = Math.max(bbox_y1, 0);
        int[] kpts_x = new int[8];
        int[] kpts_y = new int[8];
        // Eight landmarks of two values each, so anchor k's landmarks start at 16k; they are
        // decoded like the box centre and truncated to pixels.
        for (int i = 0; i < 8; i++) {
            int landmarks_index = index * 16 + i * 2;
            // x,y
            double kpts_delta_x = outputs_landmark[landmarks_index];
            double kpts_delta_y = outputs_landmark[landmarks_index + 1];
            kpts_x[i] = (int) ((anchor_centers_x + kpts_delta_x * 0.1 * anchor_w) * mNumIinput);
            kpts_y[i] = (int) ((anchor_centers_y + kpts_delta_y * 0.1 * anchor_h) * mNumJinput);
        }

        // pose
        double[] pose = new double[3];
        // Three pose values per anchor, converted from radians to degrees for the thresholds
        // below.
        pose[0] = outputs_pose[index * 3] * 180.0 / Math.PI;
        pose[1] = outputs_pose[index * 3 + 1] * 180.0 / Math.PI;
        pose[2] = outputs_pose[index * 3 + 2] * 180.0 / Math.PI;
        // 人脸框估计
        long time3 = System.currentTimeMillis();
        Timber.tag("PelraraFaceLiveDetect").d("人脸框检测耗时：" + (time3 - time2) + ",人脸框 maxcls：" +  maxcls + "，maxmask:" + maxmask);


        // A face counts as found when the best face score or the highest mask score reaches 0.95.
        if (maxcls >= 0.95 || maxmask >= 0.95) {
            // 不能让人脸框距离屏幕边缘圆内才判断成功
            if (bbox_x1 < minFaceSize || bbox_y1 < minFaceSize || bbox_x2 > mNumIinput - minFaceSize || bbox_y2 > mNumJinput - minFaceSize) {
                maskView.setProgress(ProgressEnum.FACE_NOT_IN_BOX.getValue());
                tipsInRoundText.setText(R.string.baseface_detect_face_in);
            } else {
                // Size is judged from the right and bottom edges, not the box width: on a 320-wide
                // frame x2 must reach 0.69 * 320 = 220.8 px, so x2 = 200 gives 0.625 and asks the
                // user to move closer.
                double face_x_rate = bbox_x2 / (mNumIinput * 1.0);
                double face_y_rate = bbox_y2 / (mNumJinput * 1.0);
                Timber.tag("PelraraFaceLiveDetect").d("人脸框占比：" + face_x_rate + "," + face_y_rate + ",原始：[" + bbox_x2 + "," + bbox_y2 + "],[" + mNumIinput + "," + mNumJinput + "]");
                if (face_x_rate < 0.69 || face_y_rate < 0.69) {
                    maskView.setProgress(ProgressEnum.FACE_NEED_CLOSE.getValue());
                    tipsInRoundText.setText(R.string.baseface_detect_zoom_in);
                } else {
                    // 人脸在画面中间
                    if (maskView.getProgress() == ProgressEnum.DEFAULT.getValue()) {
                        maskView.setProgress(ProgressEnum.FACE_IN_BOX.getValue());
                    }

                    // 判断戴口罩、歪头、睁闭眼
                    if (maxmask > 0.5) {
                        maskView.setProgress(ProgressEnum.FACE_HAS_MASK.getValue());
                        tipsInRoundText.setText(R.string.baseface_detect_occ_face);
                    } else if (Math.abs(pose[0]) < 10 && Math.abs(pose[1]) < 8 && Math.abs(pose[2]) < 10) {
                        // While eyeState.getResult() returns 0 the blink steps run; any other
                        // value moves on to the spoof model.
                        if (eyeState.getResult() == 0) {
                            // 眨眼检测
                            if (!eyeState.isActive()) {
                                tipsInRoundText.setText(R.string.baseface_liveness_eye);
                                // Per eye, opening is the distance between landmarks 1 and 3 (5
                                // and 7) and width between 0 and 2 (4 and 6); the two
                                // opening-to-width ratios are summed.
                                double firstEyeOpening = Math.sqrt(Math.pow(kpts_x[1] - kpts_x[3], 2) + Math.pow(kpts_y[1] - kpts_y[3], 2));
                                double firstEyeWidth = Math.sqrt(Math.pow(kpts_x[0] - kpts_x[2], 2) + Math.pow(kpts_y[0] - kpts_y[2], 2));
                                double secondEyeOpening = Math.sqrt(Math.pow(kpts_x[5] - kpts_x[7], 2) + Math.pow(kpts_y[5] - kpts_y[7], 2));
                                double secondEyeWidth = Math.sqrt(Math.pow(kpts_x[4] - kpts_x[6], 2) + Math.pow(kpts_y[4] - kpts_y[6], 2));
                                double ratio = firstEyeOpening / firstEyeWidth + secondEyeOpening / secondEyeWidth;
                                // The cutoff follows the largest ratio seen: with a maximum of 0.6
                                // it is 0.312, so 0.5 counts as open and 0.2 as closed.
                                if (ratio > maxEyeRatio) {
                                    maxEyeRatio = ratio;
                                }
                                Timber.tag("PelraraFaceLiveDetect").d("睁闭眼状态:" + eyeState.getFirstStep() + "," + eyeState.getSecondStep() + "," + eyeState.getThirdStep() + "," + ratio + "," + maxEyeRatio);
                                // Steps advance open, closed, open: all three at -1 waits for open
                                // eyes, first step 0 waits for closed, second step 1 waits for
                                // open again. Once the third step is set no branch here matches,
                                // and the frame only updates the ratio and logs.
                                if (eyeState.getFirstStep() == -1 && eyeState.getSecondStep() == -1 && eyeState.getThirdStep() == -1) {
                                    if (ratio > maxEyeRatio * 0.52) {
                                        eyeState.setFirstStep(0);
                                        maskView.setProgress(ProgressEnum.FIRST_OPEN_EYES.getValue());
                                    } else {
                                        maskView.setProgress(ProgressEnum.FIRST_NOT_OPEN_EYES.getValue());
                                    }
                                } else if (eyeState.getFirstStep() == 0 && eyeState.getSecondStep() == -1 && eyeState.getThirdStep() == -1) {
                                    if (ratio < maxEyeRatio * 0.52) {
                                        eyeState.setSecondStep(1);
                                        maskView.setProgress(ProgressEnum.SECOND_CLOSE_EYES.getValue());
                                    } else {
                                        maskView.setProgress(ProgressEnum.SECOND_NOT_CLOSE_EYES.getValue());
                                    }
                                } else if (eyeState.getFirstStep() == 0 && eyeState.getSecondStep() == 1 && eyeState.getThirdStep() == -1) {
                                    if (ratio > maxEyeRatio * 0.52) {
                                        eyeState.setThirdStep(0);
                                        maskView.setProgress(ProgressEnum.THIRD_OPEN_EYES.getValue());
                                    } else {
                                        maskView.setProgress(ProgressEnum.THIRD_NOT_OPEN_EYES.getValue());
                                    }
                                }
                                time3 = System.currentTimeMillis();
                                Timber.tag("PelraraFaceLiveDetect").d("所有阶段总耗时：" + (time3 - lastFrameTime));
                            }
                        } else {
                            // 静默活体检测
                            long time10 = System.currentTimeMillis();
                            // The crop is taken from the padded frame, whose last pixel indices
                            // bound it.
                            int crop_sizex1 = new_bitmap.getWidth();
                            int crop_sizey1 = new_bitmap.getHeight();
                            int maxX = crop_sizex1 - 1;
                            int maxY = crop_sizey1 - 1;
                            float boxHeight = bbox_y2 - bbox_y1;
                            float boxWidth = bbox_x2 - bbox_x1;
                            // Widens the face box by up to 2.7 times, but never more than the
                            // padded image can hold on either axis. For a 100x120 box in 320x384:
                            // min(383/120, 319/100, 2.7) = 2.7, which gives a 270x324 crop. Note
                            // that one scale serves both axes, so the crop keeps the shape of the box.
                            float cropScale = Math.min(maxY * 1.0f / boxHeight, Math.min(maxX * 1.0f / boxWidth, 2.7f));
                            int x1 = (int) ((bbox_x1 + bbox_x2) * 0.5);
                            int y1 = (int) ((bbox_y1 + bbox_y2) * 0.5);
                            int w1 = (int) ((bbox_x2 - bbox_x1) * cropScale);
                            int h1 = (int) ((bbox_y2 - bbox_y1) * cropScale);
                            int xmin = (int) (x1 - w1 * 0.5);
                            int ymin = (int) (y1 - h1 * 0.5);
                            int xmax = (int) (x1 + w1 * 0.5);
                            int ymax = (int) (y1 + h1 * 0.5);
                            // The window keeps its size and is shifted back inside the frame. On a
                            // 320-wide frame with a 150..250 box, w1 = 270 centred at 200 gives
                            // 65..335; 335 > 319, so xmin drops by 16 to 49 and xmax becomes 319.
                            if (xmin < 0) {
                                xmax -= xmin;
                                xmin = 0;
                            }
                            if (ymin < 0) {
                                ymax -= ymin;
                                ymin = 0;
                            }
                            if (xmax > maxX) {
                                xmin -= (xmax - crop_sizex1 + 1);
                                xmax = maxX;
                            }
                            if (ymax > maxY) {
                                ymin -= (ymax - crop_sizey1 + 1);
                                ymax = maxY;
                            }
                            // 从原始框回到384大小的框
                            Bitmap bitmap_src_copy = new_bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            Bitmap bitmap_src_mask = Bitmap.createBitmap(bitmap_src_copy, xmin, ymin, xmax - xmin, ymax - ymin, null, false);
                            if (!bitmap_src_copy.isRecycled() && !bitmap_src_copy.equals(bitmap_src_mask)) {
                                bitmap_src_copy.recycle();
                            }
                            w = bitmap_src_mask.getWidth();
                            h = bitmap_src_mask.getHeight();
                            // 从384到图片大小80X80
                            Matrix maskScale = new Matrix();
                            // Width and height scale separately, so the crop is stretched to
                            // exactly 80x80 whatever its shape.
                            maskScale.postScale(80.0f / w, 80.0f / h);
                            bitmap_src_mask = Bitmap.createBitmap(bitmap_src_mask, 0, 0, w, h, maskScale, true);
                            Tensor maskInputTensor = BitmapTensorUtils.toTensor(bitmap_src_mask, new float[]{0.0f, 0.0f, 0.0f}, new float[]{1.0f, 1.0f, 1.0f});
                            Tensor maskOutputTensor = spoofModel.forward(IValue.from(maskInputTensor)).toTensor();
                            float[] outputs_mask = maskOutputTensor.getDataAsFloatArray();
                            float[] spoofconf = new float[numResults];
                            for (int i = 0; i < numResults; i++) {
                                // Softmax over the three outputs: for outputs (0, 3, 0),
                                // spoofconf[1] = e^3 / (1 + e^3 + 1), about 0.909, which passes,
                                // while (0, 2, 0) gives about 0.787, which fails.
                                spoofconf[i] = (float) ((1.0 * Math.exp(outputs_mask[i])) / (Math.exp(outputs_mask[0]) + Math.exp(outputs_mask[1]) + Math.exp(outputs_mask[2])));
                            }
                            time3 = System.currentTimeMillis();
                            Timber.tag("PelraraFaceLiveDetect").d("静默活体耗时：" + (time3 - time10) + ",spoofconf[1]:" + spoofconf[1]);
                            // 静默活体检测通过
                            if (spoofconf[1] > 0.8) {
                                maskView.setProgress(ProgressEnum.GOOD.getValue());
                                // Marking eyeState active and setting detectDone stop the preview
                                // callback from handling further frames once the result is sent.
                                eyeState.setActive(true);
                                tipsInRoundText.setText(R.string.baseface_liveness_good);
                                detectDone = true;
                                // The reported image is bitmap_src, the scaled and rotated frame
                                // without padding, not the spoof crop.
                                onDetectResult(DetectStatusEnum.OK, encodeBitmapToBase64(bitmap_src));
                            } else {
                                tipsInRoundText.setText(R.string.baseface_detect_no_face);
                                maskView.setProgress(ProgressEnum.FACE_NOT_IN_BOX.getValue());
                                // On a failed spoof check eyeState is reset and the no-face prompt
                                // is shown; checking goes on with later frames.
                                eyeState.reset();
                            }
                        }
                    } else {
                        // Each directional prompt covers one angle out of range with the other two
                        // in range; any other mix, such as two angles off at once, gets the
                        // generic straight-face prompt.
                        if (pose[0] < -10 && Math.abs(pose[1]) < 8 && Math.abs(pose[2]) < 10) {
                            tipsInRoundText.setText(R.string.baseface_detect_head_right);
                            maskView.setProgress(ProgressEnum.FACE_ANGLE_NOT_STANDARD.getValue());
                        } else if (pose[0] > 10 && Math.abs(pose[1]) < 8 && Math.abs(pose[2]) < 10) {
                            tipsInRoundText.setText(R.string.baseface_detect_head_left);
                            maskView.setProgress(ProgressEnum.FACE_ANGLE_NOT_STANDARD.getValue());
                        } else if (Math.abs(pose[0]) < 10 && pose[1] < -8 && Math.abs(pose[2]) < 10) {
                            tipsInRoundText.setText(R.string.baseface_detect_head_up);
                            maskView.setProgress(ProgressEnum.FACE_ANGLE_NOT_STANDARD.getValue());
                        } else if (Math.abs(pose[0]) < 10 && pose[1] > 8 && Math.abs(pose[2]) < 10) {
                            tipsInRoundText.setText(R.string.baseface_detect_head_down);
                            maskView.setProgress(ProgressEnum.FACE_ANGLE_NOT_STANDARD.getValue());
                        } else {
                            tipsInRoundText.setText(R.string.baseface_detect_standard);
                            maskView.setProgress(ProgressEnum.FACE_ANGLE_NOT_STANDARD.getValue());
                        }
                    }
                }
            }
        } else {
            // With no confident face, progress returns to default, which lets the next centred
            // face set FACE_IN_BOX again.
            maskView.setProgress(ProgressEnum.DEFAULT.getValue());
            tipsInRoundText.setText(R.string.baseface_detect_no_face);
        }
    }

    /**
     * The input allocation is a flat byte array of data.length and the output an RGBA grid of the
     * preview size; both are made on first use, so each later frame is copied into allocations
     * sized for the first one.
     */
    private Bitmap yuvToBitmap(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (inputTypeBuilder == null) {
            inputTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(data.length);
            inputAllocation = Allocation.createTyped(renderScript, inputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
            Type.Builder outputTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(size.width).setY(size.height);
            outputAllocation = Allocation.createTyped(renderScript, outputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
        }

        // The shared allocations are overwritten on every call, but each call returns a new
        // bitmap, so a returned bitmap stays valid after the next frame.
        inputAllocation.copyFrom(data);
        yuvConverter.setInput(inputAllocation);
        yuvConverter.forEach(outputAllocation);
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        outputAllocation.copyTo(bitmap);

        return bitmap;
    }

    /**
     * JPEG at quality 100, encoded to Base64 by Base64Utils; the bytes stay in memory.
     */
    private String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64Utils.encode(baos.toByteArray());
    }

    /**
     * Cancels every pending timeout first, so a success is not followed by a timeout dialog. OK
     * hands the image to handleCapturedImage; the only other status passed here, TIMEOUT, shows
     * the timeout dialog.
     */
    private void onDetectResult(@NonNull DetectStatusEnum status, String base64) {
        handler.removeCallbacksAndMessages(null);
        if (status == DetectStatusEnum.OK) {
            handleCapturedImage(base64);
        } else {
            // 静默活体检测超时
            showTimeoutDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the timeout, then frees the allocations and converter before destroying the
        // RenderScript context they were created from.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (inputAllocation != null) {
            inputAllocation.destroy();
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
        }
        // 表示推荐在不需要ScriptIntrinsic资源时调用。
        if (yuvConverter != null) {
            yuvConverter.destroy();
        }
        if (renderScript != null) {
            renderScript.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview callback reads this flag, so frames arriving while paused are dropped before
        // reaching the models.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * 启动检测超时计时
     */
    private void startTimeoutTimer() {
        // Earlier timers are not removed, so each call adds one; when it fires, setting detectDone
        // stops frame processing before the timeout is reported.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                detectDone = true;
                onDetectResult(DetectStatusEnum.TIMEOUT, null);
            }
        }, DETECT_TIMEOUT_MS);
    }
}
