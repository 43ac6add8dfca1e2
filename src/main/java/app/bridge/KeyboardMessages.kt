/*
 * Declares the keyboard settings API that Dart calls, and KeyboardApiSetup wires it to its
 * channels. The two save methods answer null after storing, and the two getters return a Long that
 * becomes the reply.
 */
package app.bridge

import io.flutter.plugin.common.BinaryMessenger

/** The keyboard settings API that Dart calls (channels dev.flutter.pigeon.KeyboardHostApi.*). */
class KeyboardMessages {
    interface KeyboardHostApi {
        fun saveKeyboardNoticeType(style: Long)
        fun saveKeyboardSoundStyle(id: Long)
        fun getKeyboardNoticeType(): Long
        fun getKeyboardSoundStyle(): Long
    }
}

object KeyboardApiSetup {
    fun setUp(messenger: BinaryMessenger, api: KeyboardMessages.KeyboardHostApi?) {
        // The save methods return Unit, and let { null } turns that into a null result. The else
        // branch covers getKeyboardSoundStyle, the only remaining registered name.
        BridgeChannels.setUp(messenger, "KeyboardHostApi", api?.let { { method, args, reply ->
            when (method) {
                "saveKeyboardNoticeType" -> reply.success(it.saveKeyboardNoticeType(BridgeChannels.long(args[0])).let { null })
                "saveKeyboardSoundStyle" -> reply.success(it.saveKeyboardSoundStyle(BridgeChannels.long(args[0])).let { null })
                "getKeyboardNoticeType" -> reply.success(it.getKeyboardNoticeType())
                else -> reply.success(it.getKeyboardSoundStyle())
            }
        } }, "saveKeyboardNoticeType", "saveKeyboardSoundStyle", "getKeyboardNoticeType", "getKeyboardSoundStyle")
    }
}
