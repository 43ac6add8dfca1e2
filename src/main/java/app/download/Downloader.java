/*
 * Static entry point that selects a download backend, builds it through DownloaderFactory and
 * starts it on a worker thread of the shared TaskExecutor. The engine is given the single
 * ListenerForwarder, which looks up the listener registered for a task id in a static map and
 * replays the event on the main thread. init is marked for the UI thread and initializes the
 * executor that start is queued on.
 */
package app.download;

import android.content.Context;

import androidx.annotation.UiThread;

import com.downloader.PRDownloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Downloader {

    public static DownloadEngine engine;
    public static final TaskExecutor executor = new TaskExecutor();

    public static class ListenerForwarder implements DownloadListener {
        /**
         * Per-task listeners keyed by task id; a ConcurrentHashMap so lookups from engine threads
         * and changes from other threads need no external locking.
         */
        public static final Map<String, DownloadListener> listeners = new ConcurrentHashMap<>();

        @Override
        public void onStart(String id) {
            final DownloadListener listener = listeners.get(id);
            if (listener != null) {
                // Events for an id with no registered listener are dropped; start and progress
                // leave the entry in place since more events can follow.
                getExecutor().runOnUiThread(() -> notifyStart(listener, id));
            }
        }

        @Override
        public void onProgress(String id, int progress, int total) {
            final DownloadListener listener = listeners.get(id);
            if (listener != null) {
                getExecutor().runOnUiThread(() -> notifyProgress(listener, id, progress, total));
            }
        }

        @Override
        public void onFailure(String id, int error, String msg) {
            // Failure and success remove the entry, so a later event for the same id finds no
            // listener and the listener is not kept afterwards.
            final DownloadListener listener = listeners.remove(id);
            if (listener != null) {
                getExecutor().runOnUiThread(() -> notifyFailure(listener, id, error, msg));
            }
        }

        @Override
        public void onSuccess(String id, String path) {
            final DownloadListener listener = listeners.remove(id);
            if (listener != null) {
                getExecutor().runOnUiThread(() -> notifySuccess(listener, id, path));
            }
        }

        public static void notifyStart(DownloadListener listener, String id) {
            listener.onStart(id);
        }

        public static void notifyProgress(DownloadListener listener, String id, int progress, int total) {
            listener.onProgress(id, progress, total);
        }

        public static void notifyFailure(DownloadListener listener, String id, int error, String msg) {
            listener.onFailure(id, error, msg);
        }

        public static void notifySuccess(DownloadListener listener, String id, String path) {
            listener.onSuccess(id, path);
        }
    }

    public static final ListenerForwarder listenerForwarder = new ListenerForwarder();

    @UiThread
    public static final void init(Context context, DownloadConfig config) {
        Class clazz = PRDownloader.class;

        if (clazz == null) {
            try {
                clazz = Class.forName("com.liulishuo.okdownload.OkDownload");
            } catch (ClassNotFoundException e) {
            }
        }

        if (clazz == null) {
            try {
                clazz = Class.forName("android.app.DownloadManager");
            } catch (ClassNotFoundException e) {
            }
        }


        // Give up !!
        if (clazz == null) {
            return;
        }


        // The factory maps the class name to an engine; with PRDownloader.class chosen above this
        // yields a PRDownloadEngine.
        engine = DownloaderFactory.create(clazz);

        // The executor must be initialized before execute, otherwise execute prints a stack trace
        // and drops the start task.
        Downloader.getExecutor().init();
        Downloader.getExecutor().execute(() -> {
            start(context, config);
        });

    }

    public static void start(Context context, DownloadConfig config) {
        engine.start(context, config, listenerForwarder);
    }

    public static TaskExecutor getExecutor() {
        return executor;
    }

}
