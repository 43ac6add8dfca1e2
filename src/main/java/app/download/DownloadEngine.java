/*
 * Contract for a download backend that is handed the config and the event listener.
 */
package app.download;

import android.content.Context;

import androidx.annotation.NonNull;

public interface DownloadEngine {

    void start(@NonNull Context context, @NonNull DownloadConfig config, @NonNull DownloadListener listener);
}
