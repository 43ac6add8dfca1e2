/*
 * Routes the HostApi channel calls to a handler. Any method other than setCookies is treated as
 * shouldOverrideUrlLoading, and only these two names are registered.
 */
package hostapi;

import java.util.List;

import app.bridge.BridgeChannels;
import io.flutter.plugin.common.BinaryMessenger;
import kotlin.Unit;

/** Sets up a HostApi.Handler on the messenger; a null handler removes it. */
public final class HostApiRegistrar {
  public static void setUp(BinaryMessenger binaryMessenger, HostApi.Handler api) {
    // Arguments arrive as a list in call order, and the casts throw if the values have other
    // types.
    BridgeChannels.setUp(binaryMessenger, "HostApi", api == null ? null : (method, args, reply) -> {
      if (method.equals("setCookies")) {
        api.setCookies((String) args.get(0), (List<String>) args.get(1));
        // setCookies has no result, so it replies with null.
        reply.success(null);
      } else {
        reply.success(api.shouldOverrideUrlLoading((String) args.get(0)));
      }
      // The lambda implements a Kotlin function type, so the Java code returns Unit.INSTANCE.
      return Unit.INSTANCE;
    }, "setCookies", "shouldOverrideUrlLoading");
  }
}
