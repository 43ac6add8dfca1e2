// Stand-in for Flutter's StandardMethodCodec (io.flutter.plugin.common): part of the Flutter engine
// stand-in. A call is its method name and arguments; an envelope is a byte (0 success, 1 error)
// followed by the result, or by the error's code, message and details.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public final class StandardMethodCodec implements MethodCodec {
  public static final StandardMethodCodec INSTANCE = new StandardMethodCodec(StandardMessageCodec.INSTANCE);

  private final StandardMessageCodec messageCodec;

  public StandardMethodCodec(StandardMessageCodec messageCodec) {
    this.messageCodec = messageCodec;
  }

  @Override
  public ByteBuffer encodeMethodCall(MethodCall methodCall) {
    // Encodes one list of name and arguments, unlike Flutter, which writes the two values in
    // sequence without a list.
    return messageCodec.encodeMessage(Arrays.asList(methodCall.method, methodCall.arguments));
  }

  @Override
  public MethodCall decodeMethodCall(ByteBuffer methodCall) {
    List<?> call = (List<?>) messageCodec.decodeMessage(methodCall);
    if (call == null || call.size() != 2 || !(call.get(0) instanceof String)) {
      throw new IllegalArgumentException("Method call corrupted");
    }
    return new MethodCall((String) call.get(0), call.get(1));
  }

  @Override
  public ByteBuffer encodeSuccessEnvelope(Object result) {
    // Here the 0 is an encoded list item, not Flutter's raw leading byte.
    return messageCodec.encodeMessage(Arrays.asList(0, result));
  }

  @Override
  public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
    return messageCodec.encodeMessage(Arrays.asList(1, errorCode, errorMessage, errorDetails));
  }

  @Override
  public Object decodeEnvelope(ByteBuffer envelope) {
    List<?> list = (List<?>) messageCodec.decodeMessage(envelope);
    if (list != null && list.size() == 2 && Integer.valueOf(0).equals(list.get(0))) return list.get(1);
    if (list != null && list.size() == 4 && Integer.valueOf(1).equals(list.get(0))) {
      throw new FlutterException((String) list.get(1), (String) list.get(2), list.get(3));
    }
    throw new IllegalArgumentException("Envelope corrupted");
  }
}
