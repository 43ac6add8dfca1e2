/*
 * Pairs a main-thread Handler with a cached thread pool, both created lazily by init, for running
 * work in the background and delivering results on the UI thread.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.UiThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    public Handler handler;

    public ExecutorService executor;

    @UiThread
    public final void init() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
    }

    /**
     * Before init, the runnable is not run; a stack trace is printed instead.
     */
    public final void execute(Runnable l) {
        // Checked again under the class lock below; when init was skipped, a stack trace is
        // printed and the runnable is discarded.
        if (executor == null) {
            new RuntimeException("Invoke 'init()' first!").printStackTrace();
            return;
        }

        synchronized (TaskExecutor.class) {
            if (executor != null) {
                executor.execute(l);
            }
        }
    }

    public final void runOnUiThread(Runnable l) {
        // Already on the main thread, the runnable runs inline and synchronously instead of being
        // posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            l.run();
            return;
        }

        if (handler == null) {
            new RuntimeException("Invoke 'init()' first!").printStackTrace();
            return;
        }



        synchronized (TaskExecutor.class) {
            if (handler != null) {
                handler.post(l);
            }
        }


    }
}
