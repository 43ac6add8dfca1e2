/*
 * Declares the contracts and shared helpers used by the channel handlers. `WechatApi` and
 * `WechatLoginApi` are the interfaces that handlers call into. `WechatLoginFlutterApi` sends
 * messages in the other direction, from Java to Dart. `createErrorMap` and `wrapError` build the
 * "error" payload placed in failed replies. The three codec classes add nothing to
 * `StandardMessageCodec`, so only its standard types can cross these channels.
 */
package wechat;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

/** Generated class from Pigeon that represents data sent in messages. */
public class WechatPigeonMessages {

  /** Generated interface from Pigeon that represents a handler of messages from Flutter.*/
  public interface WechatApi {

    /**
     * Methods that take a `Reply` must eventually call `onReply`, because the handler replies to
     * Dart only from that callback.
     */
    void payGoods(@NonNull String goodsIdArg, @NonNull Double priceArg, @NonNull Boolean isLandScapeArg, Reply<Boolean> callback);

    void payGoodsWithUrl(@NonNull String goodsIdArg, @NonNull Double priceArg, @NonNull Boolean isLandScapeArg, @NonNull String urlArg, Reply<Boolean> callback);

    void payOrder(@NonNull String orderIdArg, @NonNull Double priceArg, @NonNull Boolean isLandScapeArg, Reply<Boolean> callback);

    void payOrderWithUrl(@NonNull String orderIdArg, @NonNull Double priceArg, @NonNull Boolean isLandScapeArg, @NonNull String urlArg, Reply<Boolean> callback);

    void payOrderByQR(@NonNull String orderIdArg, @NonNull Double priceArg, @NonNull Boolean isLandScapeArg, @NonNull String urlArg, Reply<Boolean> callback);

    /**
     * Methods without a callback are answered as soon as they return, so any outcome after that
     * point cannot reach the caller through the reply.
     */
    void shareImgFriend(@NonNull byte[] imageArg);

    void shareImgCircle(@NonNull byte[] imageArg);

    void shareWebFriend(@NonNull String urlArg, @NonNull String titleArg, @NonNull String contentArg, @Nullable byte[] thumbArg);

    void shareWebCircle(@NonNull String urlArg, @NonNull String titleArg, @NonNull String contentArg, @Nullable byte[] thumbArg);

    void shareTextFriend(@NonNull String textArg);

    void shareTextCircle(@NonNull String textArg);

    void shareMiniProgramFriend(@NonNull String urlArg, @NonNull String miniIdArg, @NonNull String pathArg, @Nullable byte[] thumbArg, @NonNull String titleArg);

    void jumpMini(@NonNull String appIdArg, @NonNull String ghIdArg, @NonNull String pathArg, Reply<Void> callback);

    void payMini(@NonNull String appIdArg, @NonNull String goodsIdArg, @NonNull Double priceArg);

    void payMiniWithUrl(@NonNull String appIdArg, @NonNull String goodsIdArg, @NonNull Double priceArg, @NonNull String urlArg);

    void payOrderByMini(@NonNull String appIdArg, @NonNull String orderIdArg);

    void stopCheck();

    void openCustomServer(@NonNull String corpIdArg, @NonNull String urlArg);

    void isWXAppInstalled(Reply<Boolean> callback);
  }
  /**
   * Keeps a single shared instance in `INSTANCE`. It declares no overrides, so encoding is exactly
   * that of `StandardMessageCodec`.
   */
  public static class WechatApiCodec extends StandardMessageCodec {
    public static final WechatApiCodec INSTANCE = new WechatApiCodec();
  }
  /** Generated interface from Pigeon that represents a handler of messages from Flutter.*/
  public interface WechatLoginApi {

    void getCodeByApp();

    void getCodeByQR();
  }
  public static class WechatLoginApiCodec extends StandardMessageCodec {
    public static final WechatLoginApiCodec INSTANCE = new WechatLoginApiCodec();
  }
  /**
   * Generated class from Pigeon that represents flutter messages
   * that can be called from the Java platform.
   */
  public static class WechatLoginFlutterApi {
    /**
     * Every send builds a new channel on this messenger, so the object holds no other state.
     */
    public final BinaryMessenger binaryMessenger;
    public WechatLoginFlutterApi(BinaryMessenger argBinaryMessenger){
      this.binaryMessenger = argBinaryMessenger;
    }
    public void sendGetCodeSuccess(@NonNull String codeArg, Callback<Void> callback) {
      final String channelName = "dev.flutter.pigeon.WechatLoginFlutterApi.wechatGetCodeSuccess";
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
      // Wraps the single argument in a one-element list so the Dart side receives positional
      // arguments. Whatever Dart sends back is ignored, and `callback` always gets null.
      channel.send(new ArrayList<Object>(Arrays.asList(codeArg)), channelReply -> {
        callback.reply(null);
      });
    }
    public void sendQRGetImageSuccess(@NonNull byte[] imageDataArg, Callback<Void> callback) {
      final String channelName = "dev.flutter.pigeon.WechatLoginFlutterApi.wechatQRGetImageSuccess";
      BasicMessageChannel channel =
          new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
      // `Arrays.asList` receives a byte[], which is not an Object[], so it yields a one-element
      // list holding the whole array, not one entry per byte.
      channel.send(new ArrayList<Object>(Arrays.asList(imageDataArg)), channelReply -> {
        callback.reply(null);
      });
    }

    /** The codec used by WechatLoginFlutterApi. */
    public static MessageCodec<Object> getCodec() {
      return LoginFlutterApiCodec.INSTANCE;
    }

    public interface Callback<T> {
      void reply(T reply);
    }
  }
  public static class LoginFlutterApiCodec extends StandardMessageCodec {
    public static final LoginFlutterApiCodec INSTANCE = new LoginFlutterApiCodec();
  }
  /**
   * Builds three string entries. For `new IllegalStateException("x")` with no cause, "message" is
   * "java.lang.IllegalStateException: x" and "code" is "IllegalStateException".
   */
  public static Map<String, Object> createErrorMap(Throwable error) {
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", error.toString());
    errorMap.put("code", error.getClass().getSimpleName());
    // `getCause()` is concatenated directly, so a missing cause reads "Cause: null". The full
    // stack trace comes from Android's `Log.getStackTraceString`.
    errorMap.put(
        "details", "Cause: " + error.getCause() + ", Stacktrace: " + Log.getStackTraceString(error));
    return errorMap;
  }
  /** Builds the error payload sent back over a channel. */
  public static Map<String, Object> wrapError(Throwable exception) {
    // Returns a new map on each call. The handlers store it under "error" in their reply map.
    return createErrorMap(exception);
  }
  /**
   * The handlers use this to defer their reply until the implementation calls `onReply`.
   */
  public interface Reply<T> {
    void onReply(T reply);
  }
}
