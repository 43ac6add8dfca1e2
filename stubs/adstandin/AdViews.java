// Part of the stand-ins for the GDT and CSJ ad SDKs (ad services no registry serves): the placeholder
// that stands for an ad's creative, and the full-screen page of a rewarded video, whose text is the
// ad (a click on it is an ad click) and whose button closes it.
package adstandin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdViews {
  private AdViews() {}

  public static TextView placeholder(Context context, String text) {
    TextView ad = new TextView(context);
    ad.setText(text);
    ad.setGravity(Gravity.CENTER);
    ad.setTextSize(28);
    ad.setTextColor(Color.WHITE);
    ad.setBackgroundColor(0xFF3F51B5);
    return ad;
  }

  public static Dialog showPage(Context context, String text, Runnable onClick, Runnable onClose) {
    Dialog page = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    LinearLayout root = new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL);
    TextView ad = placeholder(context, text);
    ad.setOnClickListener(v -> onClick.run());
    root.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    Button close = new Button(context);
    close.setText("关闭");
    close.setOnClickListener(v -> page.dismiss());
    root.addView(close);
    page.setContentView(root);
    page.setOnDismissListener(d -> onClose.run());
    page.show();
    return page;
  }
}
