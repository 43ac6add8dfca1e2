/*
 * Maps a backend class to its DownloadEngine by comparing the fully qualified class name, so
 * classes from Class.forName match too; any other name throws a RuntimeException.
 */
package app.download;

import android.text.TextUtils;

public final class DownloaderFactory {

    public static DownloadEngine create(Class<?> clazz) {
        final String name = clazz.getName();

        if (TextUtils.equals(name, "android.app.DownloadManager")) {
            return new SystemDownloadEngine();
        } else if (TextUtils.equals(name, "com.downloader.PRDownloader")) {
            return new PRDownloadEngine();
        } else if (TextUtils.equals(name, "com.liulishuo.okdownload.OkDownload")) {
            return new OkDownloadEngine();
        }
        throw new RuntimeException("Unknown clazz '" + name + "'!");
    }
}
