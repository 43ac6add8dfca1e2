/*
 * Makes Robolectric's Process.myPid return the id of a real process whose command line starts with
 * the app's package name, which is read from the build's test config. The first call starts that
 * process and caches its id, and synchronized keeps two first calls from each starting one.
 */
package host;

import android.os.Process;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * The Android host gives the app's process its package name: /proc/PID/cmdline of this process id
 * reads the package name, as on a device, because it belongs to a small idle process named so.
 */
@Implements(Process.class)
public class AppProcess extends ShadowProcess {
  private static int pid;

  @Implementation
  protected static synchronized int myPid() {
    if (pid == 0) {
      try (InputStream config = AppProcess.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
        Properties properties = new Properties();
        properties.load(config);
        String packageName = properties.getProperty("android_custom_package");
        // $0 is the package name passed after the script, and exec -a makes it cat's argv[0].
        pid = (int) new ProcessBuilder("bash", "-c", "exec -a \"$0\" cat", packageName).start().pid();
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
    return pid;
  }
}
