// Stand-in for the Aliyun number-auth SDK (a sign-in service no registry serves): a result
// message read from the JSON that the listener receives.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONObject;

public class TokenRet {
  private final String code;
  private final String token;

  private TokenRet(String code, String token) {
    this.code = code;
    this.token = token;
  }

  /**
   * Only the code and the token are read here, so the message and the other result fields are not
   * available.
   */
  public static TokenRet fromJson(String json) {
    try {
      JSONObject object = new JSONObject(json);
      return new TokenRet(object.optString("code"), object.optString("token"));
    } catch (org.json.JSONException e) {
      return new TokenRet("", "");
    }
  }

  public String getCode() {
    return code;
  }

  public String getToken() {
    return token;
  }
}
