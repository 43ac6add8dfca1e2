// Replacement for Matisse (com.zhihu.matisse), which no registry serves: only the members that the
// app calls. It picks images through the system's own picker, several at a time, and reads the
// picked images back from the result.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
  final Activity activity;
  final Fragment fragment;

  private Matisse(Activity activity, Fragment fragment) {
    this.activity = activity;
    this.fragment = fragment;
  }

  public static Matisse from(Activity activity) {
    return new Matisse(activity, null);
  }

  public static Matisse from(Fragment fragment) {
    return new Matisse(fragment.requireActivity(), fragment);
  }

  public SelectionCreator choose(Set<MimeType> mimeTypes) {
    return new SelectionCreator(this, mimeTypes);
  }

  /** The images picked, in order. */
  public static List<Uri> obtainResult(Intent data) {
    List<Uri> uris = new ArrayList<>();
    if (data == null) return uris;
    // Reads the system picker's clip data or single URI; Matisse reads a list its own picker puts
    // in the result extras.
    ClipData clip = data.getClipData();
    if (clip != null) {
      for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
    } else if (data.getData() != null) {
      uris.add(data.getData());
    }
    return uris;
  }
}
