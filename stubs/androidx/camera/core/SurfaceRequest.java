// Stand-in for CameraX (a device's camera; CameraX is not served): the preview's request for a
// surface of the stand-in camera's resolution.
package androidx.camera.core;

import android.util.Size;
import android.view.Surface;
import androidx.core.util.Consumer;
import java.util.concurrent.Executor;

public class SurfaceRequest {
  private final Size resolution;

  SurfaceRequest(Size resolution) {
    this.resolution = resolution;
  }

  public Size getResolution() { return resolution; }

  /** The stand-in draws nothing on it: it hands the surface back as used when the preview stops. */
  public void provideSurface(Surface surface, Executor executor, Consumer<Result> resultListener) {
    // Answers at once, unlike CameraX, which answers only once the camera stops using the surface.
    executor.execute(() -> resultListener.accept(new Result(Result.RESULT_SURFACE_USED_SUCCESSFULLY)));
  }

  public static class Result {
    public static final int RESULT_SURFACE_USED_SUCCESSFULLY = 0;
    private final int resultCode;

    Result(int resultCode) {
      this.resultCode = resultCode;
    }

    public int getResultCode() { return resultCode; }
  }
}
