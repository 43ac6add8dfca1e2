/*
 * Tracks downloads in Android's DownloadManager by polling: a ProgressTimer queries the rows of
 * the registered TaskRecords every 300 ms and turns their status into listener calls. The tasks
 * map is keyed by a string id that is read back from each row's description, and removeTask drops
 * finished or failed entries so later polls skip them. start obtains the DownloadManager once and
 * cancels and restarts the timer on each call.
 */
package app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SystemDownloadEngine implements DownloadEngine {
    public class ProgressTimer extends CountDownTimer {

        public ProgressTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * With cancel true the download is also removed from DownloadManager; the map entry is
         * dropped either way, and an unknown id does nothing.
         */
        public final void removeTask(String id, boolean cancel) {
            TaskRecord record = tasks.get(id);
            if (record != null && cancel) {
                manager.remove(record.getDownloadId());
            }

            tasks.remove(id);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (tasks.isEmpty()) return;

            // Collects the DownloadManager ids of all tracked tasks so one query returns every
            // row, e.g. three tasks give a three-element filter.
            long[] ids = new long[tasks.size()];
            {
                int index = 0;
                Iterator<TaskRecord> records = tasks.values().iterator();
                while (records.hasNext()) {
                    ids[index++] = records.next().getDownloadId();
                }
            }
            Cursor c = null;
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(ids);
            try {
                c = manager.query(query);
                while (c.moveToNext()) {
                    // The description column holds the task id used as the map key; a row whose
                    // description matches no tracked task is skipped below.
                    String id = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    TaskRecord record = tasks.get(id);
                    // Also skips rows whose task was removed earlier, so a download that already
                    // reported success is not reported again when its row turns SUCCESSFUL.
                    if (record == null) {
                        continue;
                    }

                    switch (status) {
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING: {
                            if (status == DownloadManager.STATUS_PENDING) {
                                listener.onStart(id);
                            }

                            // Example: at 0 bytes a running download reports onStart and stops
                            // there; at 500 of 1000 it reports onProgress(id, 500, 1000); at 1000
                            // of 1000 it also reports success below.
                            int progress = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                            // Zero bytes so far counts as a start (already told above when
                            // pending), not as progress.
                            if (progress == 0) {
                                if (status != DownloadManager.STATUS_PENDING) listener.onStart(id);
                                break;
                            }

                            listener.onProgress(id, progress, total);

                            // total > 0 excludes a size that is not yet known; a complete byte
                            // count counts as success before DownloadManager marks the row
                            // successful.
                            if (progress >= total && total > 0) {
                                String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                                removeTask(id, false);
                                listener.onSuccess(id, path);
                            }
                            break;
                        }
                        case DownloadManager.STATUS_SUCCESSFUL: {
                            int total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            listener.onProgress(id, total, total);

                            String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                            removeTask(id, false);
                            listener.onSuccess(id, path);

                            break;
                        }
                        case DownloadManager.STATUS_FAILED:
                        // A paused download is handled like a failure: the COLUMN_REASON code
                        // becomes the error, and the download is removed from DownloadManager and
                        // from tracking.
                        case DownloadManager.STATUS_PAUSED: {
                            int error = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));

                            removeTask(id, true);
                            listener.onFailure(id, error, null);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any Exception closes the cursor and abandons this tick; the next tick queries
                // the remaining tasks again.
                if (null != c) {
                    c.close();
                }
                return;
            } catch (Throwable e) {
                if (null != c) {
                    c.close();
                }
                throw e;
            }
            if (null != c) {
                c.close();
            }
        }

        @Override
        public void onFinish() {
        }
    }

    public DownloadManager manager;
    public DownloadConfig config;
    public DownloadListener listener;
    public CountDownTimer timer;
    public Map<String, TaskRecord> tasks = new HashMap<>();

    @Override
    public void start(@NonNull Context context, @NonNull DownloadConfig cfg, @NonNull DownloadListener l) {
        if (config == null) {
            config = cfg;
            listener = l;
            manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        if (timer == null) {
            // Long.MAX_VALUE makes the countdown effectively endless, so onTick fires every 300
            // ms.
            timer = new ProgressTimer(Long.MAX_VALUE, 300);
        } else {
            timer.cancel();
        }
        timer.start();
    }
}
