/*
 * Connects Dart and the host for shared text and links. Dart calls onReady through the
 * PushLinkerHostApi channel once it can take them, and the host answers with null right after. The
 * host pushes each URI to Dart with PushLinkerFlutterApi.sendSharedUri. PushLinkerPigeonImpl in
 * this document implements onReady by calling ShareIntentUtil.prepareForFlush, which releases what
 * was held back until Dart was ready.
 */
package app.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.pigeon.HostChannels;
import java.util.Collections;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/** A shared text, link or deep link handed to Dart once Dart is ready (channels dev.flutter.pigeon.PushLinkerHostApi.* and PushLinkerFlutterApi.*). */
public class PushLinkerApi {
  /** Dart calls it when it is ready for the links. */
  public interface ReadyHandler {
    void onReady();

    /** Sets up an instance of ReadyHandler on the messenger; a null api removes the handlers. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable ReadyHandler api) {
      // onReady is the only registered name, so the switch has one case.
      HostChannels.setUp(binaryMessenger, "PushLinkerHostApi", new StandardMessageCodec(), new String[] {"onReady"},
          api == null ? null : (method, a, answer) -> {
        switch (method) {
          case "onReady":
            api.onReady();
            answer.success(null);
            return;
        }
      });
    }
  }

  /** Calls Dart on dev.flutter.pigeon.PushLinkerFlutterApi.sendSharedUri. */
  public static class PushLinkerFlutterApi {
    /**
     * Each sendSharedUri call sends through this messenger.
     */
    private final BinaryMessenger binaryMessenger;

    public PushLinkerFlutterApi(@NonNull BinaryMessenger binaryMessenger) {
      this.binaryMessenger = binaryMessenger;
    }

    /** Answered when Dart has received the message. */
    public interface Reply<T> {
      void reply(T reply);
    }

    /**
     * The URI is wrapped as a one-element list. The callback gets null once the send completes,
     * whatever Dart answered.
     */
    public void sendSharedUri(@NonNull String uri, @NonNull Reply<Void> callback) {
      HostChannels.send(binaryMessenger, "PushLinkerFlutterApi", "sendSharedUri", new StandardMessageCodec(), Collections.singletonList(uri),
          () -> callback.reply(null));
    }
  }
}
