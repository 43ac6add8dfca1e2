/*
 * Holds one process-wide FileLinkerApi built on a Flutter BinaryMessenger. setupBridge must run
 * before getBridge, since reading the lateinit field earlier throws.
 */
package app.calratro

import app.audio.FileLinkerPigeon
import io.flutter.plugin.common.BinaryMessenger

class ChannelBridgeHolder {
    companion object {
        private lateinit var bridge: FileLinkerPigeon.FileLinkerApi
        fun getBridge(): FileLinkerPigeon.FileLinkerApi {
            return bridge
        }

        fun setupBridge(messenger: BinaryMessenger) {
            bridge = FileLinkerPigeon.FileLinkerApi(messenger)
        }
    }
}
