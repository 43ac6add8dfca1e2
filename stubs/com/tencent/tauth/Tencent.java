// Stand-in for the QQ open SDK's entry point (com.tencent.tauth.Tencent), which no registry serves.
// A share goes to the QQ app on the device by a send intent with the share's image or link, and
// reports through the listener the caller passes; without QQ it reports an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import java.io.File;

public class Tencent {
  private static final String QQ_PACKAGE = "com.tencent.mobileqq";

  private final String appId;
  private final String authority;

  private Tencent(String appId, String authority) {
    this.appId = appId;
    this.authority = authority;
  }

  public static Tencent createInstance(String appId, Context context, String authority) {
    return new Tencent(appId, authority);
  }

  public static void setIsPermissionGranted(boolean granted, String model) {}

  public static boolean isSupportShareToQQ(Context context) {
    try {
      context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public String getAppId() {
    return appId;
  }

  /** Sends the image ("imageLocalUrl") and, for a web page, its title, summary and link to QQ. */
  public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    if (!isSupportShareToQQ(activity)) {
      listener.onError(new UiError(-6, "QQ is not installed", null));
      return;
    }
    Intent send = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE);
    String image = params.getString("imageLocalUrl");
    if (image != null) {
      Uri uri = FileProvider.getUriForFile(activity, authority, new File(image));
      send.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    String url = params.getString("targetUrl");
    if (url != null) {
      send.setType(image == null ? "text/plain" : "image/*")
          .putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
          .putExtra(Intent.EXTRA_TEXT, params.getString("summary") + " " + url);
    }
    send.putExtra("cflag", params.getInt("cflag"));
    activity.startActivity(send);
    // Reports completion as soon as QQ is started, before anything is shared; the real SDK reports
    // the share's outcome only once the app passes QQ's activity result back to it.
    listener.onComplete(params);
  }
}
