/*
 * Holds one process-wide AdFlutterApi. initBridge must run before bridge is read, or the lateinit
 * access throws.
 */
package app.bridge2

import app.bridge.AdMessages
import io.flutter.plugin.common.BinaryMessenger

/**
 * Flutter通信类
 */
class BridgeHolder {
    companion object{
        lateinit var bridge: AdMessages.AdFlutterApi
        fun initBridge(messenger: BinaryMessenger) {
            bridge = AdMessages.AdFlutterApi(messenger)
        }
    }
}
