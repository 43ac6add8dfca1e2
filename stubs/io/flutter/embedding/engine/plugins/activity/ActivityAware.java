// Stand-in for Flutter's ActivityAware (io.flutter.embedding.engine.plugins.activity): part of the
// Flutter engine stand-in.
package io.flutter.embedding.engine.plugins.activity;

/** A plugin that is told when an activity attaches to its engine and detaches from it. */
public interface ActivityAware {
  void onAttachedToActivity(ActivityPluginBinding binding);

  void onDetachedFromActivityForConfigChanges();

  void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

  void onDetachedFromActivity();
}
