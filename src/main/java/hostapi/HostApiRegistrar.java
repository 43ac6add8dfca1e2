package hostapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import wechat.WechatPigeonMessages;

/**
 * Sets up a HostApi.Handler on the messenger; a null handler removes it. As in WechatApiHandlers,
 * each reply is a map holding either a "result" key or an "error" key.
 */
public final class HostApiRegistrar {
  public static void setUp(BinaryMessenger binaryMessenger, HostApi.Handler api) {
    for (String method : new String[] {"setCookies", "shouldOverrideUrlLoading"}) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.HostApi." + method, new StandardMessageCodec());
      if (api == null) {
        channel.setMessageHandler(null);
        continue;
      }
      channel.setMessageHandler((message, reply) -> {
        Map<String, Object> response = new HashMap<>();
        try {
          ArrayList<Object> args = (ArrayList<Object>) message;
          if (method.equals("setCookies")) {
            api.setCookies((String) args.get(0), (List<String>) args.get(1));
            response.put("result", null);
          } else {
            response.put("result", api.shouldOverrideUrlLoading((String) args.get(0)));
          }
        } catch (Error | RuntimeException exception) {
          response.put("error", WechatPigeonMessages.wrapError(exception));
        }
        reply.reply(response);
      });
    }
  }
}
