// Stand-in for CameraX's camera provider (a device's camera; CameraX is not served). The provider is
// ready at once; binding starts the stand-in camera for each use case, unbinding stops it.
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

public class ProcessCameraProvider {
  private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
  private final List<UseCase> bound = new ArrayList<>();

  public static Future getInstance(Context context) {
    return new Future();
  }

  /**
   * Ignores the owner and selector, so use cases stay bound until unbindAll; CameraX also unbinds
   * them when the owner is destroyed.
   */
  public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
    bound.addAll(Arrays.asList(useCases));
    for (UseCase useCase : useCases) useCase.onBound(true);
  }

  public void unbindAll() {
    for (UseCase useCase : bound) useCase.onBound(false);
    bound.clear();
  }

  /** The provider once it is ready. */
  public static class Future {
    public void addListener(Runnable listener, Executor executor) {
      executor.execute(listener);
    }

    public ProcessCameraProvider get() { return INSTANCE; }
  }
}
