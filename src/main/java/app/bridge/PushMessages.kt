/*
 * Declares the link API that Dart calls. pushInApp and push are answered through a
 * PushResultCallback that the implementation completes, while the fixed targets are answered right
 * away. PushApiSetup builds one such callback for every incoming call and maps it onto the reply.
 */
package app.bridge

import io.flutter.plugin.common.BinaryMessenger

/** The cross-app link API that Dart calls (channels dev.flutter.pigeon.PushHostApi.*). */
class PushMessages {
    /**
     * onSuccess and onError map to a result reply and an error reply. Calling neither leaves Dart
     * waiting.
     */
    interface PushResultCallback<T> {
        fun onSuccess(result: T?)
        fun onError(error: Throwable)
    }

    interface PushHostApi {
        fun pushInApp(link: String, callback: PushResultCallback<Void>?)
        fun pushToAi()
        fun pushToKnowrhythm()
        fun pushToTuner()
        fun pushToWeChat()
        fun pushToMore()
        fun push(link: String, callback: PushResultCallback<Void>?)
    }
}

/**
 * Registers all seven names on the PushHostApi channels.
 */
object PushApiSetup {
    fun setUp(messenger: BinaryMessenger, api: PushMessages.PushHostApi?) {
        // The callback object is built for every message, but only pushInApp and push use it.
        BridgeChannels.setUp(messenger, "PushHostApi", api?.let { { method, args, reply ->
            val answer = object : PushMessages.PushResultCallback<Void> {
                override fun onSuccess(result: Void?) = reply.success(null)
                override fun onError(error: Throwable) = reply.error(error)
            }
            // For the two link calls nothing replies here. The answer comes only from the
            // implementation through answer.
            when (method) {
                "pushInApp" -> it.pushInApp(args[0] as String, answer)
                "push" -> it.push(args[0] as String, answer)
                else -> {
                    // Every remaining name goes to a fixed target, with pushToMore as the
                    // fallback.
                    when (method) {
                        "pushToAi" -> it.pushToAi()
                        "pushToKnowrhythm" -> it.pushToKnowrhythm()
                        "pushToTuner" -> it.pushToTuner()
                        "pushToWeChat" -> it.pushToWeChat()
                        else -> it.pushToMore()
                    }
                    // The fixed targets reply null as soon as their call returns.
                    reply.success(null)
                }
            }
        } }, "pushInApp", "pushToAi", "pushToKnowrhythm", "pushToTuner", "pushToWeChat", "pushToMore", "push")
    }
}
