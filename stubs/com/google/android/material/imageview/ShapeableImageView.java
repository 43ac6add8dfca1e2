// Stand-in for Material Components' ShapeableImageView (Material is served only by Google's
// repository, which this machine does not reach): an image view drawn inside its shape's rounded
// corners.
package com.google.android.material.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;
import com.google.android.material.shape.ShapeAppearanceModel;

public class ShapeableImageView extends AppCompatImageView {
  /**
   * This always starts with square corners because XML shape attributes are not read, unlike the
   * real view.
   */
  private ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel(0);
  private final Path clip = new Path();

  public ShapeableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public ShapeAppearanceModel getShapeAppearanceModel() { return shapeAppearanceModel; }

  public void setShapeAppearanceModel(ShapeAppearanceModel model) {
    shapeAppearanceModel = model;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float radius = shapeAppearanceModel.getCornerSize();
    clip.reset();
    clip.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
    canvas.save();
    canvas.clipPath(clip);
    super.onDraw(canvas);
    canvas.restore();
  }
}
