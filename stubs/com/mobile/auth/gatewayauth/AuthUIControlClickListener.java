// Stand-in for the Aliyun number-auth SDK (a sign-in service no registry serves): the listener
// for clicks on the auth page, with the SDK's event code.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
  void onClick(String code, Context context, String json);
}
