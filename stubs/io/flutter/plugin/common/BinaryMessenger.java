// Stand-in for the Flutter engine's BinaryMessenger (io.flutter.plugin.common): the Flutter engine
// is a host program that no registry serves. Only the members that the app calls.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Carries binary messages between the app and the Dart side, one channel name each. */
public interface BinaryMessenger {
  void send(String channel, ByteBuffer message);

  void send(String channel, ByteBuffer message, BinaryReply callback);

  void setMessageHandler(String channel, BinaryMessageHandler handler);

  interface BinaryMessageHandler {
    void onMessage(ByteBuffer message, BinaryReply reply);
  }

  interface BinaryReply {
    void reply(ByteBuffer reply);
  }
}
