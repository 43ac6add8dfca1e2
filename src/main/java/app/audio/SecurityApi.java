/*
 * Declares the host side of the encryption, signature and captcha calls, all of them asynchronous.
 * The dispatch lambda never replies by itself. It hands answer::success to each method as the
 * ValueCallback, and Dart's call completes only when the implementation calls accept with the
 * result.
 */
package app.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.pigeon.HostChannels;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/** Encryption, signatures and the captcha flows (channels dev.flutter.pigeon.SecurityApi.*); each answers through its callback. */
public interface SecurityApi {
  void encryptString(@NonNull String str, ValueCallback<String> result);

  void destroyAccountKey(ValueCallback<String> result);

  /**
   * Arrives as two entries of a. The first is cast to String and the second to Boolean, in that
   * order.
   */
  void captchaSMS(@NonNull String mobile, @NonNull Boolean isBind, ValueCallback<String> result);

  void decryptString(@NonNull String str, ValueCallback<String> result);

  /**
   * The standard codec carries Dart's Uint8List as a Java byte[], so the cast below matches that
   * form, and the decrypted bytes go back the same way.
   */
  void decryptSmartScore(@NonNull byte[] bytes, ValueCallback<byte[]> result);

  /**
   * The Boolean passed to result becomes the reply, so Dart gets the verification outcome only
   * through the callback.
   */
  void verifySign(@NonNull String content, @NonNull String sign, ValueCallback<Boolean> result);

  /** Sets up an instance of SecurityApi on the messenger; a null api removes the handlers. */
  static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable SecurityApi api) {
    // The names here and the cases in the switch must match. A listed name with no case would
    // leave its caller unanswered.
    HostChannels.setUp(binaryMessenger, "SecurityApi", new StandardMessageCodec(), new String[] {"encryptString", "destroyAccountKey", "captchaSMS", "decryptString", "decryptSmartScore", "verifySign"},
        api == null ? null : (method, a, answer) -> {
      switch (method) {
        case "encryptString":
          api.encryptString((String) a.get(0), answer::success);
          return;
        case "destroyAccountKey":
          api.destroyAccountKey(answer::success);
          return;
        case "captchaSMS":
          api.captchaSMS((String) a.get(0), (Boolean) a.get(1), answer::success);
          return;
        case "decryptString":
          api.decryptString((String) a.get(0), answer::success);
          return;
        case "decryptSmartScore":
          api.decryptSmartScore((byte[]) a.get(0), answer::success);
          return;
        case "verifySign":
          api.verifySign((String) a.get(0), (String) a.get(1), answer::success);
          return;
      }
    });
  }
}
