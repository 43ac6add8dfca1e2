/*
 * Declares the host side of the toast and loading-dialog calls and wires them to their channels.
 * Each case calls the implementation and then answers null, so Dart's future completes once the
 * host method returns, not when the toast or dialog disappears.
 */
package app.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.pigeon.HostChannels;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/** Toasts and the loading dialog (channels dev.flutter.pigeon.ToastApi.*). */
public class ToastPigeon {
  /** Implemented on the host. */
  public interface ToastApi {
    void showToast(@NonNull String message);

    void showProgressDialog();

    /**
     * The duration is typed as Double, but the dispatcher converts whatever number arrives.
     */
    void showTimedToast(@NonNull String message, @NonNull Double duration);

    void dismissDialog();

    /** Sets up an instance of ToastApi on the messenger; a null api removes the handlers. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable ToastApi api) {
      HostChannels.setUp(binaryMessenger, "ToastApi", new StandardMessageCodec(), new String[] {"showToast", "showProgressDialog", "showTimedToast", "dismissDialog"},
          api == null ? null : (method, a, answer) -> {
        switch (method) {
          case "showToast":
            api.showToast((String) a.get(0));
            answer.success(null);
            return;
          case "showProgressDialog":
            api.showProgressDialog();
            answer.success(null);
            return;
          case "showTimedToast":
            // Going through Number lets Dart send either an int or a double. For example, 2
            // decoded as an Integer becomes 2.0, where a direct Double cast would fail.
            api.showTimedToast((String) a.get(0), ((Number) a.get(1)).doubleValue());
            answer.success(null);
            return;
          case "dismissDialog":
            api.dismissDialog();
            answer.success(null);
            return;
        }
      });
    }
  }
}
