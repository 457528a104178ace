/*
 * Records microphone audio as AAC in an MPEG-4 file under the audio folder of the storage root,
 * and returns that file's Uri as the result data. One button toggles the recording: the first
 * press starts the recorder and a one-second ticker, and the next press calls finishRecording, as
 * does the ticker reaching maxDuration. The recorder field also serves as the is-recording flag.
 * stopRecorder clears it before stopping, so finishRecording and onDestroy release a recorder at
 * most once between them.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import cn.com.pelrara.publicinspect.lib.util.StoragePaths
import java.io.File

/**
 * 录音，最长 voiceMaxDuration 秒，到时自动结束；录好的文件以 Uri 返回（data.data）
 */
class AudioRecActivity : Activity() {

    private var recorder: MediaRecorder? = null
    private var audioFile: File? = null
    private var seconds = 0
    /**
     * Default cap in seconds, which onCreate replaces with the voiceMaxDuration extra when
     * present; for example, 180 shows as 03:00.
     */
    private var maxDuration = 180
    private val handler = Handler()
    private lateinit var timeText: TextView
    private lateinit var recButton: Button

    private val ticker = object : Runnable {
        override fun run() {
            seconds++
            showTime()
            // The ticker re-posts itself each second until the count reaches the cap; with a cap
            // of 3, the third tick calls finishRecording instead of posting again.
            if (seconds >= maxDuration) finishRecording() else handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        maxDuration = intent.getIntExtra("voiceMaxDuration", maxDuration)
        timeText = TextView(this)
        timeText.textSize = 32f
        recButton = Button(this)
        recButton.text = "开始录音"
        // A null recorder means nothing is recording, so the same button both starts and finishes.
        recButton.setOnClickListener { if (recorder == null) startRecording() else finishRecording() }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.addView(timeText)
        layout.addView(recButton)
        setContentView(layout)
        showTime()
    }

    private fun startRecording() {
        val dir = File(StoragePaths.getRootDir(), "audio")
        dir.mkdirs()
        val file = File(dir, "audio_" + System.currentTimeMillis() + ".m4a")
        val mediaRecorder = MediaRecorder()
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(file.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            // A failed prepare or start leaves recorder null, so the button still offers start; no
            // field refers to this recorder, so it is released here.
            mediaRecorder.release()
            Toast.makeText(this, "无法录音", Toast.LENGTH_SHORT).show()
            return
        }
        // The fields are set only after start succeeds, so stopRecorder never sees a recorder that
        // did not start.
        recorder = mediaRecorder
        audioFile = file
        seconds = 0
        recButton.text = "完成"
        handler.postDelayed(ticker, 1000)
    }

    private fun finishRecording() {
        // Cancels a pending tick first, so the ticker cannot call finishRecording a second time.
        handler.removeCallbacks(ticker)
        // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, and
        // stopRecorder turns that into false. A very short recording therefore ends the activity
        // without setting a result.
        if (stopRecorder()) {
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(audioFile)))
        } else {
            Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show()
        }
        finish()
    }

    /** 停止录音，录到了声音时返回 true */
    private fun stopRecorder(): Boolean {
        val mediaRecorder = recorder ?: return false
        // Cleared before stop, so a later call, such as onDestroy after finishRecording, returns
        // false without touching the released recorder.
        recorder = null
        return try {
            mediaRecorder.stop()
            true
        } catch (e: RuntimeException) {
            false
        } finally {
            mediaRecorder.release()
        }
    }

    private fun showTime() {
        // Shows elapsed time over the cap as mm:ss; 75 seconds of 180 gives 01:15 / 03:00.
        timeText.text = "%02d:%02d / %02d:%02d".format(seconds / 60, seconds % 60, maxDuration / 60, maxDuration % 60)
    }

    override fun onDestroy() {
        handler.removeCallbacks(ticker)
        // Stops a recording that is still running when the activity goes away, for example when
        // closed with back, and sets no result.
        stopRecorder()
        super.onDestroy()
    }
}
