/*
 * Binds the Dart-facing host methods to message channels, one BasicMessageChannel per method, each
 * named by a shared prefix plus the method name and all using JalvoNixCodec. When setUp gets a
 * non-null api, it installs a handler on each channel. The handler unpacks the argument list,
 * calls the matching method and replies with a list. That list holds either the result (null for
 * Unit methods) as its only entry, or an error list built by MessageWrapper.wrapError. takePicture
 * and detect answer later through their callbacks, while the other four reply right away; passing
 * null removes all six handlers.
 */
package app.jalvonix

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** 客户端（Dart）调用 */
interface JalvoNixApi {
  fun initModel()

  fun releaseModel()

  fun setUpPreView(): SetUpMessage

  fun releasePreview()

  fun takePicture(path: String, callback: (Result<String>) -> Unit)

  fun detect(data: ByteArray, width: Long, rotation: Long, callback: (Result<List<DoubleArray>>) -> Unit)

  companion object {
    /** The codec used by JalvoNixApi. */
    val codec: MessageCodec<Any?> by lazy {
      JalvoNixCodec
    }
    /** Sets up an instance of `JalvoNixApi` to handle messages through the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: JalvoNixApi?) {
      // Each run block keeps its channel local, so the six registrations are independent and
      // differ only in channel name, argument unpacking and the method called.
      run {
        val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.flutter_staff_detect.JalvoNixApi.initModel", codec)
        if (api != null) {
          // Any Throwable from initModel is caught and turned into an error reply, not only
          // ApiError, so Dart receives an error reply instead of no reply.
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              api.initModel()
              listOf(null)
            } catch (exception: Throwable) {
              MessageWrapper.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          // Setting a null handler unregisters this side from the channel, so Dart calls on it get
          // no answer from here.
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.flutter_staff_detect.JalvoNixApi.releaseModel", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              api.releaseModel()
              listOf(null)
            } catch (exception: Throwable) {
              MessageWrapper.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.flutter_staff_detect.JalvoNixApi.setUpPreView", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              // The SetUpMessage is written with JalvoNixCodec's custom type tag rather than as
              // a plain list.
              listOf(api.setUpPreView())
            } catch (exception: Throwable) {
              MessageWrapper.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.flutter_staff_detect.JalvoNixApi.releasePreview", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              api.releasePreview()
              listOf(null)
            } catch (exception: Throwable) {
              MessageWrapper.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.flutter_staff_detect.JalvoNixApi.takePicture", codec)
        if (api != null) {
          // The reply is held until takePicture invokes the callback, and only errors passed
          // through the callback's Result become error replies here.
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Arguments arrive as a list in Dart call order, so index 0 is the path.
            val pathArg = args[0] as String
            api.takePicture(pathArg) { result: Result<String> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(MessageWrapper.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(MessageWrapper.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.flutter_staff_detect.JalvoNixApi.detect", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val dataArg = args[0] as ByteArray
            // The standard codec decodes integers that fit in 32 bits as Int and larger ones as
            // Long, so both are accepted and widened; a width of 640 arrives as Int and becomes
            // 640L.
            val widthArg = args[1].let { if (it is Int) it.toLong() else it as Long }
            val rotationArg = args[2].let { if (it is Int) it.toLong() else it as Long }
            api.detect(dataArg, widthArg, rotationArg) { result: Result<List<DoubleArray>> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(MessageWrapper.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(MessageWrapper.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
