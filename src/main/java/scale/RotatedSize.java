/*
 * A Size2 that also keeps both dimensions in the order given, since Size2 itself sorts them into
 * max and min.
 */
package scale;

public class RotatedSize extends Size2 {
  public int firstDim, secondDim;

  public RotatedSize(int firstDim, int secondDim) {
    super(firstDim, secondDim);
    this.firstDim = firstDim;
    this.secondDim = secondDim;
  }

  public int getSecondDim() {
    return secondDim;
  }

  public int getFirstDim() {
    return firstDim;
  }
}
