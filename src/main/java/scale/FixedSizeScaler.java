/*
 * Ignores its input and returns the same Size2 instance, fixed at construction, on every call.
 */
package scale;

import androidx.annotation.NonNull;

public class FixedSizeScaler implements Transformation {
  public final Size2 size;

  public FixedSizeScaler(int width, int height) {
    this.size = new Size2(width, height);
  }

  @NonNull
  @Override
  public Size2 transform(@NonNull Size2 input) {
    return this.size;
  }
}
