/*
 * Shrinks a Size2 so its short side fits maxWidth and its long side fits maxHeight, keeping the
 * aspect ratio and rounding both results down to even numbers. Inputs already within bounds are
 * returned unchanged.
 */
package scale;

import androidx.annotation.NonNull;

public class MaxSizeScaler implements Transformation {
  public final int maxWidth;
  public final int maxHeight;

  /**
   * With a single argument only the short side is capped, since maxHeight is Integer.MAX_VALUE.
   */
  public MaxSizeScaler(int maxSize) {
    this.maxWidth = maxSize;
    this.maxHeight = Integer.MAX_VALUE;
  }

  public MaxSizeScaler(int maxWidth, int maxHeight) {
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
  }

  @NonNull
  @Override
  public Size2 transform(@NonNull Size2 input) {
    if (input.getMin() <= maxWidth && input.getMax() <= maxHeight) {
      return input;
    }
    var widthRatio = (float) input.getMin() / maxWidth;
    var heightRatio = (float) input.getMax() / maxHeight;
    var aspectRatio = (float) input.getMin() / input.getMax();
    int outWidth;
    int outHeight;
    // For example, maxSize 501 applied to 1920x1080 gives outWidth 501 and outHeight 501/0.5625 =
    // 890; rounding then turns 501 into 500.
    if (heightRatio >= widthRatio) {
      outHeight = this.maxHeight;
      outWidth = (int) (outHeight * aspectRatio);
    } else {
      outWidth = maxWidth;
      outHeight = (int) (outWidth / aspectRatio);
    }
    // Round both dimensions down to even values
    if (outWidth % 2 != 0) {
      outWidth -= 1;
    }
    if (outHeight % 2 != 0) {
      outHeight -= 1;
    }
    return new Size2(outWidth, outHeight);
  }
}
