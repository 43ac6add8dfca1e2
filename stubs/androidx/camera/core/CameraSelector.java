// Stand-in for CameraX (a device's camera; CameraX is not served): the camera to use.
package androidx.camera.core;

public final class CameraSelector {
  public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

  private CameraSelector() {}
}
