/*
 * Provides the shared plumbing for the app's own Pigeon-style channels. setUp opens one
 * BasicMessageChannel per method name and routes every incoming message to a single handler, which
 * receives the method name, the argument list and a BridgeReply. BridgeReply wraps outcomes in a
 * map with "result" or "error", using WechatPigeonMessages.wrapError for errors. Codec adds one
 * custom type per API on top of the standard codec. send issues Dart-bound calls.
 */
package app.bridge

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import wechat.WechatPigeonMessages

/** A host call's answer: a result, or the error it ended with. */
class BridgeReply(private val reply: BasicMessageChannel.Reply<Any>) {
    /**
     * A null result is still sent, as {"result": null}, which is how void methods answer.
     */
    fun success(result: Any?) = reply.reply(hashMapOf("result" to result))
    fun error(error: Throwable) = reply.reply(hashMapOf("error" to WechatPigeonMessages.wrapError(error)))
}

/**
 * The Pigeon channels of the app's own APIs, `dev.flutter.pigeon.<Api>.<method>`. As in
 * WechatApiHandlers, each reply is a map holding either a "result" key or an "error" key.
 */
object BridgeChannels {
    /** Reads and writes the custom types of these APIs: their tag, then their fields as a list. */
    class Codec(private val tag: Int, private val type: Class<*>, private val fromList: (List<Any?>) -> Any,
                private val toList: (Any) -> List<Any?>) : StandardMessageCodec() {
        /**
         * type is a signed Byte, so tag 128 arrives as -128. Masking with 0xff turns it back into
         * 128 before the comparison.
         */
        override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
            if (type.toInt() and 0xff == tag) fromList(readValue(buffer) as List<Any?>) else super.readValueOfType(type, buffer)

        override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
            // The instance check comes before the standard codec, so the custom type gets its tag
            // instead of failing in super.
            if (value != null && type.isInstance(value)) {
                stream.write(tag)
                // The fields are written through this same codec, so a field holding another value
                // of the custom type is tagged as well.
                writeValue(stream, toList(value))
            } else super.writeValue(stream, value)
        }
    }

    /** Sets up [methods] of [api] on the messenger; a null handler removes them. */
    @JvmStatic
    @JvmOverloads
    fun setUp(messenger: BinaryMessenger, api: String, handler: ((String, List<Any?>, BridgeReply) -> Unit)?,
              vararg methods: String, codec: MessageCodec<Any> = StandardMessageCodec.INSTANCE) {
        // Each method gets its own channel name, so one handler serves all of them by telling them
        // apart through the method argument.
        for (method in methods) {
            val channel = BasicMessageChannel<Any>(messenger, "dev.flutter.pigeon.$api.$method", codec)
            if (handler == null) {
                channel.setMessageHandler(null)
                continue
            }
            channel.setMessageHandler { message, reply ->
                val answer = BridgeReply(reply)
                try {
                    // A message with no arguments arrives as null and is replaced by an empty
                    // list, so handlers can index args without a null check. Reading a missing
                    // index still throws.
                    handler(method, (message as List<Any?>?) ?: emptyList(), answer)
                } catch (e: RuntimeException) {
                    answer.error(e)
                } catch (e: Error) {
                    answer.error(e)
                }
            }
        }
    }

    /** Sends a Dart-bound call; [done] runs once Dart answered. */
    fun send(messenger: BinaryMessenger, api: String, method: String, args: List<Any?>?, done: () -> Unit) {
        // A new channel is made for every send. Dart's reply value is ignored, and done runs for
        // any reply.
        BasicMessageChannel<Any>(messenger, "dev.flutter.pigeon.$api.$method", StandardMessageCodec.INSTANCE).send(args) { done() }
    }

    /**
     * Accepts any Number. For example, an Integer 5 becomes 5L. A null or non-numeric value fails
     * the cast.
     */
    fun long(value: Any?): Long = (value as Number).toLong()
}
