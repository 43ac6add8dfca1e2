// Stand-in for CameraX (a device's camera; CameraX is not served): its aspect ratios.
package androidx.camera.core;

public final class AspectRatio {
  public static final int RATIO_4_3 = 0;
  public static final int RATIO_16_9 = 1;

  private AspectRatio() {}
}
