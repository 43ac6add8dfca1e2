/*
 * DownloadEngine for the OkDownload library; start records the given config and listener,
 * replacing any earlier ones.
 */
package app.download;

import android.content.Context;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadTask;

import java.util.HashMap;

public final class OkDownloadEngine implements DownloadEngine {

    public DownloadConfig config;
    public DownloadListener listener;
    public HashMap<String, DownloadTask> tasks = new HashMap<>();

    @Override
    public void start(@NonNull Context context, @NonNull DownloadConfig cfg, @NonNull DownloadListener l) {
        config = cfg;
        listener = l;
    }
}
