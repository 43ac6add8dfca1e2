// Stand-in for the CSJ ad SDK's ad request (an ad service no registry serves): only the code id
// matters to this stand-in.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
  final String codeId;

  private AdSlot(String codeId) {
    this.codeId = codeId;
  }

  public static class Builder {
    private String codeId;

    public Builder setCodeId(String id) {
      codeId = id;
      return this;
    }

    /**
     * These setters drop their values, which the real builder keeps for the request.
     */
    public Builder setAdLoadType(TTAdLoadType type) { return this; }

    public Builder setSupportDeepLink(boolean support) { return this; }

    public Builder setImageAcceptedSize(int width, int height) { return this; }

    public Builder setExpressViewAcceptedSize(float width, float height) { return this; }

    public AdSlot build() { return new AdSlot(codeId); }
  }
}
