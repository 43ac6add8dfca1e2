/*
 * Exposes an AudioPigeon.AudioHostApi implementation to Flutter by binding seven
 * BasicMessageChannels, one per host method, to the given BinaryMessenger with a shared codec.
 * Each handler casts the incoming message to a positional argument list, rejects null arguments
 * and calls the matching api method. Each reply is a map holding either a "result" entry or an
 * "error" entry built by AudioPigeon.wrapError. Six methods reply later through an
 * AudioPigeon.ReplyCallback, while stop replies as soon as it returns. Calling setUp with a null
 * api clears the handler on each of the seven channels.
 */
package app.audio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/**
 * Registers the message channels of `AudioHostApi`.
 */
public final class AudioHostApiSetup {
  /** The codec used by the AudioHostApi channels. */
  public static MessageCodec<Object> getCodec() {
    // Every channel below is built with this codec, so messages sent from Dart must be encoded
    // with the matching codec for the argument casts in the handlers to succeed.
    return AudioPigeon.AudioCodec.INSTANCE;
  }

  /**
   * Sets up an instance of `AudioHostApi` to handle messages through the `binaryMessenger`. Pass
   * in {@code null} for `api` to remove the handler.
   */
  public static void setUp(final BinaryMessenger binaryMessenger, final AudioPigeon.AudioHostApi api) {
    {
      // The channel name string is the routing key: a Dart call arrives here only if it uses
      // exactly this name, so renaming one side alone leaves calls unhandled.
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.AudioHostApi.playAssets", getCodec());
      // A non-null api installs a handler; the else branch passes null, which unregisters any
      // earlier handler on this channel name.
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              // Created per message and captured by the callback below, so the success or error
              // entry goes into this message's own map even when the callback runs after the
              // handler has returned.
              Map<String, Object> wrapped = new HashMap<>();
              try {
                // Arguments arrive as a list indexed by position, e.g. a call with
                // "sounds/click.mp3" yields a one-element list whose index 0 is the path; a
                // message that is not a list throws ClassCastException, which the catch below
                // turns into an error reply.
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                if (pathArg == null) {
                  // Thrown rather than passed on, so a null path reaches the catch block and goes
                  // back to Dart as an error reply instead of reaching the api.
                  throw new NullPointerException("pathArg unexpectedly null.");
                }
                // The handler returns without replying; the reply is sent only when the api
                // invokes onSuccess or onError on this callback.
                api.playAssets(pathArg, new AudioPigeon.ReplyCallback<Void>() {
                  @Override
                  public void onSuccess(Void result) {
                    // Void methods report success as a "result" entry whose value is null.
                    wrapped.put("result", null);
                    reply.reply(wrapped);
                  }

                  @Override
                  public void onError(Throwable error) {
                    wrapped.put("error", AudioPigeon.wrapError(error));
                    reply.reply(wrapped);
                  }
                });
              } catch (Error | RuntimeException exception) {
                wrapped.put("error", AudioPigeon.wrapError(exception));
                reply.reply(wrapped);
              }
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.AudioHostApi.playAssetsPackage",
              getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              Map<String, Object> wrapped = new HashMap<>();
              try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                if (pathArg == null) {
                  throw new NullPointerException("pathArg unexpectedly null.");
                }
                // The package name is index 1 of the same list; the arguments are checked in
                // order, so a null path is reported before the package name is looked at.
                String packageNameArg = (String) args.get(1);
                if (packageNameArg == null) {
                  throw new NullPointerException("packageNameArg unexpectedly null.");
                }
                api.playAssetsPackage(pathArg, packageNameArg, new AudioPigeon.ReplyCallback<Void>() {
                  @Override
                  public void onSuccess(Void result) {
                    wrapped.put("result", null);
                    reply.reply(wrapped);
                  }

                  @Override
                  public void onError(Throwable error) {
                    wrapped.put("error", AudioPigeon.wrapError(error));
                    reply.reply(wrapped);
                  }
                });
              } catch (Error | RuntimeException exception) {
                wrapped.put("error", AudioPigeon.wrapError(exception));
                reply.reply(wrapped);
              }
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.AudioHostApi.playAssetsTime",
              getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              Map<String, Object> wrapped = new HashMap<>();
              try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                if (pathArg == null) {
                  throw new NullPointerException("pathArg unexpectedly null.");
                }
                // Casting to Number accepts an integer decoded as either Integer or Long;
                // longValue then widens it, e.g. Integer 1500 becomes 1500L for the api.
                Number startTimeArg = (Number) args.get(1);
                if (startTimeArg == null) {
                  throw new NullPointerException("startTimeArg unexpectedly null.");
                }
                api.playAssetsTime(pathArg, startTimeArg.longValue(), new AudioPigeon.ReplyCallback<Void>() {
                  @Override
                  public void onSuccess(Void result) {
                    wrapped.put("result", null);
                    reply.reply(wrapped);
                  }

                  @Override
                  public void onError(Throwable error) {
                    wrapped.put("error", AudioPigeon.wrapError(error));
                    reply.reply(wrapped);
                  }
                });
              } catch (Error | RuntimeException exception) {
                wrapped.put("error", AudioPigeon.wrapError(exception));
                reply.reply(wrapped);
              }
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.AudioHostApi.play", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              Map<String, Object> wrapped = new HashMap<>();
              try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                if (pathArg == null) {
                  throw new NullPointerException("pathArg unexpectedly null.");
                }
                api.play(pathArg, new AudioPigeon.ReplyCallback<Void>() {
                  @Override
                  public void onSuccess(Void result) {
                    wrapped.put("result", null);
                    reply.reply(wrapped);
                  }

                  @Override
                  public void onError(Throwable error) {
                    wrapped.put("error", AudioPigeon.wrapError(error));
                    reply.reply(wrapped);
                  }
                });
              } catch (Error | RuntimeException exception) {
                wrapped.put("error", AudioPigeon.wrapError(exception));
                reply.reply(wrapped);
              }
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.AudioHostApi.playTime", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              Map<String, Object> wrapped = new HashMap<>();
              try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                if (pathArg == null) {
                  throw new NullPointerException("pathArg unexpectedly null.");
                }
                Number startTimeArg = (Number) args.get(1);
                if (startTimeArg == null) {
                  throw new NullPointerException("startTimeArg unexpectedly null.");
                }
                api.playTime(pathArg, startTimeArg.longValue(), new AudioPigeon.ReplyCallback<Void>() {
                  @Override
                  public void onSuccess(Void result) {
                    wrapped.put("result", null);
                    reply.reply(wrapped);
                  }

                  @Override
                  public void onError(Throwable error) {
                    wrapped.put("error", AudioPigeon.wrapError(error));
                    reply.reply(wrapped);
                  }
                });
              } catch (Error | RuntimeException exception) {
                wrapped.put("error", AudioPigeon.wrapError(exception));
                reply.reply(wrapped);
              }
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.AudioHostApi.getAudioDuration",
              getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              Map<String, Object> wrapped = new HashMap<>();
              try {
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                if (pathArg == null) {
                  throw new NullPointerException("pathArg unexpectedly null.");
                }
                // Unlike the Void methods, this callback carries a Long that becomes the "result"
                // value, e.g. an output of 3000 is replied as result 3000.
                api.getAudioDuration(pathArg, new AudioPigeon.ReplyCallback<Long>() {
                  @Override
                  public void onSuccess(Long output) {
                    wrapped.put("result", output);
                    reply.reply(wrapped);
                  }

                  @Override
                  public void onError(Throwable error) {
                    wrapped.put("error", AudioPigeon.wrapError(error));
                    reply.reply(wrapped);
                  }
                });
              } catch (Error | RuntimeException exception) {
                wrapped.put("error", AudioPigeon.wrapError(exception));
                reply.reply(wrapped);
              }
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel channel =
          new BasicMessageChannel<>(
              binaryMessenger, "dev.flutter.pigeon.AudioHostApi.stop", getCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              Map<String, Object> wrapped = new HashMap<>();
              try {
                // stop takes no arguments and returns synchronously, so the message content is
                // ignored and no callback is involved.
                api.stop();
                // Reached only when stop returned normally; if it threw, the catch writes "error"
                // instead.
                wrapped.put("result", null);
              } catch (Error | RuntimeException exception) {
                wrapped.put("error", AudioPigeon.wrapError(exception));
              }
              // A single reply covers both outcomes because, unlike the callback-based handlers,
              // the outcome is known before the handler returns.
              reply.reply(wrapped);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
