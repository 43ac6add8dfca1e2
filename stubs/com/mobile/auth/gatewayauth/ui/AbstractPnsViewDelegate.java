// Stand-in for the Aliyun number-auth SDK (a sign-in service no registry serves): the delegate
// that binds the app's own layout once the auth page has inflated it.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
  public abstract void onViewCreated(View rootView);
}
