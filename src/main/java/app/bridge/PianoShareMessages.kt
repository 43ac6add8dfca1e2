/*
 * Declares the image share API in both directions. Dart asks the host to share raw image bytes or
 * a share type on a channel number, and the host calls PianoShareFlutterApi.share to tell Dart the
 * share finished.
 */
package app.bridge

import io.flutter.plugin.common.BinaryMessenger

/** The image share API (dev.flutter.pigeon.ShareCallback.*) and its Dart side (PianoShareFlutterApi). */
class PianoShareMessages {
    interface ShareCallback {
        /**
         * Despite its name, callback is a Boolean flag passed through from Dart's third argument.
         */
        fun shareImage(image: ByteArray, channel: Long, callback: Boolean)
        fun shareWithType(channel: Long, callback: Boolean)
    }

    /**
     * share calls only success. onError is never invoked from this file.
     */
    interface ShareResult {
        fun success()
        fun onError(error: Throwable)
    }

    /**
     * Sends with no arguments. result.success runs once the send completes.
     */
    class PianoShareFlutterApi(private val messenger: BinaryMessenger) {
        /** Tells Dart that the share went through. */
        fun share(result: ShareResult) =
            BridgeChannels.send(messenger, "PianoShareFlutterApi", "share", null) { result.success() }
    }
}

object PianoShareApiSetup {
    fun setUp(messenger: BinaryMessenger, api: PianoShareMessages.ShareCallback?) {
        // Any name other than shareImage is treated as shareWithType, whose arguments start at
        // index 0.
        BridgeChannels.setUp(messenger, "ShareCallback", api?.let { { method, args, reply ->
            if (method == "shareImage") it.shareImage(args[0] as ByteArray, BridgeChannels.long(args[1]), args[2] as Boolean)
            else it.shareWithType(BridgeChannels.long(args[0]), args[1] as Boolean)
            reply.success(null)
        } }, "shareImage", "shareWithType")
    }
}
