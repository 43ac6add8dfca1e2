/*
 * Declares the two calls the host answers: storing a domain's cookies and deciding a URL load.
 */
package hostapi;

import java.util.List;

/** The web view helper API that Dart calls (channels dev.flutter.pigeon.HostApi.*). */
public class HostApi {
  public interface Handler {
    void setCookies(String domain, List<String> cookies);

    Boolean shouldOverrideUrlLoading(String url);
  }
}
