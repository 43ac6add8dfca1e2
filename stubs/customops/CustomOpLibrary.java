// Stand-in for ONNX Runtime Extensions' custom-op library (Android-only native code that cannot be
// had here): the staff detector stand-in (stubs/native/jalvonix.c) takes its path and uses no
// custom op.
package customops;

public final class CustomOpLibrary {
  private CustomOpLibrary() {}

  public static String getLibraryPath() {
    return "";
  }
}
