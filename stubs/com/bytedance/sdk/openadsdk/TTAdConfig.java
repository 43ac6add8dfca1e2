// Stand-in for the CSJ ad SDK's configuration (an ad service no registry serves).
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
  final String appId;

  private TTAdConfig(String appId) {
    this.appId = appId;
  }

  public static class Builder {
    private String appId;

    public Builder appId(String id) {
      appId = id;
      return this;
    }

    /**
     * Dropped here: only the app id is kept.
     */
    public Builder appName(String name) { return this; }

    public Builder debug(boolean debug) { return this; }

    public TTAdConfig build() { return new TTAdConfig(appId); }
  }
}
