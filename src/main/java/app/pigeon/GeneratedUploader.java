/*
 * Connects the uploader in both directions. HostApi.setUp registers one channel per method name
 * through HostChannels, whose shared handler hands the method and argument list to dispatch.
 * dispatch casts the arguments by position and calls the host implementation, whose Reply feeds
 * HostChannels' Answer. StatusApi sends progress and failure back to Dart, and both sides use
 * UploaderCodec, so an UploadResult travels as tag 128 and the list url, id.
 */
package app.pigeon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/**
 * The uploader's Pigeon glue: Dart calls HostApi on the channels
 * dev.flutter.pigeon.UploaderHostApi.&lt;method&gt;, and the host reports a video's progress and
 * failure through StatusApi on dev.flutter.pigeon.UploaderStatusApi.&lt;method&gt;.
 */
public class GeneratedUploader {

  /** Where an uploaded file can be read, and the id that the server gave it. */
  public static final class UploadResult {
    private String url;
    private String id;

    public String getUrl() {
      return url;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    /**
     * Index 0 is url and index 1 is id. fromList reads the same positions, so the two orders must
     * stay in step.
     */
    ArrayList<Object> toList() {
      return new ArrayList<>(Arrays.asList(url, id));
    }

    /**
     * Needs at least two elements, each cast to String. Another type throws ClassCastException,
     * and a shorter list throws IndexOutOfBoundsException.
     */
    static UploadResult fromList(List<Object> list) {
      UploadResult result = new UploadResult();
      result.setUrl((String) list.get(0));
      result.setId((String) list.get(1));
      return result;
    }
  }

  /** Answers one call: a result, or the error that ended it. */
  public interface Reply<T> {
    void success(T result);

    void error(@NonNull Throwable error);
  }

  /** Tag 128 is an UploadResult, sent as its field list. */
  private static class UploaderCodec extends StandardMessageCodec {
    /**
     * One shared instance serves both HostApi and StatusApi.
     */
    static final UploaderCodec INSTANCE = new UploaderCodec();

    @Override
    protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
      if (type == (byte) 128) {
        // The tag is followed by one encoded value, the list that toList wrote. readValue decodes
        // it before fromList rebuilds the object.
        return UploadResult.fromList((List<Object>) readValue(buffer));
      }
      return super.readValueOfType(type, buffer);
    }

