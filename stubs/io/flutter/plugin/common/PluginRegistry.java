// Stand-in for Flutter's PluginRegistry listener types (io.flutter.plugin.common): part of the
// Flutter engine stand-in.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
  /** Returns true when it handled the result. */
  interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
  }

  /** Returns true when it handled the result. */
  interface RequestPermissionsResultListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
  }
}
