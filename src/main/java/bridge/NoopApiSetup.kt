/*
 * Binds notifyHost on the messenger to the given API, replying success with null after the call; a
 * null API passes a null handler.
 */
package bridge

import app.bridge.BridgeChannels
import app.bridge.NotifyMessages
import io.flutter.plugin.common.BinaryMessenger

object NoopApiSetup {
    fun setUp(messenger: BinaryMessenger, api: NotifyMessages.NotifyHostApi?) {
        BridgeChannels.setUp(messenger, "NotifyHostApi", api?.let { { _, _, reply -> reply.success(it.notifyHost().let { null }) } }, "notifyHost")
    }
}
