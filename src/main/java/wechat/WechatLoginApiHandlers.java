/*
 * Registers two argument-free handlers on the given messenger that call into a
 * `WechatPigeonMessages.WechatLoginApi` implementation and answer at once. Each reply is
 * {"result": null} when the call returns and {"error": ...} when it throws. A null `api` clears
 * both channels.
 */
package wechat;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/**
 * Has no fields; all work happens in the static `setUp`.
 */
public final class WechatLoginApiHandlers {

    /**
     * Sets up an instance of `WechatLoginApi` to handle messages through the `binaryMessenger`.
     */
    public static void setUp(BinaryMessenger binaryMessenger, WechatPigeonMessages.WechatLoginApi api) {
        {
            // The channel string, not the Java method name, decides routing. It must match the
            // Dart sender exactly, including the "WechatLoginAPI" segment and the
            // "wechatGetCodeByApp" suffix.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatLoginAPI.wechatGetCodeByApp", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        // The message is never read, and the reply only confirms the call
                        // returned. Any code the implementation obtains has to come back by
                        // another path.
                        api.getCodeByApp();
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    reply.reply(response);
                });
            } else {
                // Clears any earlier handler so later Dart calls on this channel are not
                // dispatched.
                channel.setMessageHandler(null);
            }
        }
        {
            // Works the same way as the block above, but for the QR variant, forwarded to
            // `getCodeByQR`.
            BasicMessageChannel channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.WechatLoginAPI.wechatGetCodeByQR", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        api.getCodeByQR();
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    reply.reply(response);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
    }

    /**
     * Returns the login codec singleton. It is a separate class from the `WechatApi` codec, but
     * both are plain `StandardMessageCodec` subclasses.
     */
    public static MessageCodec<Object> getCodec() {
        return WechatPigeonMessages.WechatLoginApiCodec.INSTANCE;
    }
}
