// Stand-in for the start-up of Tencent's GDT ad SDK (an ad service no registry serves). It keeps the
// app id that the app registers; this stand-in's ads fill only once it has started with one, and only
// for a given placement id.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
  private static String appId;
  private static boolean started;

  public interface OnStartListener {
    void onStartSuccess();

    void onStartFailed(Exception e);
  }

  public static void initWithoutStart(Context context, String id) {
    appId = id;
  }

  public static void start(OnStartListener listener) {
    started = appId != null && !appId.isEmpty();
    if (started) listener.onStartSuccess();
    else listener.onStartFailed(new IllegalStateException("GDTAdSdk: no app id"));
  }

  public static boolean hasFill(String posId) {
    return started && posId != null && !posId.isEmpty();
  }
}
