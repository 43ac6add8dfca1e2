/*
 * Declares the host side of the user-log calls from Dart and wires them to their channels. Both
 * methods take one string from the first entry of a. The lambda answers null after the
 * implementation returns, so Dart learns only that the call finished.
 */
package app.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.pigeon.HostChannels;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/** The user log from Dart (channels dev.flutter.pigeon.LogReporterHostApi.*). */
public class LogReporterApi {
  /** Implemented on the host. */
  public interface LogReporterHostApi {
    void setUserId(@NonNull String userId);

    void info(@NonNull String log);

    /** Sets up an instance of LogReporterHostApi on the messenger; a null api removes the handlers. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable LogReporterHostApi api) {
      // The array and the switch list the same two names. A new method needs both an entry here
      // and a case below.
      HostChannels.setUp(binaryMessenger, "LogReporterHostApi", new StandardMessageCodec(), new String[] {"setUserId", "info"},
          api == null ? null : (method, a, answer) -> {
        switch (method) {
          case "setUserId":
            api.setUserId((String) a.get(0));
            answer.success(null);
            return;
          case "info":
            api.info((String) a.get(0));
            answer.success(null);
            return;
        }
      });
    }
  }
}
