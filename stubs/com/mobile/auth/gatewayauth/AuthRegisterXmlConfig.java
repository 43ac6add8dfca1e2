// Stand-in for the Aliyun number-auth SDK (a sign-in service no registry serves): the app's own
// layout for the auth page and the delegate that binds it.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {
  final int layoutId;
  final AbstractPnsViewDelegate delegate;

  private AuthRegisterXmlConfig(int layoutId, AbstractPnsViewDelegate delegate) {
    this.layoutId = layoutId;
    this.delegate = delegate;
  }

  public static class Builder {
    private int layoutId;
    private AbstractPnsViewDelegate delegate;

    public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
      this.layoutId = layoutId;
      this.delegate = delegate;
      return this;
    }

    public AuthRegisterXmlConfig build() {
      return new AuthRegisterXmlConfig(layoutId, delegate);
    }
  }
}
