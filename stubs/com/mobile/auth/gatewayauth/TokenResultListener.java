// Stand-in for the Aliyun number-auth SDK (a sign-in service no registry serves): its result
// listener, which receives each result as a JSON string with a "code".
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
  void onTokenSuccess(String json);

  void onTokenFailed(String json);
}
