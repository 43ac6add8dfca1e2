/*
 * Registers and sends list-based channel messages for any Pigeon-style API. setUp installs one
 * handler per method name, whose Answer turns a result or an error into the reply list, and send
 * posts arguments to Dart while ignoring the reply. The caller supplies the codec.
 */
package app.pigeon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/**
 * Sets up the channels of a host API, one per method, named dev.flutter.pigeon.&lt;Api&gt;.&lt;method&gt;.
 * Each message is the list of the method's arguments; the answer is a one-element list with the
 * result, or the wrapped error of what the method threw or reported.
 */
public final class HostChannels {
  private HostChannels() {}

  /** How a method answers Dart. */
  public interface Answer {
    void success(@Nullable Object result);

    void error(@NonNull Throwable error);
  }

  /** Runs one method of the API with its arguments. */
  public interface Handler {
    void handle(@NonNull String method, @NonNull List<Object> args, @NonNull Answer answer) throws Throwable;
  }

  /** A null handler removes the API's handlers from the channels. */
  public static void setUp(@NonNull BinaryMessenger messenger, @NonNull String api, @NonNull MessageCodec<Object> codec,
      @NonNull String[] methods, @Nullable Handler handler) {
    // A new channel object is built per method. Setting its handler replaces any handler already
    // registered under that name on the messenger.
    for (String method : methods) {
      BasicMessageChannel<Object> channel = new BasicMessageChannel<>(messenger, "dev.flutter.pigeon." + api + "." + method, codec);
      if (handler == null) {
        // Removal covers only the names passed in, so the list must match the one used when
        // registering.
        channel.setMessageHandler(null);
        continue;
      }
      channel.setMessageHandler((message, reply) -> {
        Answer answer = new Answer() {
          @Override
          public void success(Object result) {
            // A null result still goes out as the one-element list [null].
            ArrayList<Object> wrapped = new ArrayList<>();
            wrapped.add(result);
            reply.reply(wrapped);
          }

          @Override
          public void error(@NonNull Throwable error) {
            reply.reply(PigeonMessages.wrapError(error));
          }
        };
        try {
          // A null message becomes an empty list. A message that is not a List fails the cast and
          // is answered as an error.
          handler.handle(method, message == null ? new ArrayList<>() : (List<Object>) message, answer);
        } catch (Throwable exception) {
          // Anything the handler throws, such as a failed cast in dispatch, is answered as an
          // error rather than leaving Dart without a reply.
          answer.error(exception);
        }
      });
    }
  }

  /**
   * Sends a message to Dart on dev.flutter.pigeon.&lt;Api&gt;.&lt;method&gt;: the list of the arguments.
   * [answered] runs when Dart has answered, whatever the answer.
   */
  public static void send(@NonNull BinaryMessenger messenger, @NonNull String api, @NonNull String method,
      @NonNull MessageCodec<Object> codec, @NonNull List<Object> args, @NonNull Runnable answered) {
    new BasicMessageChannel<>(messenger, "dev.flutter.pigeon." + api + "." + method, codec)
        .send(new ArrayList<>(args), reply -> answered.run());
  }
}
