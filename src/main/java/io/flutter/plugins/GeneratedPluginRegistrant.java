/*
 * Adds one new instance of each plugin to the engine's plugin registry, in the listed order,
 * whenever an engine is set up. Attaching a plugin to the engine happens through that add.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers every Flutter plugin of the app with the engine; the Flutter tool writes this file for
 * a Flutter app. The engine leaves out a plugin that it holds already.
 */
public final class GeneratedPluginRegistrant {
  /**
   * Each call builds new instances, so every engine gets plugin objects of its own.
   */
  public static void registerWith(FlutterEngine flutterEngine) {
    // Plugins are attached one after another in this order, so a plugin that needs another already
    // attached must come after it.
    flutterEngine.getPlugins().add(new app.channel.MusicScorePlugin());
    flutterEngine.getPlugins().add(new app.homeindicator.HomeIndicatorPlugin());
    flutterEngine.getPlugins().add(new app.lifecycle.EmptyLifecyclePlugin());
    flutterEngine.getPlugins().add(new flutter.pianokeyboard.PianoKeyboardPlugin());
    flutterEngine.getPlugins().add(new flutter.plugin.base.BasePlugin());
    flutterEngine.getPlugins().add(new com.dorrerix.flutter.sdk.flutter_sdk_wechat.WechatPlugin());
    flutterEngine.getPlugins().add(new com.dorrerix.flutter.sdk.flutter_sdk_alipay.AlipayPlugin());
    flutterEngine.getPlugins().add(new flutter.onekeylogin.OneKeyLoginPlugin());
    flutterEngine.getPlugins().add(new plugin.webview.WebViewPlugin());
    flutterEngine.getPlugins().add(new com.dorrerix.flutter.sdk.flutter_sdk_practice.FlutterSdkPracticePlugin());
    flutterEngine.getPlugins().add(new record.RecordController());
    flutterEngine.getPlugins().add(new camera.preview.CameraPreviewPlugin());
  }
}
