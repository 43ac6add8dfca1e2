/*
 * Binds Dart's key-value and app-info calls to a host BaseValueHostApi. setUp registers one
 * handler for the nineteen listed names through HostChannels with the standard codec. The handler
 * picks the method by name and unpacks the positional arguments. It answers a getter with the
 * api's return value and a setter with a null success.
 */
package app.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.pigeon.HostChannels;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/** The key-value store and app info that Dart reads and writes (channels dev.flutter.pigeon.BaseValueHostApi.*). */
public class BaseValuePigeon {
  /** Implemented on the host; answers synchronously. */
  public interface BaseValueHostApi {
    void saveToken(@NonNull String token);

    void saveString(@NonNull String key, @NonNull String value);

    @NonNull
    String getVersion();

    /**
     * Integers cross as Long and decimals as Double.
     */
    void saveInt(@NonNull String key, @NonNull Long value);

    @NonNull
    String getToken();

    @NonNull
    String getDevicesId();

    @NonNull
    String getChannel();

    @NonNull
    String getPushToken();

    @NonNull
    Boolean isHostDebug();

    @NonNull
    Boolean getBool(@NonNull String key, @NonNull Boolean defaultValue);

    @NonNull
    Long getInt(@NonNull String key, @NonNull Long defaultValue);

    @NonNull
    Double getDouble(@NonNull String key, @NonNull Double defaultValue);

    void saveDouble(@NonNull String key, @NonNull Double value);

    void saveBool(@NonNull String key, @NonNull Boolean value);

    @NonNull
    String getString(@NonNull String key, @NonNull String defaultValue);

    @NonNull
    String getAppName();

    @NonNull
    Boolean isDebug();

    @NonNull
    String getAppPackage();

    @NonNull
    Long getDevicesType();

    /** Sets up an instance of BaseValueHostApi on the messenger; a null api removes the handlers. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable BaseValueHostApi api) {
      // Each name in this array has a matching case below, so the list and the switch must change
      // together.
      HostChannels.setUp(binaryMessenger, "BaseValueHostApi", new StandardMessageCodec(), new String[] {"saveToken", "saveString", "getVersion", "saveInt", "getToken", "getDevicesId", "getChannel", "getPushToken", "isHostDebug", "getBool", "getInt", "getDouble", "saveDouble", "saveBool", "getString", "getAppName", "isDebug", "getAppPackage", "getDevicesType"},
          api == null ? null : (method, a, answer) -> {
        switch (method) {
          case "saveToken":
            // A setter answers with a null success only after the api has returned.
            api.saveToken((String) a.get(0));
            answer.success(null);
            return;
          case "saveString":
            api.saveString((String) a.get(0), (String) a.get(1));
            answer.success(null);
            return;
          case "getVersion":
            answer.success(api.getVersion());
            return;
          case "saveInt":
            // Integers go through Number because the standard codec decodes a Dart int that fits
            // 32 bits as Integer and a larger one as Long: 5 arrives as Integer and 5000000000 as
            // Long, and longValue() takes both where a Long cast would fail on 5.
            api.saveInt((String) a.get(0), ((Number) a.get(1)).longValue());
            answer.success(null);
            return;
          case "getToken":
            answer.success(api.getToken());
            return;
          case "getDevicesId":
            answer.success(api.getDevicesId());
            return;
          case "getChannel":
            answer.success(api.getChannel());
            return;
          case "getPushToken":
            answer.success(api.getPushToken());
            return;
          case "isHostDebug":
            answer.success(api.isHostDebug());
            return;
          case "getBool":
            // Booleans decode as Boolean, so the default is cast directly, and the api's result
            // goes back as the answer.
            answer.success(api.getBool((String) a.get(0), (Boolean) a.get(1)));
            return;
          case "getInt":
            answer.success(api.getInt((String) a.get(0), ((Number) a.get(1)).longValue()));
            return;
          case "getDouble":
            // doubleValue() accepts whatever numeric type the default decodes as.
            answer.success(api.getDouble((String) a.get(0), ((Number) a.get(1)).doubleValue()));
            return;
          case "saveDouble":
            api.saveDouble((String) a.get(0), ((Number) a.get(1)).doubleValue());
            answer.success(null);
            return;
          case "saveBool":
            api.saveBool((String) a.get(0), (Boolean) a.get(1));
            answer.success(null);
            return;
          case "getString":
            answer.success(api.getString((String) a.get(0), (String) a.get(1)));
            return;
          case "getAppName":
            answer.success(api.getAppName());
            return;
          case "isDebug":
            answer.success(api.isDebug());
            return;
          case "getAppPackage":
            answer.success(api.getAppPackage());
            return;
          case "getDevicesType":
            answer.success(api.getDevicesType());
            return;
        }
      });
    }
  }
}
