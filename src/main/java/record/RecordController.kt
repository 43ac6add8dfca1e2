/*
 * Passes recording commands from Flutter to a RecordUtil instance and sends each sample back
 * through a SampleNotifier on the same messenger. The recorder exists only after
 * checkRecordPermission succeeds. Until then, every other command does nothing because of the
 * null-safe calls.
 */
package record

import android.Manifest
import com.example.flutter_tuner_sdk.record.RecordUtil
import androidx.fragment.app.FragmentActivity
import io.flutter.plugin.common.BinaryMessenger
import permission.PermissionUtil
import callback.RecordCallback
import logging.Logger
import plugin.FlPlugin
import record.RecordApi.RecordListener
import record.RecordApi.SampleNotifier

class RecordController : FlPlugin(), RecordListener, RecordCallback {

    override var channel: BinaryMessenger? = null

    private var recordUtil: RecordUtil? = null
    private var lastSampleTime = 0L

    /**
     * The cast requires the activity to be a FragmentActivity. On each grant, any earlier recorder
     * is destroyed before the new one replaces it, so repeated checks never leave two recorders
     * feeding samples.
     */
    override fun checkRecordPermission() {
        PermissionUtil.requestWithReason(
            activity as FragmentActivity, "录制声音采样", listOf(
                Manifest.permission.RECORD_AUDIO
            ),
            success = {
                Logger.info("RoomController checkRecordPermission success")
                recordUtil?.destroy()
                recordUtil = RecordUtil().apply {
                    // The label is needed because inside apply, plain this refers to the new
                    // RecordUtil.
                    setRecordingListener(this@RecordController)
                }

                SampleNotifier(channel)
                    .start {

                    }

            }
        )
    }

    override fun pause() {
        recordUtil?.pauseRecording()

    }

    override fun start() {
        recordUtil?.startRecording()
    }

    override fun stop() {
        recordUtil?.stopRecording()
    }

    override fun setPath(path: String) {

    }

    override fun recordTo(recordPath: String) {
        recordUtil?.startRecordingToFile(recordPath)
    }

    override fun destroy() {
        recordUtil?.destroy()
    }

    override fun onPause() {
        recordUtil?.pauseRecording()
    }

    override fun resume() {
        recordUtil?.resumeRecording()
    }


    override fun onStop() {
        recordUtil?.stopRecording()
    }

    override fun stopFileRecording() {
        recordUtil?.stopFileRecording()
    }

    override fun onSample(value1: Double, value2: Double) {
        // Samples are forwarded on the UI thread, because Flutter platform channel messages go out
        // from the main thread. No sample is sent while the activity is null.
        activity?.runOnUiThread {
            SampleNotifier(channel)
                .sample(value1, value2) { }
            lastSampleTime = System.currentTimeMillis()
        }

    }

    override fun saveTo(recordPath: String) {
        recordUtil?.startSavingToFile(
            recordPath
        )
    }

    override fun onResume() {
        recordUtil?.resumeRecording()
    }


}
