// Stand-in for the Aliyun number-auth SDK's helper (a sign-in service no registry serves). This
// machine reads no phone number from a mobile network: the environment check passes once the app
// has given its SDK key, the auth page shows the app's layout over the activity with the login
// button from the settings, and that button answers 600011 (no token). Results reach the listener
// on the main thread after the call, as the SDK's do.
package com.mobile.auth.gatewayauth;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
  private static PhoneNumberAuthHelper instance;

  private final Handler main = new Handler(Looper.getMainLooper());
  private final Reporter reporter = new Reporter();
  private TokenResultListener listener;
  private AuthRegisterXmlConfig xmlConfig;
  private AuthUIConfig uiConfig = new AuthUIConfig.Builder().create();
  private AuthUIControlClickListener clickListener;
  private String sdkInfo;
  private Dialog page;

  /**
   * The context is ignored here, and every call hands back the one shared helper with its listener
   * replaced.
   */
  public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
    if (instance == null) instance = new PhoneNumberAuthHelper();
    instance.listener = listener;
    return instance;
  }

  /** The page never closes itself on back: it reports the key to the click listener. */
  public void userControlAuthPageCancel() {}

  public void removeAuthRegisterXmlConfig() { xmlConfig = null; }

  public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) { xmlConfig = config; }

  public void setAuthUIConfig(AuthUIConfig config) { uiConfig = config; }

  public void setUIClickListener(AuthUIControlClickListener listener) { clickListener = listener; }

  public void setAuthListener(TokenResultListener listener) { this.listener = listener; }

  public void setAuthSDKInfo(String info) { sdkInfo = info; }

  public Reporter getReporter() { return reporter; }

  /**
   * The type is ignored, and no SIM card or mobile data is checked.
   */
  public void checkEnvAvailable(int type) {
    if (sdkInfo == null || sdkInfo.isEmpty()) report(false, "600017", "AppID、Appkey解析失败");
    else report(true, "600024", "终端支持认证");
  }

  /**
   * The timeout is ignored, and no call here reaches the network.
   */
  public void getLoginToken(Context context, int timeout) {
    quitLoginPage();
    FrameLayout root = new FrameLayout(context);
    root.setBackground(uiConfig.pageBackground);
    if (xmlConfig != null) {
      View custom = LayoutInflater.from(context).inflate(xmlConfig.layoutId, root, false);
      root.addView(custom);
      xmlConfig.delegate.onViewCreated(custom);
    }
    Button login = new Button(context);
    login.setText(uiConfig.logBtnText);
    login.setTextColor(uiConfig.logBtnTextColor);
    login.setTextSize(TypedValue.COMPLEX_UNIT_DIP, uiConfig.logBtnTextSizeDp);
    if (uiConfig.logBtnBackground != null) login.setBackground(uiConfig.logBtnBackground);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(context, uiConfig.logBtnWidth),
        dp(context, uiConfig.logBtnHeight), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
    params.topMargin = dp(context, uiConfig.logBtnOffsetY);
    root.addView(login, params);
    login.setOnClickListener(v -> {
      if (clickListener != null) clickListener.onClick("700002", context, null);
      report(false, "600011", "获取token失败：本机没有可用的移动网络");
    });
    page = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    page.setContentView(root);
    page.setOnCancelListener(d -> {
      if (clickListener != null) clickListener.onClick("700011", context, null);
    });
    page.show();
    report(true, "600001", "唤起授权页成功");
  }

  /**
   * No loading spinner is shown here, so there is none to hide.
   */
  public void hideLoginLoading() {}

  public void quitLoginPage() {
    if (page != null) page.dismiss();
    page = null;
  }

  /** No number is fetched ahead, so there is none to clear. */
  public void clearPreInfo() {}

  private void report(boolean success, String code, String msg) {
    String json;
    try {
      json = new JSONObject().put("code", code).put("msg", msg).toString();
    } catch (org.json.JSONException e) {
      throw new IllegalStateException(e);
    }
    TokenResultListener target = listener;
    main.post(() -> {
      if (success) target.onTokenSuccess(json);
      else target.onTokenFailed(json);
    });
  }

  private static int dp(Context context, int value) {
    return (int) (value * context.getResources().getDisplayMetrics().density);
  }

  public static class Reporter {
    /**
     * The flag is dropped because this helper logs nothing.
     */
    public void setLoggerEnable(boolean enable) {}
  }
}
