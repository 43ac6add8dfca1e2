// Stand-in for Flutter's FlutterEngine (io.flutter.embedding.engine): part of the Flutter engine
// stand-in. No Dart runs in it: it holds the messenger, the plugins and the textures.
package io.flutter.embedding.engine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.view.TextureRegistry;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();
  private final PluginRegistry plugins;
  private long nextTextureId;

  public FlutterEngine(Context context) {
    TextureRegistry textures = () -> {
      long id = nextTextureId++;
      SurfaceTexture texture = new SurfaceTexture((int) id);
      return new TextureRegistry.SurfaceTextureEntry() {
        @Override
        public SurfaceTexture surfaceTexture() {
          return texture;
        }

        @Override
        public long id() {
          return id;
        }

        @Override
        public void release() {
          texture.release();
        }
      };
    };
    plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(
        context.getApplicationContext(), dartExecutor, textures,
        FlutterInjector.instance().flutterLoader()::getLookupKeyForAsset));
  }

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public PluginRegistry getPlugins() {
    return plugins;
  }

  /**
   * This stub's destroy only removes the plugins, whereas Flutter's engine also tears down its
   * Dart executor and native side and frees their resources.
   */
  public void destroy() {
    plugins.removeAll();
  }
}
