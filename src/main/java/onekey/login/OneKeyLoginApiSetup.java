package onekey.login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nd.b;
import nd.d_2;
import nd.j_2;

/** Registers the handlers for the OneKeyLoginApi message channels. */
public final class OneKeyLoginApiSetup {
  /** The codec used by OneKeyLoginApi. */
  public static j_2<Object> getMessageCodec() {
    // Both channels below must use this codec, so a LoginPageConfig argument decodes under its
    // type tag.
    return OneKeyLoginMessages.OneKeyLoginCodec.INSTANCE;
  }

  /** Sets up an instance of `OneKeyLoginApi` to handle messages through the `binaryMessenger`. */
  public static void setUp(d_2 binaryMessenger, OneKeyLoginMessages.OneKeyLoginApiHandler api) {
    {
      b channel =
          new b<>(
              binaryMessenger,
              "dev.flutter.pigeon.OneKeyLoginApi.getToken",
              getMessageCodec());
      // When api is null, e receives null for each channel name instead of a lambda.
      if (api != null) {
        channel.e(
            (message, reply) -> {
              Map<String, Object> wrapped = new HashMap<>();
              try {
                // The config is expected at index 0. A null there becomes an error reply and is
                // not passed to getToken.
                ArrayList<Object> args = (ArrayList<Object>) message;
                OneKeyLoginMessages.LoginPageConfig configArg = (OneKeyLoginMessages.LoginPageConfig) args.get(0);
                if (configArg == null) {
                  throw new NullPointerException("configArg unexpectedly null.");
                }
                api.getToken(configArg);
                // A void call is answered with a null "result" entry.
                wrapped.put("result", null);
              }
              catch (Error | RuntimeException exception) {
                wrapped.put("error", OneKeyLoginMessages.errorToMap(exception));
              }
              reply.a(wrapped);
            });
      } else {
        channel.e(null);
      }
    }
    {
      b channel =
          new b<>(
              binaryMessenger,
              "dev.flutter.pigeon.OneKeyLoginApi.dismiss",
              getMessageCodec());
      if (api != null) {
        channel.e(
            (message, reply) -> {
              Map<String, Object> wrapped = new HashMap<>();
              try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The flag is expected at index 0. A null becomes an error reply instead of
                // reaching dismiss.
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
              reply.a(wrapped);
            });
      } else {
        channel.e(null);
      }
    }
  }
}
