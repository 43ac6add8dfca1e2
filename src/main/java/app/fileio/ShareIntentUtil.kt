/*
 * Queues a shared URI string for the event bridge without copying its content. It uses the same
 * one-slot pending and ready scheme as FileLinkerUtil, with its own separate state.
 */
package app.fileio

import android.content.Intent
import app.calratro.EventBridgeHolder

object ShareIntentUtil {
    private var pendingPath: String = ""
    private var ready = false

    fun handleIntent(intent: Intent) {
        val uri = if (Intent.ACTION_SEND == intent.action) {
            intent.clipData?.getItemAt(0)?.uri
        } else {
            intent.data
        } ?: return
        // Sends the URI itself, not a local file path.
        dispatchPath(uri.toString())
    }

    fun prepareForFlush() {
        ready = true
        if (pendingPath.isEmpty()) return
        dispatchPath(pendingPath)
        pendingPath = ""
    }

    fun dispatchPath(path: String) {
        if (ready) {
            EventBridgeHolder.getEventBridge().sendSharedUri(path) {}
        } else {
            pendingPath = path
        }
    }
}
