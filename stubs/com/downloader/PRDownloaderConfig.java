// Replacement for PRDownloader's configuration (com.downloader), which no registry serves: only the
// members that the app calls.
package com.downloader;

/** The timeouts, in milliseconds, of the downloads. */
public final class PRDownloaderConfig {
  private final int readTimeout;
  private final int connectTimeout;

  private PRDownloaderConfig(Builder builder) {
    readTimeout = builder.readTimeout;
    connectTimeout = builder.connectTimeout;
  }

  public int getReadTimeout() {
    return readTimeout;
  }

  public int getConnectTimeout() {
    return connectTimeout;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private int readTimeout = 20_000;
    private int connectTimeout = 20_000;

    public Builder setReadTimeout(int readTimeout) {
      this.readTimeout = readTimeout;
      return this;
    }

    public Builder setConnectTimeout(int connectTimeout) {
      this.connectTimeout = connectTimeout;
      return this;
    }

    public PRDownloaderConfig build() {
      return new PRDownloaderConfig(this);
    }
  }
}
