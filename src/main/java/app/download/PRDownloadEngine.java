/*
 * DownloadEngine that initializes the PRDownloader library with the timeouts from DownloadConfig
 * the first time start is called.
 */
package app.download;

import android.content.Context;

import androidx.annotation.NonNull;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;

import java.util.ArrayList;
import java.util.List;

public final class PRDownloadEngine implements DownloadEngine {
    public DownloadConfig config;
    public DownloadListener listener;
    public List<String> taskIds = new ArrayList<>();

    @Override
    public void start(@NonNull Context context, @NonNull DownloadConfig cfg, @NonNull DownloadListener l) {
        // The null check on the config field makes setup one-shot: a second start with different
        // timeouts keeps the first config, listener and PRDownloader setup.
        if (config == null) {
            config = cfg;
            listener = l;

            // Initializes PRDownloader once with the configured read and connect timeouts
            PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                    .setReadTimeout(cfg.getReadTimeout())
                    .setConnectTimeout(cfg.getConnectTimeout())
                    .build();

            PRDownloader.initialize(context, config);
        }
    }
}
