/*
 * Declares the host side of the device and app status queries and wires them to their channels.
 * Six getters return a Boolean synchronously, and the lambda sends each one straight back as the
 * reply. checkAndroid is the exception: it receives answer::success as its Result, so Dart's call
 * completes only when the implementation calls success. Keep the names array and the switch in
 * step when methods change.
 */
package app.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.pigeon.HostChannels;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/** Status checks of the device and the app (channels dev.flutter.pigeon.StoreApi.*). */
public class StorePigeon {
  /** Answers an asynchronous call. */
  public interface Result<T> {
    /**
     * Method references to the reply's success method are adapted to this type, which is how
     * checkAndroid answers Dart.
     */
    void success(T result);
  }

  /** Implemented on the host. */
  public interface StoreApi {
    @NonNull
    Boolean checkStatus();

    @NonNull
    Boolean getStatusOne();

    @NonNull
    Boolean getStatusTwo();

    @NonNull
    Boolean getStatusThree();

    @NonNull
    Boolean getStatusFive();

    @NonNull
    Boolean getStatusSix();

    /**
     * Unlike the getters, this may finish later. Its reply is the Boolean the implementation
     * passes to result.
     */
    void checkAndroid(Result<Boolean> result);

    /** Sets up an instance of StoreApi on the messenger; a null api removes the handlers. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable StoreApi api) {
      HostChannels.setUp(binaryMessenger, "StoreApi", new StandardMessageCodec(), new String[] {"checkStatus", "getStatusOne", "getStatusTwo", "getStatusThree", "getStatusFive", "getStatusSix", "checkAndroid"},
          api == null ? null : (method, a, answer) -> {
        switch (method) {
          case "checkStatus":
            answer.success(api.checkStatus());
            return;
          case "getStatusOne":
            answer.success(api.getStatusOne());
            return;
          case "getStatusTwo":
            answer.success(api.getStatusTwo());
            return;
          case "getStatusThree":
            answer.success(api.getStatusThree());
            return;
          case "getStatusFive":
            answer.success(api.getStatusFive());
            return;
          case "getStatusSix":
            answer.success(api.getStatusSix());
            return;
          case "checkAndroid":
            // No reply is sent here. It depends entirely on the implementation invoking the
            // Result.
            api.checkAndroid(answer::success);
            return;
        }
      });
    }
  }
}
