// Stand-in for Flutter's MethodCodec (io.flutter.plugin.common): part of the Flutter engine stand-in.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Encodes method calls and their result envelopes. */
public interface MethodCodec {
  ByteBuffer encodeMethodCall(MethodCall methodCall);

  MethodCall decodeMethodCall(ByteBuffer methodCall);

  ByteBuffer encodeSuccessEnvelope(Object result);

  ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails);

  /** The result of a success envelope; an error envelope throws a FlutterException. */
  Object decodeEnvelope(ByteBuffer envelope);
}
