/*
 * Infers whether an image share succeeded by watching the host's lifecycle. When ShareHelper's
 * callback fires, the state moves from OnStart to Share. The host's next onStop moves it to
 * OnStop, and the onStart after that runs the success callback and resets the state to OnStart.
 * Each call to share replaces the previous success callback.
 */
package com.dorrerix.piano.utils.share

import android.app.Activity
import android.graphics.Bitmap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import logging.Logger
import sharing.ShareHelper
import sharing.ShareType

class ShareLifecycleObserver : DefaultLifecycleObserver {

    /**
     * Starts at OnStart, so only a share callback can begin the Share, OnStop, OnStart cycle.
     */
    private var state = ShareState.OnStart

    private var onShareSuccess: (() -> Unit)? = null

    fun share(
        activity: Activity,
        bitmap: Bitmap,
        type: ShareType,
        success: () -> Unit
    ) {
        onShareSuccess = success
        ShareHelper(activity).shareImage(
            bitmap,
            type
        ) {
            // The state advances only from OnStart, so a callback that arrives after the host has
            // already stopped leaves the state unchanged.
            if (state == ShareState.OnStart) {
                state = ShareState.Share
            }
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        Logger.log("shareLog onResume")
    }

    override fun onPause(owner: LifecycleOwner) {
        Logger.log("shareLog onPause")
    }

    override fun onStart(owner: LifecycleOwner) {
        Logger.log("shareLog onStart")
        // returning after the share target took the foreground counts as a successful share
        if (state == ShareState.OnStop) {
            Logger.log("shareLog shareSuccess")
            onShareSuccess?.invoke()
        }
        // The state resets on every start. This means success fires at most once per share, and a
        // stop and start with no share in between fires nothing.
        state = ShareState.OnStart
    }

    override fun onStop(owner: LifecycleOwner) {
        Logger.log("shareLog onStop")
        // Stops that are not preceded by a share callback are ignored.
        if (state == ShareState.Share) {
            state = ShareState.OnStop
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
    }


    override fun onDestroy(owner: LifecycleOwner) {
    }

    enum class ShareState {
        Share, OnStop, OnStart
    }
}
