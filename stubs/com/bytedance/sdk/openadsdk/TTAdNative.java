// Stand-in for the CSJ ad SDK's loader (an ad service no registry serves). Loads answer on the main
// thread: the ad when it has fill (see TTAdSdk), else error 20001.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
  private final Context context;
  private final Handler main = new Handler(Looper.getMainLooper());

  TTAdNative(Context context) {
    this.context = context;
  }

  public interface RewardVideoAdListener {
    void onError(int code, String message);

    void onRewardVideoAdLoad(TTRewardVideoAd ad);

    void onRewardVideoCached();

    void onRewardVideoCached(TTRewardVideoAd ad);
  }

  public interface CSJSplashAdListener {
    void onSplashLoadSuccess(CSJSplashAd ad);

    void onSplashLoadFail(CSJAdError error);

    void onSplashRenderSuccess(CSJSplashAd ad);

    void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
  }

  public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
    main.post(() -> {
      if (!TTAdSdk.hasFill(slot.codeId)) {
        listener.onError(20001, "没有广告");
        return;
      }
      TTRewardVideoAd ad = new TTRewardVideoAd(slot.codeId);
      listener.onRewardVideoAdLoad(ad);
      listener.onRewardVideoCached();
      listener.onRewardVideoCached(ad);
    });
  }

  /**
   * The timeout is ignored here, and the answer always comes on a later turn of the main loop.
   */
  public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
    main.post(() -> {
      if (!TTAdSdk.hasFill(slot.codeId)) {
        listener.onSplashLoadFail(new CSJAdError(20001, "没有广告"));
        return;
      }
      CSJSplashAd ad = new CSJSplashAd(context);
      listener.onSplashLoadSuccess(ad);
      listener.onSplashRenderSuccess(ad);
    });
  }
}
