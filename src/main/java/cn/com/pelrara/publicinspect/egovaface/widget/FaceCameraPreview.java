/*
 * Shows the front camera's live picture in a portrait view and passes each frame to one outside
 * listener. The surface holder drives the camera. surfaceCreated opens it, picks the front camera,
 * asks for 640x480 when that size is offered, turns the display and starts the preview.
 * surfaceDestroyed stops the camera and frees it. The optional surfaceCallback is told after each
 * of these steps. Frames go through a fixed wrapper to whatever previewCallback holds at that
 * moment, and getRotateAngle reports the turn that was applied so frame consumers can set frames
 * upright. Size changes reach the size listener later on the UI thread.
 */
package cn.com.pelrara.publicinspect.egovaface.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

import timber.log.Timber;

/**
 * Front camera preview of the liveness screen. The camera opens when the surface is created and
 * is released when it is destroyed; each preview frame (NV21) goes to the preview callback. The
 * view keeps the 3:4 portrait shape of the 640x480 preview.
 */
public class FaceCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Receives the view's new width and height after each size change, delivered on the UI thread
     * through post.
     */
    public interface OnSizeChangeListener {
        void onSizeChanged(int width, int height);
    }

    /**
     * Null while no camera is open. openCamera sets it and releaseCamera clears it, so it also
     * shows whether a release is still needed.
     */
    private Camera                  camera;
    /**
     * Stays 0 until openCamera gets far enough to compute it. Releasing the camera does not reset
     * it.
     */
    private int                     rotateAngle;
    private Camera.PreviewCallback  previewCallback;
    private SurfaceHolder.Callback  surfaceCallback;
    private OnSizeChangeListener    onSizeChangeListener;

    public FaceCameraPreview(Context context) {
        this(context, null);
    }

    public FaceCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view registers itself with its own holder, so opening and releasing the camera
        // follow the surface lifecycle without any call from outside.
        getHolder().addCallback(this);
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    public void setSurfaceCallback(SurfaceHolder.Callback surfaceCallback) {
        this.surfaceCallback = surfaceCallback;
    }

    public void setOnSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
        this.onSizeChangeListener = onSizeChangeListener;
    }

    /**
     * Clockwise degrees by which the camera picture is turned for the screen; a frame turned back
     * by 360 minus this angle stands upright.
     */
    public int getRotateAngle() {
        return rotateAngle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always four thirds of the offered width, whatever the height spec says. A
        // width of 720 gives 960, which matches a 480x640 upright picture. Integer division rounds
        // down, so 721 gives 961.
        setMeasuredDimension(width, width * 4 / 3);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so views laid out after this one already have their size when the listener runs.
        post(new Runnable() {
            @Override
            public void run() {
                if (onSizeChangeListener != null) {
                    onSizeChangeListener.onSizeChanged(w, h);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened before the outside callback runs, so that callback already sees a
        // running preview when opening worked.
        openCamera(holder);
        if (surfaceCallback != null) {
            surfaceCallback.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (surfaceCallback != null) {
            surfaceCallback.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is freed before the outside callback runs, so no frames are drawn onto a
        // surface that has already been reported gone.
        releaseCamera();
        if (surfaceCallback != null) {
            surfaceCallback.surfaceDestroyed(holder);
        }
    }

    private void openCamera(SurfaceHolder holder) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        // The loop stops at the first front-facing camera. Because it ends there, info still holds
        // that camera's data when its orientation is read further down.
        for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
            }
        }
        // With no front camera nothing is opened, camera stays null and the view shows no picture.
        if (id < 0) {
            Timber.tag("FaceCameraPreview").w("没有前置摄像头");
            return;
        }
        try {
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            // 640x480 is set only when the device lists that size. Otherwise the camera keeps its
            // default preview size.
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (size.width == 640 && size.height == 480) {
                    parameters.setPreviewSize(640, 480);
                    camera.setParameters(parameters);
                }
            }
            // Example: display rotation 0 and sensor orientation 270 give 270, so rotateAngle is
            // (360 - 270) % 360 = 90. Display rotation 90 with the same sensor gives 360, which
            // the modulo turns into 0.
            int degrees = displayRotation() + info.orientation;
            // The front camera's picture is mirrored, so the turn goes the other way.
            rotateAngle = (360 - degrees % 360) % 360;
            camera.setDisplayOrientation(rotateAngle);
            camera.setPreviewDisplay(holder);
            // The wrapper reads the previewCallback field on every frame. A callback set or
            // replaced after the camera opened therefore still gets frames, and frames are dropped
            // while none is set.
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (previewCallback != null) {
                        previewCallback.onPreviewFrame(data, camera);
                    }
                }
            });
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Timber.tag("FaceCameraPreview").e(e, "打开摄像头失败");
            // A failure after open leaves a half-set-up camera, and releasing it here frees the
            // device. If open itself threw, camera is null and the release does nothing.
            releaseCamera();
        }
    }

    /**
     * Maps the display's rotation constant to degrees. Any other value counts as 0.
     */
    private int displayRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The preview callback is cleared before stopping so no frame arrives during release. Setting
     * the field to null makes a second call a no-op.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
