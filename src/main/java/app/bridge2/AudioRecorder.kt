/*
 * Records microphone audio to a given path as AAC in an MPEG-4 container, and reports elapsed time
 * to Flutter once a second until stopped. It also opens the system document pickers for saving and
 * opening audio. Their results return to the activity under request codes 20 and 21. saveAs stores
 * the source path in the companion, and copyRecordingTo later copies from that stored path to
 * whatever URI it is given, so saveAs has to run first.
 */
package app.bridge2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import app.bridge.PianoRecordMessages
import messenger.MessengerHolder
import logging.Logger
import permission.PermissionUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.thread

/**
 * 音频录制实现（支持保存到外部文件夹）
 */
class AudioRecorder(val activity: Activity) : PianoRecordMessages.PianoRecordHostApi {
    /**
     * Request code for the create-document dialog that launchSaveDialog starts.
     */
    private val requestCode = 20
    /**
     * Request code for the open-document chooser that pickAudioFile starts.
     */
    private val openRequestCode = 21
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Milliseconds sent in each report. It grows by 1000 per tick and is reset to 0 by
     * stopRecording.
     */
    private var elapsedTime: Long = 0L
    /**
     * Non-null only while ticking. Ticks already queued on the UI thread check it and drop
     * themselves once it is cleared.
     */
    private var timer: Timer? = null

    override fun startRecording(path: String) {
        // The recorder is created only in the success callback. After a denial mediaRecorder stays
        // null, and a later stopRecording just resets the counter and the timer.
        PermissionUtil.request(
            activity,
            "录音",
            listOf(Manifest.permission.RECORD_AUDIO),
            success = {
                mediaRecorder = MediaRecorder().apply {
                    setOutputFile(path)
                    setAudioSource(MediaRecorder.AudioSource.MIC)
                    setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                }
                mediaRecorder?.prepare()
                mediaRecorder?.start()
                startTimer()
            }
        )
    }


    /**
     * The path goes into the companion, so it is still there when the dialog result arrives. The
     * name gets ".mp3" added, so "take1" is offered as "take1.mp3".
     */
    override fun saveAs(oldFile: String, newFileName: String) {
        sourceFilePath = oldFile
        launchSaveDialog(activity, newFileName)
    }


    fun launchSaveDialog(activity: Activity, fileName: String) {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "audio/*"
            putExtra(Intent.EXTRA_TITLE, "$fileName.mp3")
        }
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * The timer fires at once and then every 1000 ms on its own thread, and each tick hops to the
     * UI thread. The value is reported before it grows, so the reports read 0, 1000, 2000 and so
     * on.
     */
    fun startTimer() {
        timer = Timer()
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                activity.runOnUiThread {
                    // A tick posted before stopRecording ran does not count after it.
                    if (timer == null) return@runOnUiThread
                    val messenger = MessengerHolder.get()
                    PianoRecordMessages.PianoRecordFlutterApi(messenger).reportElapsed(elapsedTime) {}
                    elapsedTime += 1000
                }
            }
        }, 0, 1000)
    }

    /**
     * stop can throw, and the exception is swallowed so that release and the reset still run. The
     * final report of 0 tells Flutter the counter has been cleared.
     */
    override fun stopRecording() {
        try {
            mediaRecorder?.stop()
        } catch (_: Exception) {
        }
        mediaRecorder?.release()
        mediaRecorder = null
        elapsedTime = 0L
        val messenger = MessengerHolder.get()
        PianoRecordMessages.PianoRecordFlutterApi(messenger).reportElapsed(elapsedTime) {}
        timer?.cancel()
        timer = null
    }

    /**
     * The chooser's result comes back to the activity under openRequestCode.
     */
    override fun pickAudioFile() {
        val openIntent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = "audio/*"
            addCategory(Intent.CATEGORY_OPENABLE)
        }

        activity.startActivityForResult(
            Intent.createChooser(openIntent, "打开文件"),
            openRequestCode
        )

    }

    companion object {
        /**
         * Shared by every instance because it lives in the companion. It is empty until saveAs
         * runs.
         */
        private var sourceFilePath = ""
        fun getSourceFilePath() = sourceFilePath

        /**
         * 将临时文件持久保存到用户位置
         */
        fun copyRecordingTo(activity: Activity, uri: Uri) {
            // The copy runs on a background thread and the notice goes out on the UI thread. Any
            // exception is only logged, and no notice is sent. If openFileDescriptor returns null,
            // the write is skipped but the notice is still sent.
            thread {
                try {
                    val sourceFile = File(getSourceFilePath())
                    FileInputStream(sourceFile).use { inputStream ->
                        activity.contentResolver.openFileDescriptor(uri, "w")?.use { pfd ->
                            val outputStream = FileOutputStream(pfd.fileDescriptor)
                            // The whole recording is held in memory before it is written.
                            val fileBytes = sourceFile.readBytes()
                            inputStream.read(fileBytes)
                            outputStream.write(fileBytes)
                            outputStream.close()
                        }
                    }
                    activity.runOnUiThread {
                        val messenger = MessengerHolder.get()
                        PianoRecordMessages.PianoRecordFlutterApi(messenger).sendSavedNotice {}
                    }
                } catch (e: Exception) {
                    Logger.e("文件保存失败:\n$e")
                }
            }
        }
    }
}
