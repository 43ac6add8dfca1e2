// Stand-in for Flutter's FlutterLoader (io.flutter.embedding.engine.loader): part of the Flutter
// engine stand-in. The Dart side's assets are packed under flutter_assets/ in the app's assets.
package io.flutter.embedding.engine.loader;

public final class FlutterLoader {
  public String getLookupKeyForAsset(String asset) {
    return "flutter_assets/" + asset;
  }

  public String getLookupKeyForAsset(String asset, String packageName) {
    return getLookupKeyForAsset("packages/" + packageName + "/" + asset);
  }
}
