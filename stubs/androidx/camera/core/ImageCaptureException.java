// Stand-in for CameraX (a device's camera; CameraX is not served): a failed capture.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
  /**
   * Carries no error code, unlike CameraX's, which does.
   */
  public ImageCaptureException(String message, Throwable cause) {
    super(message, cause);
  }
}
