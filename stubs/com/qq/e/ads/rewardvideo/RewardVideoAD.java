// Stand-in for the GDT ad SDK's rewarded video (an ad service no registry serves). A load answers on
// the main thread: the ad when it has fill (see GDTAdSdk), else error 5004. Showing opens the
// placeholder page; the video counts as played and rewarded at once, and closing the page closes it.
package com.qq.e.ads.rewardvideo;

import adstandin.AdViews;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import java.util.HashMap;

public class RewardVideoAD {
  private final Context context;
  private final String posId;
  private final RewardVideoADListener listener;
  private boolean loaded;
  private boolean shown;

  public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
    this.context = context;
    this.posId = posId;
    this.listener = listener;
  }

  public void loadAD() {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (!GDTAdSdk.hasFill(posId)) {
        listener.onError(new AdError(5004, "没有广告"));
        return;
      }
      loaded = true;
      listener.onADLoad();
      listener.onVideoCached();
    });
  }

  public boolean hasShown() { return shown; }

  /**
   * There is no expiry here, so a loaded and unshown ad stays valid, unlike the real one.
   */
  public boolean isValid() { return loaded && !shown; }

  public void showAD() {
    shown = true;
    AdViews.showPage(context, "广告 " + posId, listener::onADClick, listener::onADClose);
    listener.onADShow();
    listener.onADExpose();
    listener.onVideoComplete();
    HashMap<String, Object> reward = new HashMap<>();
    reward.put("transId", posId + "-" + System.currentTimeMillis());
    listener.onReward(reward);
  }
}
