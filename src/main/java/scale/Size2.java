/*
 * Holds a size without orientation: the constructor sorts width and height into max and min, so
 * 1080x1920 and 1920x1080 give equal fields.
 */
package scale;

public class Size2 {
  public int max;
  public int min;

  public Size2(int width, int height) {
    this.max = Math.max(width, height);
    this.min = Math.min(width, height);
  }

  public int getMax() {
    return max;
  }

  public int getMin() {
    return min;
  }
}
