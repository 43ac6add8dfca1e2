// Stand-in for the GDT ad SDK's splash listener (an ad service no registry serves).
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
  void onADDismissed();

  void onNoAD(AdError error);

  void onADPresent();

  void onADClicked();

  void onADTick(long millisUntilFinished);

  void onADLoaded(long expireTimestamp);

  void onADExposure();
}
