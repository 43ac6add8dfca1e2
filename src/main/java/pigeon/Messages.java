package pigeon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import wechat.WechatPigeonMessages;

/**
 * The Alipay API that Dart calls (channels dev.flutter.pigeon.Api.*). As in WechatApiHandlers,
 * each reply is a map holding either a "result" key or an "error" key.
 */
public class Messages {
  public interface Reply<T> {
    void reply(T result);
  }

  public interface Api {
    void isAlipayInstalled(Reply<Boolean> result);

    void payOrder(String orderId, Double totalFee, Boolean isGoods, Reply<Boolean> result);

    void payGoods(String goodsId, Double totalFee, Boolean isGoods, Reply<Boolean> result);

    void payGoodsWithUrl(String goodsId, Double totalFee, Boolean isGoods, String url, Reply<Boolean> result);

    void payOrderByQR(String orderId, Double totalFee, Boolean isGoods, String url, Reply<Boolean> result);

    void payOrderWithUrl(String orderId, Double totalFee, Boolean isGoods, String url, Reply<Boolean> result);

    /** Sets up an instance of Api on the messenger; a null api removes the handlers. */
    static void setUp(BinaryMessenger binaryMessenger, Api api) {
      String[] methods = {"isAlipayInstalled", "payOrder", "payGoods", "payGoodsWithUrl", "payOrderByQR", "payOrderWithUrl"};
      for (String method : methods) {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.Api." + method, new StandardMessageCodec());
        if (api == null) {
          channel.setMessageHandler(null);
          continue;
        }
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> response = new HashMap<>();
          Reply<Boolean> answer = result -> {
            response.put("result", result);
            reply.reply(response);
          };
          try {
            ArrayList<Object> a = method.equals("isAlipayInstalled") ? new ArrayList<>() : (ArrayList<Object>) message;
            switch (method) {
              case "isAlipayInstalled": api.isAlipayInstalled(answer); break;
              case "payOrder": api.payOrder((String) a.get(0), (Double) a.get(1), (Boolean) a.get(2), answer); break;
              case "payGoods": api.payGoods((String) a.get(0), (Double) a.get(1), (Boolean) a.get(2), answer); break;
              case "payGoodsWithUrl": api.payGoodsWithUrl((String) a.get(0), (Double) a.get(1), (Boolean) a.get(2), (String) a.get(3), answer); break;
              case "payOrderByQR": api.payOrderByQR((String) a.get(0), (Double) a.get(1), (Boolean) a.get(2), (String) a.get(3), answer); break;
              default: api.payOrderWithUrl((String) a.get(0), (Double) a.get(1), (Boolean) a.get(2), (String) a.get(3), answer);
            }
          } catch (Error | RuntimeException exception) {
            response.put("error", WechatPigeonMessages.wrapError(exception));
            reply.reply(response);
          }
        });
      }
    }
  }
}
