// Stand-in for CameraX (a device's camera; CameraX is not served): what a camera is bound to.
package androidx.camera.core;

public abstract class UseCase {
  /** Called when the camera starts delivering to this use case, and when it stops. */
  public void onBound(boolean bound) {}
}
