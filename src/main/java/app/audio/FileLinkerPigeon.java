/*
 * Connects Dart and the host for files the app was opened with. Dart signals readiness through
 * ReadyHandler on the FileLinkerHostApi channels, and the host answers with null at once. The host
 * pushes each path to Dart through FileLinkerApi.sendFilePath. FileLinkerPigeonImpl in this
 * document implements handle by calling FileLinkerUtil.prepareForFlush.
 */
package app.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.pigeon.HostChannels;
import java.util.Collections;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/** A file opened with the app, handed to Dart once Dart is ready (channels dev.flutter.pigeon.FileLinkerHostApi.* and FileLinkerApi.*). */
public class FileLinkerPigeon {
  /** Dart calls it when it is ready for the files. */
  public interface ReadyHandler {
    void handle();

    /** Sets up an instance of ReadyHandler on the messenger; a null api removes the handlers. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable ReadyHandler api) {
      // Only one name is registered, so handle is the only case the lambda ever receives.
      HostChannels.setUp(binaryMessenger, "FileLinkerHostApi", new StandardMessageCodec(), new String[] {"handle"},
          api == null ? null : (method, a, answer) -> {
        switch (method) {
          case "handle":
            api.handle();
            answer.success(null);
            return;
        }
      });
    }
  }

  /** Calls Dart on dev.flutter.pigeon.FileLinkerApi.sendFilePath. */
  public static class FileLinkerApi {
    /**
     * Held for the lifetime of this object. Each sendFilePath call sends through it.
     */
    private final BinaryMessenger binaryMessenger;

    public FileLinkerApi(@NonNull BinaryMessenger binaryMessenger) {
      this.binaryMessenger = binaryMessenger;
    }

    /** Answered when Dart has received the message. */
    public interface Reply<T> {
      void reply(T reply);
    }

    /**
     * The path travels as a one-element list. The callback always receives null: Dart's reply is
     * not read, and it only marks that the send has finished.
     */
    public void sendFilePath(@NonNull String path, @NonNull Reply<Void> callback) {
      HostChannels.send(binaryMessenger, "FileLinkerApi", "sendFilePath", new StandardMessageCodec(), Collections.singletonList(path),
          () -> callback.reply(null));
    }
  }
}
