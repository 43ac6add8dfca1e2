// Stand-in for Flutter's BasicMessageChannel (io.flutter.plugin.common): part of the Flutter engine
// stand-in. Only the members that the app calls.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

/** A named channel whose messages are encoded with one codec. */
public final class BasicMessageChannel<T> {
  private final BinaryMessenger messenger;
  private final String name;
  private final MessageCodec<T> codec;

  public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
    this.messenger = messenger;
    this.name = name;
    this.codec = codec;
    DartExecutor.registerCodec(messenger, name, codec);
  }

  public void send(T message) {
    send(message, null);
  }

  public void send(T message, Reply<T> callback) {
    messenger.send(name, codec.encodeMessage(message),
        callback == null ? null : bytes -> callback.reply(codec.decodeMessage(bytes)));
  }

  public void setMessageHandler(MessageHandler<T> handler) {
    messenger.setMessageHandler(name, handler == null ? null
        : (bytes, reply) -> handler.onMessage(
            codec.decodeMessage(bytes), answer -> reply.reply(codec.encodeMessage(answer))));
  }

  public interface MessageHandler<T> {
    void onMessage(T message, Reply<T> reply);
  }

  public interface Reply<T> {
    void reply(T reply);
  }
}
