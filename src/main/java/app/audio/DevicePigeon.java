/*
 * Declares the host side of two synchronous device queries and wires them to their channels. The
 * dispatch lambda calls the matching getter and sends its result straight back to Dart as the
 * reply.
 */
package app.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.pigeon.HostChannels;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/** Device facts for Dart (channels dev.flutter.pigeon.DeviceApi.*). */
public class DevicePigeon {
  /** Implemented on the host. */
  public interface DeviceApi {
    @NonNull
    Boolean isDeviceRoot();

    @NonNull
    Long getAndroidSdkInt();

    /** Sets up an instance of DeviceApi on the messenger; a null api removes the handlers. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable DeviceApi api) {
      // Both methods return their value directly, so the lambda answers within the same call and
      // nothing is deferred.
      HostChannels.setUp(binaryMessenger, "DeviceApi", new StandardMessageCodec(), new String[] {"isDeviceRoot", "getAndroidSdkInt"},
          api == null ? null : (method, a, answer) -> {
        switch (method) {
          case "isDeviceRoot":
            answer.success(api.isDeviceRoot());
            return;
          case "getAndroidSdkInt":
            answer.success(api.getAndroidSdkInt());
            return;
        }
      });
    }
  }
}
