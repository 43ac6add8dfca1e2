// Stand-in for the Aliyun number-auth SDK (a sign-in service no registry serves): the auth page's
// settings. The stand-in's page draws the background and the login button from them; the other
// settings are taken and not drawn.
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

public class AuthUIConfig {
  final Drawable pageBackground;
  final String logBtnText;
  final int logBtnTextColor;
  final int logBtnTextSizeDp;
  final int logBtnWidth;
  final int logBtnHeight;
  final int logBtnOffsetY;
  final Drawable logBtnBackground;

  private AuthUIConfig(Builder b) {
    pageBackground = b.pageBackground;
    logBtnText = b.logBtnText;
    logBtnTextColor = b.logBtnTextColor;
    logBtnTextSizeDp = b.logBtnTextSizeDp;
    logBtnWidth = b.logBtnWidth;
    logBtnHeight = b.logBtnHeight;
    logBtnOffsetY = b.logBtnOffsetY;
    logBtnBackground = b.logBtnBackground;
  }

  public static class Builder {
    private Drawable pageBackground;
    private String logBtnText = "本机号码一键登录";
    private int logBtnTextColor = 0xFFFFFFFF;
    private int logBtnTextSizeDp = 17;
    private int logBtnWidth = 320;
    private int logBtnHeight = 50;
    private int logBtnOffsetY = 300;
    private Drawable logBtnBackground;

    public Builder setPageBackgroundDrawable(Drawable drawable) { pageBackground = drawable; return this; }
    public Builder setLogBtnText(String text) { logBtnText = text; return this; }
    public Builder setLogBtnTextColor(int color) { logBtnTextColor = color; return this; }
    public Builder setLogBtnTextSizeDp(int size) { logBtnTextSizeDp = size; return this; }
    public Builder setLogBtnWidth(int width) { logBtnWidth = width; return this; }
    public Builder setLogBtnHeight(int height) { logBtnHeight = height; return this; }
    public Builder setLogBtnOffsetY(int offset) { logBtnOffsetY = offset; return this; }
    public Builder setLogBtnBackgroundDrawable(Drawable drawable) { logBtnBackground = drawable; return this; }
    /**
     * Each setter from here on drops its value, so the page shows no phone number, privacy line,
     * check box or logo. The login button works with no consent box to tick.
     */
    public Builder setLogBtnMarginLeftAndRight(int margin) { return this; }
    public Builder setStatusBarUIFlag(int flag) { return this; }
    public Builder setStatusBarColor(int color) { return this; }
    public Builder setNavHidden(boolean hidden) { return this; }
    public Builder setLogoHidden(boolean hidden) { return this; }
    public Builder setSloganHidden(boolean hidden) { return this; }
    public Builder setLightColor(boolean light) { return this; }
    public Builder setSwitchAccHidden(boolean hidden) { return this; }
    public Builder setNumberSizeDp(int size) { return this; }
    public Builder setNumFieldOffsetY(int offset) { return this; }
    public Builder setNumberColor(int color) { return this; }
    public Builder setVendorPrivacyPrefix(String prefix) { return this; }
    public Builder setVendorPrivacySuffix(String suffix) { return this; }
    public Builder setAppPrivacyOne(String name, String url) { return this; }
    public Builder setAppPrivacyTwo(String name, String url) { return this; }
    public Builder setAppPrivacyColor(int baseColor, int linkColor) { return this; }
    public Builder setPrivacyTextSize(int size) { return this; }
    public Builder setPrivacyOffsetY(int offset) { return this; }
    public Builder setCheckBoxWidth(int width) { return this; }
    public Builder setCheckBoxHeight(int height) { return this; }
    public Builder setCheckedImgDrawable(Drawable drawable) { return this; }
    public Builder setUncheckedImgDrawable(Drawable drawable) { return this; }
    public Builder setProtocolGravity(int gravity) { return this; }
    public Builder setProtocolLayoutGravity(int gravity) { return this; }
    public Builder setScreenOrientation(int orientation) { return this; }

    public AuthUIConfig create() {
      return new AuthUIConfig(this);
    }
  }
}
