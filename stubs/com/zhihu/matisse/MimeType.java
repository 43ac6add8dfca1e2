// Replacement for Matisse's MimeType (com.zhihu.matisse): only the members that the app calls.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
  JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/bmp"), WEBP("image/webp");

  final String mimeType;

  MimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  public static Set<MimeType> ofImage() {
    return EnumSet.allOf(MimeType.class);
  }
}
