/*
 * Declares the host side of the Dart-callable common actions and wires each one to its channel.
 * setUp passes HostChannels the method names together with one dispatch lambda, and the lambda's
 * switch routes each name to the matching CommonHostApi method. Most methods run synchronously,
 * and the lambda answers Dart with null right after the call returns. hasPrivacyAgreed returns its
 * Boolean as the answer. openFile and closeAccount get the answer itself as their Callback, so
 * Dart waits until the implementation calls it.
 */
package app.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.pigeon.HostChannels;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/** Common actions that Dart asks the host for (channels dev.flutter.pigeon.CommonHostApi.*). */
public class CommonApi {
  /** Answers an asynchronous call. */
  public interface Callback<T> {
    void accept(T result);
  }

  /** Implemented on the host. */
  public interface CommonHostApi {
    void uploadBaseValue();

    void showAlertNotification();

    void showRating();

    void onAppForeground();

    void openMarket(@NonNull String packageName);

    /**
     * Dart's call completes only when the implementation invokes result. The dispatcher sends no
     * reply of its own for this method, so a path that never calls result leaves Dart waiting.
     */
    void openFile(@NonNull String path, Callback<Void> result);

    /**
     * Like openFile, this method is answered only through result, and the reply carries whatever
     * value the implementation passes, normally null.
     */
    void closeAccount(Callback<Void> result);

    void prefetchUrl(@NonNull String url);

    void initApplication();

    /**
     * The answer is computed synchronously on the dispatch thread and sent back directly as the
     * reply value.
     */
    @NonNull
    Boolean hasPrivacyAgreed();

    void openUrl(@NonNull String url);

    void launchOrInstall(@NonNull String packageName);

    /** Sets up an instance of CommonHostApi on the messenger; a null api removes the handlers. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable CommonHostApi api) {
      // The names array and the switch cases must stay in step. To add a method, add its name here
      // and add a case below, or the method either never gets a handler or gets a handler that
      // never answers.
      HostChannels.setUp(binaryMessenger, "CommonHostApi", new StandardMessageCodec(), new String[] {"uploadBaseValue", "showAlertNotification", "showRating", "onAppForeground", "openMarket", "openFile", "closeAccount", "prefetchUrl", "initApplication", "hasPrivacyAgreed", "openUrl", "launchOrInstall"},
          api == null ? null : (method, a, answer) -> {
        switch (method) {
          case "uploadBaseValue":
            api.uploadBaseValue();
            answer.success(null);
            return;
          case "showAlertNotification":
            api.showAlertNotification();
            answer.success(null);
            return;
          case "showRating":
            api.showRating();
            answer.success(null);
            return;
          case "onAppForeground":
            api.onAppForeground();
            answer.success(null);
            return;
          case "openMarket":
            api.openMarket((String) a.get(0));
            answer.success(null);
            return;
          case "openFile":
            // answer::success serves as the Callback<Void>, so the reply goes out when the
            // implementation calls accept, not when openFile returns.
            api.openFile((String) a.get(0), answer::success);
            return;
          case "closeAccount":
            api.closeAccount(answer::success);
            return;
          case "prefetchUrl":
            api.prefetchUrl((String) a.get(0));
            answer.success(null);
            return;
          case "initApplication":
            api.initApplication();
            answer.success(null);
            return;
          case "hasPrivacyAgreed":
            answer.success(api.hasPrivacyAgreed());
            return;
          case "openUrl":
            api.openUrl((String) a.get(0));
            answer.success(null);
            return;
          case "launchOrInstall":
            api.launchOrInstall((String) a.get(0));
            answer.success(null);
            return;
        }
      });
    }
  }
}
