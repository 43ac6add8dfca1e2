/*
 * Connects Dart and the tuner over message channels. RecordListener.setUp registers one handler
 * for a list of method names under the RecordListener prefix. SampleNotifier sends the start
 * signal and each sample the other way. Each Dart call is dispatched by method name to the
 * listener and answered with a null success.
 */
package record

import app.bridge.BridgeChannels
import io.flutter.plugin.common.BinaryMessenger

/** The tuner's API that Dart calls (channels dev.flutter.pigeon.RecordListener.*) and its samples to Dart (SampleNotifier). */
class RecordApi {
    interface RecordListener {
        fun checkRecordPermission()
        fun start()
        fun pause()
        fun resume()
        fun stop()
        fun setPath(path: String)
        fun recordTo(recordPath: String)
        fun saveTo(recordPath: String)
        fun stopFileRecording()
        fun destroy()

        companion object {
            fun setUp(messenger: BinaryMessenger, api: RecordListener?) {
                // A null api passes null as the handler for all ten names. Any name not matched
                // above falls to destroy, and of the listed names only "destroy" can reach it.
                BridgeChannels.setUp(messenger, "RecordListener", api?.let { { method, args, reply ->
                    when (method) {
                        "checkRecordPermission" -> it.checkRecordPermission()
                        "start" -> it.start()
                        "pause" -> it.pause()
                        "resume" -> it.resume()
                        "stop" -> it.stop()
                        "setPath" -> it.setPath(args[0] as String)
                        "recordTo" -> it.recordTo(args[0] as String)
                        "saveTo" -> it.saveTo(args[0] as String)
                        "stopFileRecording" -> it.stopFileRecording()
                        else -> it.destroy()
                    }
                    // The reply is sent only after the listener method returns, so a throw inside
                    // it, such as a non-String path argument, skips the reply.
                    reply.success(null)
                } }, "checkRecordPermission", "start", "pause", "resume", "stop", "setPath", "recordTo", "saveTo",
                    "stopFileRecording", "destroy")
            }
        }
    }

    /** Tells Dart that sampling began, then each sample: pitch in Hz and loudness in dB. */
    class SampleNotifier(private val messenger: BinaryMessenger?) {
        /**
         * With a null messenger nothing is sent, reply never runs and the function returns null.
         */
        fun start(reply: () -> Unit) = messenger?.let { BridgeChannels.send(it, "SampleNotifier", "start", null, reply) }

        /**
         * The two values go as a two-element list in the order given, so 440.0 and -20.0 arrive as
         * [440.0, -20.0].
         */
        fun sample(value1: Double, value2: Double, reply: () -> Unit) =
            messenger?.let { BridgeChannels.send(it, "SampleNotifier", "sample", listOf(value1, value2), reply) }
    }
}
