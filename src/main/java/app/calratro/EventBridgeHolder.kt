/*
 * Keeps a single process-wide PushLinkerFlutterApi for sending events to Flutter. setupEventBridge
 * must be called first, since reading the lateinit field before that throws.
 */
package app.calratro

import app.audio.PushLinkerApi
import io.flutter.plugin.common.BinaryMessenger

class EventBridgeHolder {
    companion object {
        private lateinit var eventBridge: PushLinkerApi.PushLinkerFlutterApi

        fun getEventBridge(): PushLinkerApi.PushLinkerFlutterApi {
            return eventBridge
        }

        fun setupEventBridge(messenger: BinaryMessenger) {
            eventBridge = PushLinkerApi.PushLinkerFlutterApi(messenger)
        }
    }
}
