/*
 * Binds Dart's analytics and error-report calls to a host AnalyticsApi. setUp registers one
 * handler for the listed method names through HostChannels with the standard codec. The handler
 * picks the api method by name, casts the positional arguments, and answers with a null success,
 * since every method returns nothing.
 */
package app.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import app.pigeon.HostChannels;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/** Crash reports and analytics events from Dart (channels dev.flutter.pigeon.AnalyticsApi.*). */
public class AnalyticsPigeon {
  /** Implemented on the host. */
  public interface AnalyticsApi {
    /**
     * The stack frames arrive as a list of string maps, one per frame.
     */
    void reportErrorAndroid(@NonNull String exception, @NonNull List<Map<String, String>> stackTraceElements, @NonNull String reason, @NonNull String information);

    void reportFlutterError(@NonNull String exception, @NonNull List<Map<String, String>> stackTraceElements, @NonNull String reason, @NonNull String information);

    void startEvent(@NonNull String eventName);

    void endEvent(@NonNull String eventName);

    void reportErrorIOS(@NonNull String errorMsg);

    void onEvent(@NonNull String eventName);

    void onEventParameters(@NonNull String eventName, @NonNull Map<String, String> eventParameters);

    void setUpUMIOS(@NonNull String appKey, @NonNull String channel);

    void setBuglyUserId(@NonNull String userId);

    /** Sets up an instance of AnalyticsApi on the messenger; a null api removes the handlers. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable AnalyticsApi api) {
      HostChannels.setUp(binaryMessenger, "AnalyticsApi", new StandardMessageCodec(), new String[] {"reportErrorAndroid", "reportFlutterError", "startEvent", "endEvent", "reportErrorIOS", "onEvent", "onEventParameters", "setUpUMIOS", "setBuglyUserId"},
          api == null ? null : (method, a, answer) -> {
        // Arguments arrive as a list in declaration order, so a.get(1) of reportErrorAndroid is
        // the frame list; an argument of another type throws ClassCastException inside the
        // handler.
        switch (method) {
          case "reportErrorAndroid":
            api.reportErrorAndroid((String) a.get(0), (List<Map<String, String>>) a.get(1), (String) a.get(2), (String) a.get(3));
            // The answer is sent only after the api returns, so Dart's call completes once the
            // report has been handed over.
            answer.success(null);
            return;
          case "reportFlutterError":
            api.reportFlutterError((String) a.get(0), (List<Map<String, String>>) a.get(1), (String) a.get(2), (String) a.get(3));
            answer.success(null);
            return;
          case "startEvent":
            api.startEvent((String) a.get(0));
            answer.success(null);
            return;
          case "endEvent":
            api.endEvent((String) a.get(0));
            answer.success(null);
            return;
          case "reportErrorIOS":
            api.reportErrorIOS((String) a.get(0));
            answer.success(null);
            return;
          case "onEvent":
            api.onEvent((String) a.get(0));
            answer.success(null);
            return;
          case "onEventParameters":
            // The cast does not copy the map, so the api receives the decoded map itself.
            api.onEventParameters((String) a.get(0), (Map<String, String>) a.get(1));
            answer.success(null);
            return;
          case "setUpUMIOS":
            api.setUpUMIOS((String) a.get(0), (String) a.get(1));
            answer.success(null);
            return;
          case "setBuglyUserId":
            api.setBuglyUserId((String) a.get(0));
            answer.success(null);
            return;
        }
      });
    }
  }
}
