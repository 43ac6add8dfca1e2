// Stand-in for CameraX (a device's camera; CameraX is not served): one RGBA frame of the stand-in
// camera, in a single plane.
package androidx.camera.core;

import android.graphics.Rect;
import java.nio.ByteBuffer;

public class ImageProxy {
  public static final int FORMAT_RGBA_8888 = 1;
  private final int width;
  private final int height;
  private final ByteBuffer pixels;

  public ImageProxy(int width, int height, ByteBuffer pixels) {
    this.width = width;
    this.height = height;
    this.pixels = pixels;
  }

  public int getWidth() { return width; }

  public int getHeight() { return height; }

  public int getFormat() { return FORMAT_RGBA_8888; }

  public Rect getCropRect() { return new Rect(0, 0, width, height); }

  public ImageInfo getImageInfo() { return new ImageInfo(); }

  public PlaneProxy[] getPlanes() { return new PlaneProxy[] {new PlaneProxy()}; }

  /**
   * Does nothing here, unlike CameraX, where closing releases the frame so the next one can come.
   */
  public void close() {}

  public static class ImageInfo {
    public int getRotationDegrees() { return 0; }
  }

  public class PlaneProxy {
    public ByteBuffer getBuffer() { return pixels.rewind(); }

    public int getPixelStride() { return 4; }

    public int getRowStride() { return width * 4; }
  }
}
