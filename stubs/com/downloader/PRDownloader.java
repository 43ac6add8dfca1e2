// Replacement for PRDownloader (com.downloader), which no registry serves: only the members that the
// app calls. It keeps the configuration that the downloads would use.
package com.downloader;

import android.content.Context;

public final class PRDownloader {
  private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

  private PRDownloader() {}

  /**
   * The context is ignored here: only the config is stored.
   */
  public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
    config = downloaderConfig;
  }

  /** The configuration in force. */
  public static PRDownloaderConfig getConfig() {
    return config;
  }
}
