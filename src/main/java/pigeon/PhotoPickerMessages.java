/*
 * Registers the photo picker's four channel methods through HostChannels with Flutter's
 * StandardMessageCodec. Each call goes to a PhotoPickerApi, which receives the answer's success as
 * its result.
 */
package pigeon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.pigeon.HostChannels;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/**
 * The photo picker's Pigeon glue: Dart calls PhotoPickerApi on the channels
 * dev.flutter.pigeon.flutter_sdk_photopicker.PhotoPickerApi.&lt;method&gt;.
 */
public class PhotoPickerMessages {

  /** Answers one call with its result. */
  public interface Result<T> {
    void success(T result);
  }

  /** Implemented on the host; each method answers through its result. */
  public interface PhotoPickerApi {
    /**
     * The result is declared nullable, yet setUp always passes one.
     */
    void pickGalleryVideoAndroid(@Nullable Result<String> result);

    void pickCameraAndroid(@NonNull String reason, @Nullable Result<String> result);

    void pickGalleryAndroid(@NonNull String reason, @Nullable Result<String> result);

    /**
     * Lost data is answered as bytes, which StandardMessageCodec sends to Dart as a Uint8List.
     */
    void retrieveLostData(@Nullable Result<byte[]> result);

    /** Sets up an instance of PhotoPickerApi on the messenger; a null api removes the handlers. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable PhotoPickerApi api) {
      // These names are the channel suffixes. The default case serves retrieveLostData, so any
      // name added here needs its own case.
      String[] methods = {"pickGalleryVideoAndroid", "pickCameraAndroid", "pickGalleryAndroid", "retrieveLostData"};
      HostChannels.setUp(binaryMessenger, "flutter_sdk_photopicker.PhotoPickerApi", new StandardMessageCodec(), methods,
          api == null ? null : (method, args, answer) -> {
        switch (method) {
          case "pickGalleryVideoAndroid":
            api.pickGalleryVideoAndroid(answer::success);
            return;
          case "pickCameraAndroid":
            // The reason is the call's first argument, decoded by StandardMessageCodec as a Java
            // String.
            api.pickCameraAndroid((String) args.get(0), answer::success);
            return;
          case "pickGalleryAndroid":
            api.pickGalleryAndroid((String) args.get(0), answer::success);
            return;
          default:
            api.retrieveLostData(answer::success);
        }
      });
    }
  }
}
