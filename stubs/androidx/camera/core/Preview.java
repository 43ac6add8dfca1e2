// Stand-in for CameraX (a device's camera; CameraX is not served): the preview, which asks its
// surface provider for a 640x480 surface once bound.
package androidx.camera.core;

import android.util.Size;

public class Preview extends UseCase {
  private SurfaceProvider provider;

  public interface SurfaceProvider {
    void onSurfaceRequested(SurfaceRequest request);
  }

  public void setSurfaceProvider(SurfaceProvider provider) {
    this.provider = provider;
  }

  @Override
  public void onBound(boolean bound) {
    // Asks only on binding; CameraX also asks a provider set after binding.
    if (bound && provider != null) provider.onSurfaceRequested(new SurfaceRequest(new Size(640, 480)));
  }

  public static class Builder {
    public Builder setTargetAspectRatio(int ratio) { return this; }

    public Preview build() { return new Preview(); }
  }
}
