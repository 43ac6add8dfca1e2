/*
 * Routes the six Alipay channel methods to an Api implementation through BridgeChannels. Every
 * method answers with a single Boolean through the shared reply.
 */
package pigeon;

import app.bridge.BridgeChannels;
import io.flutter.plugin.common.BinaryMessenger;
import kotlin.Unit;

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
      // Arguments come as a list in declared order: the order or goods id, the total fee and the
      // goods flag, then the URL for the four URL variants.
      BridgeChannels.setUp(binaryMessenger, "Api", api == null ? null : (method, a, reply) -> {
        // One reply serves every method and hands its Boolean straight to reply.success.
        Reply<Boolean> answer = reply::success;
        switch (method) {
          case "isAlipayInstalled": api.isAlipayInstalled(answer); break;
          // The casts throw when Dart sends values of other types, for example a fee that is not a
          // Double.
          case "payOrder": api.payOrder((String) a.get(0), (Double) a.get(1), (Boolean) a.get(2), answer); break;
          case "payGoods": api.payGoods((String) a.get(0), (Double) a.get(1), (Boolean) a.get(2), answer); break;
          case "payGoodsWithUrl": api.payGoodsWithUrl((String) a.get(0), (Double) a.get(1), (Boolean) a.get(2), (String) a.get(3), answer); break;
          case "payOrderByQR": api.payOrderByQR((String) a.get(0), (Double) a.get(1), (Boolean) a.get(2), (String) a.get(3), answer); break;
          // Any name not matched above falls here; only the six listed names are registered, so
          // payOrderWithUrl is the only one left.
          default: api.payOrderWithUrl((String) a.get(0), (Double) a.get(1), (Boolean) a.get(2), (String) a.get(3), answer);
        }
        // The lambda implements a Kotlin function type, so the Java code returns Unit.INSTANCE.
        return Unit.INSTANCE;
      }, "isAlipayInstalled", "payOrder", "payGoods", "payGoodsWithUrl", "payOrderByQR", "payOrderWithUrl");
    }
  }
}
