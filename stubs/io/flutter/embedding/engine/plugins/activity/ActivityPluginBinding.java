// Stand-in for Flutter's ActivityPluginBinding (io.flutter.embedding.engine.plugins.activity): part
// of the Flutter engine stand-in. The activity, and the listeners of its results that plugins add.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one activity and the listeners added for its results in lists, and hands each result to
 * every listener in a copy of its list, so a listener may remove itself during the call; a
 * listener added twice is called twice.
 */
public final class ActivityPluginBinding {
  private final Activity activity;
  private final List<ActivityResultListener> resultListeners = new ArrayList<>();
  private final List<RequestPermissionsResultListener> permissionListeners = new ArrayList<>();

  public ActivityPluginBinding(Activity activity) {
    this.activity = activity;
  }

  public Activity getActivity() {
    return activity;
  }

  public void addActivityResultListener(ActivityResultListener listener) {
    resultListeners.add(listener);
  }

  public void removeActivityResultListener(ActivityResultListener listener) {
    resultListeners.remove(listener);
  }

  public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
    permissionListeners.add(listener);
  }

  public void removeRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
    permissionListeners.remove(listener);
  }

  /** Hands the result to every listener; true when one of them handled it. */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    boolean handled = false;
    for (ActivityResultListener listener : new ArrayList<>(resultListeners)) {
      handled |= listener.onActivityResult(requestCode, resultCode, data);
    }
    return handled;
  }

  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    boolean handled = false;
    for (RequestPermissionsResultListener listener : new ArrayList<>(permissionListeners)) {
      handled |= listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    return handled;
  }
}
