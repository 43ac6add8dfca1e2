// Stand-in for Flutter's MessageCodec (io.flutter.plugin.common): part of the Flutter engine stand-in.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Turns a message into bytes and back. */
public interface MessageCodec<T> {
  ByteBuffer encodeMessage(T message);

  T decodeMessage(ByteBuffer message);
}
