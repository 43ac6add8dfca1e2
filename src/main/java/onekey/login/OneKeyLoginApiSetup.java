/*
 * Registers Java handlers for the getToken and dismiss channels of OneKeyLoginApi on a
 * BinaryMessenger. Each handler takes the first element of the incoming list as its argument,
 * calls the matching OneKeyLoginApiHandler method, and replies with a map holding either a null
 * "result" entry or an "error" map built by OneKeyLoginMessages. Passing a null api clears both
 * handlers instead of registering them.
 */
package onekey.login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/** Registers the handlers for the OneKeyLoginApi message channels. */
public final class OneKeyLoginApiSetup {
  /** The codec used by OneKeyLoginApi. */
  public static MessageCodec<Object> getMessageCodec() {
    // One shared codec for both channels, so a LoginPageConfig argument is decoded from its tagged
    // map form before the handler sees it.
    return OneKeyLoginMessages.OneKeyLoginCodec.INSTANCE;
  }

  /** Sets up an instance of `OneKeyLoginApi` to handle messages through the `binaryMessenger`. */
  public static void setUp(BinaryMessenger binaryMessenger, OneKeyLoginMessages.OneKeyLoginApiHandler api) {
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.OneKeyLoginApi.getToken",
              getMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              Map<String, Object> wrapped = new HashMap<>();
              try {
                // A null message, a message that is not a list, or an empty list fails here or on
                // get(0); each is a RuntimeException, so the caller gets an error map rather than
                // a crash.
                ArrayList<Object> args = (ArrayList<Object>) message;
                OneKeyLoginMessages.LoginPageConfig configArg = (OneKeyLoginMessages.LoginPageConfig) args.get(0);
                if (configArg == null) {
                  throw new NullPointerException("configArg unexpectedly null.");
                }
                api.getToken(configArg);
                wrapped.put("result", null);
              }
              catch (Error | RuntimeException exception) {
                wrapped.put("error", OneKeyLoginMessages.errorToMap(exception));
              }
              // Runs after both the success and the error path, so every message gets exactly one
              // reply.
              reply.reply(wrapped);
            });
      } else {
        // With no api, any handler previously registered on this channel is removed.
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.OneKeyLoginApi.dismiss",
              getMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              Map<String, Object> wrapped = new HashMap<>();
              try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                Boolean animationArg = (Boolean) args.get(0);
                if (animationArg == null) {
                  throw new NullPointerException("animationArg unexpectedly null.");
                }
                api.dismiss((Boolean) animationArg);
                wrapped.put("result", null);
              }
              catch (Error | RuntimeException exception) {
                wrapped.put("error", OneKeyLoginMessages.errorToMap(exception));
              }
              reply.reply(wrapped);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
