// Stand-in for the Alipay SDK's payment task (com.alipay.sdk.app.PayTask), a billing service that
// no registry serves. It never pays: every payment answers as cancelled by the user (6001).
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
  public PayTask(Activity activity) {}

  /**
   * orderInfo and showLoading are ignored here, while the real SDK runs the payment for that
   * order.
   */
  public Map<String, String> payV2(String orderInfo, boolean showLoading) {
    Map<String, String> result = new HashMap<>();
    result.put("resultStatus", "6001");
    result.put("memo", "用户中途取消");
    result.put("result", "");
    return result;
  }
}
