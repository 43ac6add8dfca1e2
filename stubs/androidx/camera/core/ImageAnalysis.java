// Stand-in for CameraX (a device's camera; CameraX is not served): frame analysis. While bound and
// given an analyzer, the stand-in camera hands it a plain grey 640x480 RGBA frame every 200 ms on
// the analyzer's executor.
package androidx.camera.core;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ImageAnalysis extends UseCase {
  public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
  public static final int OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2;
  private ScheduledExecutorService camera;

  public interface Analyzer {
    void analyze(ImageProxy image);
  }

  public void setAnalyzer(Executor executor, Analyzer analyzer) {
    clearAnalyzer();
    byte[] grey = new byte[640 * 480 * 4];
    Arrays.fill(grey, (byte) 0x80);
    camera = Executors.newSingleThreadScheduledExecutor();
    camera.scheduleWithFixedDelay(() -> {
      try {
        executor.execute(() -> analyzer.analyze(new ImageProxy(640, 480, ByteBuffer.wrap(grey.clone()))));
      } catch (RuntimeException stopped) {
        clearAnalyzer();
      }
    }, 200, 200, TimeUnit.MILLISECONDS);
  }

  public void clearAnalyzer() {
    if (camera != null) camera.shutdownNow();
    camera = null;
  }

  @Override
  public void onBound(boolean bound) {
    if (!bound) clearAnalyzer();
  }

  public static class Builder {
    public Builder setBackpressureStrategy(int strategy) { return this; }

    /**
     * Ignored here: frames are always RGBA, while CameraX gives YUV_420_888 unless RGBA is asked
     * for.
     */
    public Builder setOutputImageFormat(int format) { return this; }

    public ImageAnalysis build() { return new ImageAnalysis(); }
  }
}
