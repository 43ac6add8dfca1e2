// Stand-in for Flutter's MethodCall (io.flutter.plugin.common): part of the Flutter engine stand-in.
package io.flutter.plugin.common;

import java.util.Map;

/** A method name with its arguments, as a method channel carries it. */
public final class MethodCall {
  public final String method;
  public final Object arguments;

  public MethodCall(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  @SuppressWarnings("unchecked")
  public <T> T arguments() {
    return (T) arguments;
  }

  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    // Non-map arguments give null here; Flutter throws ClassCastException.
    return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
  }
}
