package pigeon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.pigeon.ErrorWrapper;
import io.flutter.plugin.common.BasicMessageChannel;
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
    void pickGalleryVideoAndroid(@Nullable Result<String> result);

    void pickCameraAndroid(@NonNull String reason, @Nullable Result<String> result);

    void pickGalleryAndroid(@NonNull String reason, @Nullable Result<String> result);

    void retrieveLostData(@Nullable Result<byte[]> result);

    /** Sets up an instance of PhotoPickerApi on the messenger; a null api removes the handlers. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable PhotoPickerApi api) {
      String[] methods = {"pickGalleryVideoAndroid", "pickCameraAndroid", "pickGalleryAndroid", "retrieveLostData"};
      for (String method : methods) {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
            "dev.flutter.pigeon.flutter_sdk_photopicker.PhotoPickerApi." + method, new StandardMessageCodec());
        if (api == null) {
          channel.setMessageHandler(null);
          continue;
        }
        channel.setMessageHandler((message, reply) -> {
          List<Object> args = message == null ? new ArrayList<>() : (List<Object>) message;
          Result<Object> answer = result -> {
            ArrayList<Object> wrapped = new ArrayList<>();
            wrapped.add(result);
            reply.reply(wrapped);
          };
          try {
            switch (method) {
              case "pickGalleryVideoAndroid":
                api.pickGalleryVideoAndroid((Result) answer);
                break;
              case "pickCameraAndroid":
                api.pickCameraAndroid((String) args.get(0), (Result) answer);
                break;
              case "pickGalleryAndroid":
                api.pickGalleryAndroid((String) args.get(0), (Result) answer);
                break;
              default:
                api.retrieveLostData((Result) answer);
            }
          } catch (Throwable exception) {
            reply.reply(ErrorWrapper.wrapError(exception));
          }
        });
      }
    }
  }
}
