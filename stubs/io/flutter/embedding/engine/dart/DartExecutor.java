// Stand-in for the Flutter engine's DartExecutor (io.flutter.embedding.engine.dart): part of the
// Flutter engine stand-in. Here no Dart runs: what stands in for the Dart side (the README's start
// command) hands messages in through dispatch and receives the app's messages through dartSide.
package io.flutter.embedding.engine.dart;

import android.util.Log;
import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class DartExecutor implements BinaryMessenger {
  /** Receives what the app sends towards Dart. */
  public interface DartSide {
    void receive(String channel, ByteBuffer message, BinaryReply reply);
  }

  /** The Dart side of this process; while it is null, messages to Dart get no answer. */
  public static DartSide dartSide;

  private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
  /** The codec that the app uses on each channel: a MessageCodec or a MethodCodec. */
  public final Map<String, Object> codecs = new HashMap<>();

  public BinaryMessenger getBinaryMessenger() {
    return this;
  }

  /** Notes the codec of a channel that the app opens, so the Dart side can speak it. */
  public static void registerCodec(BinaryMessenger messenger, String channel, Object codec) {
    if (messenger instanceof DartExecutor) ((DartExecutor) messenger).codecs.put(channel, codec);
  }

  @Override
  public void send(String channel, ByteBuffer message) {
    send(channel, message, null);
  }

  @Override
  public void send(String channel, ByteBuffer message, BinaryReply callback) {
    DartSide side = dartSide;
    if (side != null) side.receive(channel, message, callback == null ? reply -> {} : callback);
  }

  @Override
  public synchronized void setMessageHandler(String channel, BinaryMessageHandler handler) {
    if (handler == null) handlers.remove(channel);
    else handlers.put(channel, handler);
  }

  /**
   * A message from Dart: the app's handler answers it; with no handler the answer is null. As in the
   * engine, a handler's or codec's exception is logged and answered with an empty reply.
   */
  public void dispatch(String channel, ByteBuffer message, BinaryReply reply) {
    BinaryMessageHandler handler;
    synchronized (this) {
      handler = handlers.get(channel);
    }
    if (handler == null) reply.reply(null);
    else {
      try {
        handler.onMessage(message, reply);
      } catch (Exception e) {
        Log.e("DartMessenger", "Failed to handle message on " + channel, e);
        reply.reply(null);
      }
    }
  }
}
