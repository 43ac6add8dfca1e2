/*
 * Links a tracked task to its DownloadManager download id.
 */
package app.download;

public final class TaskRecord {
    public long downloadId;

    public long getDownloadId() {
        return downloadId;
    }
}
