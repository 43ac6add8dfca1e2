// Stand-in for Flutter's FlutterException (io.flutter.plugin.common): part of the Flutter engine stand-in.
package io.flutter.plugin.common;

/** An error envelope's content. */
public class FlutterException extends RuntimeException {
  public final String code;
  public final Object details;

  public FlutterException(String code, String message, Object details) {
    super(message);
    this.code = code;
    this.details = details;
  }
}
