// Stand-in for the CSJ ad SDK's rewarded video (an ad service no registry serves). Showing opens the
// placeholder page; the video counts as played and rewarded at once, and closing the page closes it.
package com.bytedance.sdk.openadsdk;

import adstandin.AdViews;
import android.app.Activity;
import android.os.Bundle;

public class TTRewardVideoAd {
  private final String codeId;
  private RewardAdInteractionListener listener;

  TTRewardVideoAd(String codeId) {
    this.codeId = codeId;
  }

  public interface RewardAdInteractionListener {
    void onAdShow();

    void onAdVideoBarClick();

    void onAdClose();

    void onVideoComplete();

    void onVideoError();

    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

    void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

    void onSkippedVideo();
  }

  public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
    this.listener = listener;
  }

  /**
   * onSkippedVideo and onVideoError never fire here, unlike in the real ad.
   */
  public void showRewardVideoAd(Activity activity) {
    AdViews.showPage(activity, "广告 " + codeId, listener::onAdVideoBarClick, listener::onAdClose);
    listener.onAdShow();
    listener.onVideoComplete();
    listener.onRewardVerify(true, 1, "", 0, "");
    listener.onRewardArrived(true, 0, new Bundle());
  }
}
