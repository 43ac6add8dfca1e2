/*
 * Declares the voice recording API in both directions. Dart starts, stops and saves recordings or
 * asks for an audio file through PianoRecordHostApi. The host reports elapsed time and a saved
 * notice back through PianoRecordFlutterApi. Every host method returns nothing, and the dispatcher
 * replies null after it.
 */
package app.bridge

import io.flutter.plugin.common.BinaryMessenger

/** The voice recording API (dev.flutter.pigeon.PianoRecordHostApi.*) and its Dart side (PianoRecordFlutterApi). */
class PianoRecordMessages {
    interface PianoRecordHostApi {
        fun startRecording(path: String)
        fun saveAs(oldFile: String, newFileName: String)
        fun stopRecording()
        fun pickAudioFile()
    }

    class PianoRecordFlutterApi(private val messenger: BinaryMessenger) {
        /**
         * elapsed is sent as a one-element list. The callback runs when the send completes, not
         * with Dart's value.
         */
        fun reportElapsed(elapsed: Long, callback: () -> Unit) =
            BridgeChannels.send(messenger, "PianoRecordFlutterApi", "reportElapsed", listOf(elapsed), callback)

        /**
         * Has no arguments, so null is sent as the message.
         */
        fun sendSavedNotice(callback: () -> Unit) =
            BridgeChannels.send(messenger, "PianoRecordFlutterApi", "sendSavedNotice", null, callback)
    }
}

object PianoRecordApiSetup {
    fun setUp(messenger: BinaryMessenger, api: PianoRecordMessages.PianoRecordHostApi?) {
        // The else branch catches pickAudioFile, the last registered name.
        BridgeChannels.setUp(messenger, "PianoRecordHostApi", api?.let { { method, args, reply ->
            when (method) {
                "startRecording" -> it.startRecording(args[0] as String)
                "saveAs" -> it.saveAs(args[0] as String, args[1] as String)
                "stopRecording" -> it.stopRecording()
                else -> it.pickAudioFile()
            }
            // A single reply follows whichever branch ran, so Dart's call completes once the host
            // method returns.
            reply.success(null)
        } }, "startRecording", "saveAs", "stopRecording", "pickAudioFile")
    }
}
