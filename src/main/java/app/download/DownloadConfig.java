/*
 * Holds the target file and the connect and read timeouts for a download, with a Builder that
 * fills one mutable instance in place.
 */
package app.download;

import java.io.File;

public final class DownloadConfig {
    public File file;
    /**
     * Defaults are 30 * 1000 = 30000; PRDownloadEngine passes both values unchanged to
     * PRDownloader's timeouts.
     */
    public int connectTimeout = 30 * 1000;
    public int readTimeout = 30 * 1000;

    public DownloadConfig() {
    }

    public static class Builder {
        public DownloadConfig config;

        public Builder(File file) {
            config = new DownloadConfig();
            config.file = file;
        }

        /**
         * Returns the same instance the setters mutate, not a copy.
         */
        public DownloadConfig getConfig() {
            return config;
        }

        public DownloadConfig.Builder setConnectTimeout(int connTimeout) {
            config.connectTimeout = connTimeout;
            return this;
        }

        public DownloadConfig.Builder setReadTimeout(int readTimeout) {
            config.readTimeout = readTimeout;
            return this;
        }
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