    @Override
    protected void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
      if (value instanceof UploadResult) {
        // write takes an int but keeps only its low byte, so 128 goes out as the single byte that
        // equals (byte) 128 on reading.
        stream.write(128);
        writeValue(stream, ((UploadResult) value).toList());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /** Implemented on the host; each method answers through its reply. */
  public interface HostApi {
    /**
     * Each method answers through its Reply rather than a return value, so the host may answer
     * after the call has returned.
     */
    void uploadVideo(@NonNull String path, @NonNull String uuid, @NonNull String group, @NonNull String biz, @NonNull Long size, @Nullable Reply<UploadResult> callback);

    void upLoadImageAndroid(@NonNull String path, @NonNull String biz, @Nullable Reply<UploadResult> callback);

    void upLoadImageAndroidByUUid(@NonNull String path, @NonNull String uuid, @NonNull String group, @NonNull String biz, @NonNull Long size, @Nullable Reply<UploadResult> callback);

    void uploadImageAndroidBytes(@NonNull byte[] data, @NonNull String biz, @Nullable Reply<UploadResult> callback);

    /**
     * Unlike the image and video methods, pdf and file uploads answer with a plain String instead
     * of an UploadResult.
     */
    void uploadPdf(@NonNull String path, @NonNull String uuid, @NonNull String group, @NonNull String biz, @NonNull Long size, @Nullable Reply<String> callback);

    void uploadFile(@NonNull String path, @NonNull String uuid, @NonNull String group, @NonNull String biz, @NonNull Long size, @Nullable Reply<String> callback);

    void upLoadImage(@NonNull String path, @NonNull String uuid, @NonNull String group, @NonNull String biz, @NonNull Long size, @Nullable Reply<UploadResult> callback);

    void uploadImageBytes(@NonNull byte[] data, @NonNull String uuid, @NonNull String group, @NonNull String biz, @NonNull Long size, @Nullable Reply<UploadResult> callback);

    /** Sets up an instance of HostApi on the messenger; a null api removes the handlers. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable HostApi api) {
      // These names become the channel suffixes and must match dispatch's cases. A name left out
      // here gets no channel, and one left out of dispatch falls to its default.
      String[] methods = {"uploadVideo", "upLoadImageAndroid", "upLoadImageAndroidByUUid", "uploadImageAndroidBytes",
          "uploadPdf", "uploadFile", "upLoadImage", "uploadImageBytes"};
      HostChannels.setUp(binaryMessenger, "UploaderHostApi", UploaderCodec.INSTANCE, methods,
          api == null ? null : (method, args, answer) -> dispatch(api, method, args, new Reply<Object>() {
            @Override
            public void success(Object result) {
              answer.success(result);
            }

            @Override
            public void error(@NonNull Throwable error) {
              answer.error(error);
            }
          }));
    }

    /** Calls the method with the arguments as Dart sent them; integers may arrive as Integer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void dispatch(HostApi api, String method, List<Object> a, Reply answer) {
      // Positions follow each method's parameter order. A cast that fails throws, and HostChannels
      // answers Dart with that error.
      switch (method) {
        case "uploadVideo":
          // For example, a size of 5000 may arrive as Integer 5000 and becomes 5000L here, where a
          // cast to Long would throw.
          api.uploadVideo((String) a.get(0), (String) a.get(1), (String) a.get(2), (String) a.get(3), ((Number) a.get(4)).longValue(), answer);
          break;
        case "upLoadImageAndroid":
          api.upLoadImageAndroid((String) a.get(0), (String) a.get(1), answer);
          break;
        case "upLoadImageAndroidByUUid":
          api.upLoadImageAndroidByUUid((String) a.get(0), (String) a.get(1), (String) a.get(2), (String) a.get(3), ((Number) a.get(4)).longValue(), answer);
          break;
        case "uploadImageAndroidBytes":
          api.uploadImageAndroidBytes((byte[]) a.get(0), (String) a.get(1), answer);
          break;
        case "uploadPdf":
          api.uploadPdf((String) a.get(0), (String) a.get(1), (String) a.get(2), (String) a.get(3), ((Number) a.get(4)).longValue(), answer);
          break;
        case "uploadFile":
          api.uploadFile((String) a.get(0), (String) a.get(1), (String) a.get(2), (String) a.get(3), ((Number) a.get(4)).longValue(), answer);
          break;
        case "upLoadImage":
          api.upLoadImage((String) a.get(0), (String) a.get(1), (String) a.get(2), (String) a.get(3), ((Number) a.get(4)).longValue(), answer);
          break;
        // Only uploadImageBytes reaches the default, since setUp registers channels for the listed
        // names alone.
        default:
          api.uploadImageBytes((byte[]) a.get(0), (String) a.get(1), (String) a.get(2), (String) a.get(3), ((Number) a.get(4)).longValue(), answer);
      }
    }
  }

  /** Calls Dart with the progress and failure of a video upload. */
  public static class StatusApi {
    private final BinaryMessenger binaryMessenger;

    public StatusApi(@NonNull BinaryMessenger binaryMessenger) {
      this.binaryMessenger = binaryMessenger;
    }

    public interface Reply<T> {
      void reply(T reply);
    }

    public void reportProgress(@NonNull Long progress, @NonNull String uuid, @NonNull Reply<Void> callback) {
      send("reportProgress", Arrays.asList(progress, uuid), callback);
    }

    public void reportFailure(@NonNull String reason, @NonNull Reply<Void> callback) {
      send("reportFailure", Arrays.asList(reason), callback);
    }

    private void send(String method, List<Object> args, Reply<Void> callback) {
      // The Runnable runs on any answer from Dart, so callback.reply always receives null.
      HostChannels.send(binaryMessenger, "UploaderStatusApi", method, UploaderCodec.INSTANCE, args, () -> callback.reply(null));
    }
  }
}
