package app.calratro

import app.audio.FileLinkerUtils
import io.flutter.plugin.common.BinaryMessenger

class ChannelBridgeHolder {
    companion object {
        /**
         * Set by setupBridge; getBridge before that throws UninitializedPropertyAccessException.
         */
        private lateinit var bridge: FileLinkerUtils.FileLinkerApi
        fun getBridge(): FileLinkerUtils.FileLinkerApi {
            return bridge
        }

        /**
         * Each call replaces the stored bridge.
         */
        fun setupBridge(argBinaryMessenger: BinaryMessenger) {
            val bridge = FileLinkerUtils.FileLinkerApi(argBinaryMessenger)
            ChannelBridgeHolder.bridge = bridge
        }
    }
}
