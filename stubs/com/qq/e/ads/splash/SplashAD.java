// Stand-in for the GDT ad SDK's splash ad (an ad service no registry serves). On the main thread it
// shows the placeholder in the container when it has fill (see GDTAdSdk), else reports error 5004;
// a shown splash dismisses itself after five seconds.
package com.qq.e.ads.splash;

import adstandin.AdViews;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class SplashAD {
  private final String posId;
  private final SplashADListener listener;
  private final Handler main = new Handler(Looper.getMainLooper());

  public SplashAD(Context context, String posId, SplashADListener listener) {
    this.posId = posId;
    this.listener = listener;
  }

  /**
   * The placeholder shows no skip button and no countdown, unlike the real splash.
   */
  public void showAd(ViewGroup container) {
    main.post(() -> {
      if (!GDTAdSdk.hasFill(posId)) {
        listener.onNoAD(new AdError(5004, "没有广告"));
        return;
      }
      listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
      View ad = AdViews.placeholder(container.getContext(), "广告");
      ad.setOnClickListener(v -> listener.onADClicked());
      container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      listener.onADPresent();
      listener.onADExposure();
      main.postDelayed(listener::onADDismissed, 5000);
    });
  }
}
