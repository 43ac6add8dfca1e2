// Stand-in for Flutter's TextureRegistry (io.flutter.view): part of the Flutter engine stand-in.
// A texture is a SurfaceTexture under an id that the Dart side would show.
package io.flutter.view;

import android.graphics.SurfaceTexture;

public interface TextureRegistry {
  SurfaceTextureEntry createSurfaceTexture();

  interface SurfaceTextureEntry {
    SurfaceTexture surfaceTexture();

    long id();

    void release();
  }
}
