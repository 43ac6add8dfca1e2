/*
 * Attaches two Flutter message handlers that forward play and stop requests to a
 * FilePlayMessages.FilePlayApi implementation. On success each replies with [null]; when the api
 * throws, it replies with the list from FilePlayMessages.wrapError. A null api removes both
 * handlers instead.
 */
package app.pigeon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

public final class FilePlayHost {
  /** The codec used by FilePlayHost. */
  @NonNull
  public static MessageCodec<Object> getMessageCodec() {
    // Uses the standard codec, unlike AdaptRoomControllerHost, which shares a custom one; the Dart
    // side of these channels must match.
    return new StandardMessageCodec();
  }

  /**
   * Sets up an instance of `FilePlayHost` to handle messages through the `binaryMessenger`.
   */
  public static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable FilePlayMessages.FilePlayApi api) {

    BasicMessageChannel<Object> channel_playAudio =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.FilePlayHost.playAudio", getMessageCodec());
    if (api != null) {
      channel_playAudio.setMessageHandler((msg, reply) -> {
          ArrayList<Object> wrapped = new ArrayList<>();
          ArrayList<Object> args = (ArrayList<Object>) msg;
          String pathArg = (String) args.get(0);
          // Values are read as Number because the standard codec may decode an integer as Integer
          // or Long depending on its size. The call below widens each with longValue, so an
          // Integer 1500 becomes 1500L, and a null stays null.
          Number startTsArg = (Number) args.get(1);
          Number endTsArg = (Number) args.get(2);
          Number stateArg = (Number) args.get(3);
          try {
            api.playAudio(pathArg, startTsArg == null ? null : startTsArg.longValue(), endTsArg == null ? null : endTsArg.longValue(), stateArg == null ? null : stateArg.longValue());
            wrapped.add(0, null);
          }
          catch (Throwable exception) {
            wrapped = FilePlayMessages.wrapError(exception);
          }
          reply.reply(wrapped);
        });
    } else {
      // Clears this channel's handler when no api is given.
      channel_playAudio.setMessageHandler(null);
    }
    BasicMessageChannel<Object> channel_stopAudio =
        new BasicMessageChannel<>(binaryMessenger,"dev.flutter.pigeon.flutter_sdk_practice.FilePlayHost.stopAudio", getMessageCodec());
    if (api != null) {
      channel_stopAudio.setMessageHandler((msg, reply) -> {
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
          api.stopAudio();
          wrapped.add(0, null);
        }
        catch (Throwable exception) {
          wrapped = FilePlayMessages.wrapError(exception);
        }
        reply.reply(wrapped);
      });
    } else {
      channel_stopAudio.setMessageHandler(null);
    }
  }
}
