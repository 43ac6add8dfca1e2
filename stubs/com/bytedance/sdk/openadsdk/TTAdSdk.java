// Stand-in for the start-up of ByteDance's CSJ ad SDK (an ad service no registry serves). It keeps the
// app id that the app starts it with; this stand-in's ads fill only once it has one, and only for a
// given code id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
  private static TTAdConfig config;

  /**
   * The context is ignored, and no setup or network call happens here: only the config is kept.
   */
  public static void init(Context context, TTAdConfig adConfig) {
    config = adConfig;
  }

  public static TTAdManager getAdManager() {
    return new TTAdManager();
  }

  static boolean hasFill(String codeId) {
    return config != null && config.appId != null && !config.appId.isEmpty() && codeId != null && !codeId.isEmpty();
  }
}
