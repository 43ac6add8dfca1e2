/*
 * Sends host-to-Dart calls: each method builds a channel on the stored messenger, sends its single
 * argument wrapped in a list, and maps the Dart reply to the callback's Result. A reply list
 * longer than one entry is read as code, message and details and becomes an ApiError failure,
 * while any other list counts as success. A non-list reply, such as null when no Dart handler is
 * listening, becomes a connection error.
 */
package app.jalvonix

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec

/** 服务端（Android）调用 */
@Suppress("UNCHECKED_CAST")
class JalvoNixResultApi(private val binaryMessenger: BinaryMessenger) {
  companion object {
    /** The codec used by JalvoNixResultApi. */
    val codec: MessageCodec<Any?> by lazy {
      StandardMessageCodec()
    }
  }
  fun detectResult(boxesArg: List<DoubleArray>, callback: (Result<Unit>) -> Unit) {
    val channelName = "dev.flutter.pigeon.flutter_staff_detect.JalvoNixResultApi.detectResult"
    val channel = BasicMessageChannel(binaryMessenger, channelName, codec)
    // The standard codec encodes each DoubleArray as a Float64 list.
    channel.send(listOf(boxesArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(ApiError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(MessageWrapper.createConnectionError(channelName)))
      } 
    }
  }
  fun onOrientationChanged(orientationArg: Long, callback: (Result<Unit>) -> Unit) {
    val channelName = "dev.flutter.pigeon.flutter_staff_detect.JalvoNixResultApi.onOrientationChanged"
    val channel = BasicMessageChannel(binaryMessenger, channelName, codec)
    channel.send(listOf(orientationArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(ApiError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(MessageWrapper.createConnectionError(channelName)))
      } 
    }
  }
}
