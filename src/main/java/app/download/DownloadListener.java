/*
 * Receives start, progress, failure and success events for a download, keyed by a string task id.
 */
package app.download;

public interface DownloadListener {

    void onStart(String id);

    void onProgress(String id, int progress, int total);

    void onFailure(String id, int error, String msg);

    void onSuccess(String id, String path);
}
