// Stand-in for Material Components' shape model (Material is served only by Google's repository,
// which this machine does not reach): one corner size for all four corners.
package com.google.android.material.shape;

public class ShapeAppearanceModel {
  private final float cornerSize;

  public ShapeAppearanceModel(float cornerSize) {
    this.cornerSize = cornerSize;
  }

  public float getCornerSize() { return cornerSize; }

  public Builder toBuilder() { return new Builder().setAllCornerSizes(cornerSize); }

  public static class Builder {
    private float cornerSize;

    public Builder setAllCornerSizes(float size) {
      cornerSize = size;
      return this;
    }

    public ShapeAppearanceModel build() { return new ShapeAppearanceModel(cornerSize); }
  }
}
