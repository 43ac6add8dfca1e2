// Stand-in for the CSJ ad SDK's splash ad (an ad service no registry serves): its view is the
// placeholder, and it reports itself shown once the app has put that view up and set its listener.
package com.bytedance.sdk.openadsdk;

import adstandin.AdViews;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class CSJSplashAd {
  private final View splashView;

  CSJSplashAd(Context context) {
    splashView = AdViews.placeholder(context, "广告");
  }

  public interface SplashAdListener {
    void onSplashAdShow(CSJSplashAd ad);

    void onSplashAdClick(CSJSplashAd ad);

    void onSplashAdClose(CSJSplashAd ad, int closeType);
  }

  public View getSplashView() { return splashView; }

  public void hideSkipButton() {}

  /**
   * No close is ever reported here, though the real ad reports a skip or the end of its countdown.
   */
  public void setSplashAdListener(SplashAdListener listener) {
    splashView.setOnClickListener(v -> listener.onSplashAdClick(this));
    new Handler(Looper.getMainLooper()).post(() -> listener.onSplashAdShow(this));
  }
}
