package wechat;

import java.util.HashMap;
import java.util.Map;

import nd.b;
import nd.d_2;
import nd.j_2;

/**
 * Host-side handlers for the two login calls. Both take no arguments and reply once with either a
 * null result or an error.
 */
public final class WechatLoginApiHandlers {

    /**
     * Sets up an instance of `WechatLoginApi` to handle messages through the `binaryMessenger`.
     */
    public static void setUp(d_2 binaryMessenger, WechatPigeonMessages.WechatLoginApi api) {
        {
            // The name uses the spelling WechatLoginAPI. It must match the Dart side exactly,
            // including case.
            b channel =
                    new b<>(binaryMessenger, "dev.flutter.pigeon.WechatLoginAPI.wechatGetCodeByApp", getCodec());
            if (api != null) {
                channel.e((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        // The reply is sent as soon as getCodeByApp returns, with a null result.
                        // It carries no code.
                        api.getCodeByApp();
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    reply.a(response);
                });
            } else {
                channel.e(null);
            }
        }
        {
            b channel =
                    new b<>(binaryMessenger, "dev.flutter.pigeon.WechatLoginAPI.wechatGetCodeByQR", getCodec());
            if (api != null) {
                channel.e((message, reply) -> {
                    Map<String, Object> response = new HashMap<>();
                    try {
                        // Same as getCodeByApp: the message is ignored and the reply holds no
                        // data.
                        api.getCodeByQR();
                        response.put("result", null);
                    } catch (Error | RuntimeException exception) {
                        response.put("error", WechatPigeonMessages.wrapError(exception));
                    }
                    reply.a(response);
                });
            } else {
                channel.e(null);
            }
        }
    }

    public static j_2<Object> getCodec() {
        return WechatPigeonMessages.WechatLoginApiCodec.INSTANCE;
    }
}
