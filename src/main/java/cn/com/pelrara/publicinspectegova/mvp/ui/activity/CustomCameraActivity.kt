/*
 * Shows a camera preview on a SurfaceView with buttons to switch camera, shoot and finish, and
 * saves each shot as a JPEG in the camera folder of the storage root. The surface callbacks own
 * the camera's lifetime: surfaceCreated keeps the holder and opens the camera at cameraId, and
 * surfaceDestroyed clears the holder and releases the camera. Each saved shot appends one entry to
 * photos and one to cameraIds, so the two lists stay index-aligned, and finishing returns both.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import cn.com.pelrara.publicinspect.lib.util.StoragePaths
import java.io.File

/**
 * 自定义相机：可切换前后摄像头连续拍照，完成时返回照片路径 photos 和每张照片的摄像头编号 cameraIds
 */
class CustomCameraActivity : Activity(), SurfaceHolder.Callback {

    private var camera: Camera? = null
    /**
     * The index passed to Camera.open, from 0 to getNumberOfCameras minus one; it is kept when the
     * surface is recreated, so the last chosen camera reopens.
     */
    private var cameraId = 0
    private var holder: SurfaceHolder? = null
    /**
     * True while a takePicture call waits for its callback; it blocks a second shot and is cleared
     * on release.
     */
    private var taking = false
    private val photos = ArrayList<String>()
    private val cameraIds = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val surfaceView = SurfaceView(this)
        surfaceView.holder.addCallback(this)
        val bar = LinearLayout(this)
        bar.gravity = Gravity.CENTER
        addButton(bar, "切换") { switchCamera() }
        addButton(bar, "拍照") { takePicture() }
        addButton(bar, "完成") {
            // Returns whatever has been saved so far, which may be two empty lists.
            setResult(RESULT_OK, Intent().putStringArrayListExtra("photos", photos).putExtra("cameraIds", cameraIds))
            finish()
        }
        val root = FrameLayout(this)
        root.addView(surfaceView)
        root.addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        setContentView(root)
    }

    private fun addButton(bar: LinearLayout, text: String, action: () -> Unit) {
        val button = Button(this)
        button.text = text
        button.setOnClickListener { action() }
        bar.addView(button)
    }

    private fun openCamera() {
        try {
            val opened = Camera.open(cameraId)
            // The field is set right after open, so if setPreviewDisplay or startPreview fails,
            // releaseCamera can still release the camera.
            camera = opened
            opened.setPreviewDisplay(holder)
            opened.startPreview()
        } catch (e: Exception) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show()
        }
    }

    private fun releaseCamera() {
        camera?.stopPreview()
        camera?.release()
        camera = null
        // Reset so that a shot whose callback never arrives after release does not block shooting
        // on the reopened camera.
        taking = false
    }

    private fun switchCamera() {
        val count = Camera.getNumberOfCameras()
        // Switching needs a second camera and a live surface to show it on; with 2 cameras the
        // index cycles 0, 1, 0.
        if (count < 2 || holder == null) return
        releaseCamera()
        cameraId = (cameraId + 1) % count
        openCamera()
    }

    private fun takePicture() {
        val current = camera ?: return
        if (taking) return
        taking = true
        // Captures the index at press time, so the saved entry names the camera that took the shot
        // even if a switch happens before the callback.
        val id = cameraId
        current.takePicture(null, null, Camera.PictureCallback { data, cam ->
            taking = false
            if (data != null) {
                val dir = File(StoragePaths.getRootDir(), "camera")
                dir.mkdirs()
                val file = File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
                file.writeBytes(data)
                photos.add(file.absolutePath)
                cameraIds.add(id)
            }
            // Taking a picture stops the preview, so it is restarted on the callback's camera,
            // ready for the next shot.
            cam?.startPreview()
        })
    }

    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        holder = surfaceHolder
        openCamera()
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        holder = null
        releaseCamera()
    }
}
