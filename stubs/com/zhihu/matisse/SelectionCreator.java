// Replacement for Matisse's SelectionCreator (com.zhihu.matisse): only the members that the app
// calls. The system picker shows the images itself, so the options of Matisse's own grid (size,
// thumbnails, counting, orientation, engine) change nothing; the number and types picked do.
package com.zhihu.matisse;

import android.content.Intent;
import com.zhihu.matisse.engine.ImageEngine;
import java.util.Set;

public final class SelectionCreator {
  private final Matisse matisse;
  private final Set<MimeType> mimeTypes;
  private int maxSelectable = 1;

  SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
    this.matisse = matisse;
    this.mimeTypes = mimeTypes;
  }

  public SelectionCreator countable(boolean countable) {
    return this;
  }

  public SelectionCreator maxSelectable(int maxSelectable) {
    this.maxSelectable = maxSelectable;
    return this;
  }

  public SelectionCreator gridExpectedSize(int size) {
    return this;
  }

  public SelectionCreator restrictOrientation(int orientation) {
    return this;
  }

  public SelectionCreator thumbnailScale(float scale) {
    return this;
  }

  public SelectionCreator imageEngine(ImageEngine engine) {
    return this;
  }

  public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
    return this;
  }

  /** Whether the camera is offered beside the images; the system picker offers none. */
  public SelectionCreator capture(boolean enable) {
    return this;
  }

  /** Opens the picker; the activity or fragment gets its result under requestCode. */
  public void forResult(int requestCode) {
    String[] types = new String[mimeTypes.size()];
    int i = 0;
    for (MimeType type : mimeTypes) types[i++] = type.mimeType;
    // The system picker takes only single or multiple, so any maxSelectable above 1 lets any
    // number be picked, where Matisse stops at that count.
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
        .setType("image/*")
        .addCategory(Intent.CATEGORY_OPENABLE)
        .putExtra(Intent.EXTRA_MIME_TYPES, types)
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
    if (matisse.fragment != null) matisse.fragment.startActivityForResult(intent, requestCode);
    else matisse.activity.startActivityForResult(intent, requestCode);
  }
}
