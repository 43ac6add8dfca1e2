/*
 * Reports app foreground and background transitions to CommonNetwork and forwards them as AppState
 * values to each listener held in its list. Once register() attaches it to ProcessLifecycleOwner's
 * lifecycle, onStart sends Foreground carrying a cold-boot flag and onStop sends Background.
 */
package com.dorrerix.sdk.common.manager

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.log.AppLog
import app.monitor.AppState
import app.monitor.AppStateListener
import app.network.CommonNetwork

object AppLifecycleManager : DefaultLifecycleObserver {

    private val listeners = mutableListOf<AppStateListener>()
    val defaultState = AppState.Background
    /**
     * True only until the first onStart finishes, so later returns from background report false.
     */
    private var coldBoot = true

    private fun notifyListeners(state: AppState) {
        listeners.forEach { it.onAppStateChanged(state) }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        AppLog.log("appLifecycleLog onForeground coldBoot: $coldBoot")
        CommonNetwork.reportAppStart(coldBoot)
        notifyListeners(AppState.Foreground(coldBoot))
        // Cleared last so the log, the report and the Foreground state all see true on the first
        // start.
        if (coldBoot) coldBoot = false
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        AppLog.log("appLifecycleLog onBackground")
        CommonNetwork.reportAppStop()
        notifyListeners(AppState.Background)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    fun register() {
        val processLifecycleOwner = ProcessLifecycleOwner.get()
        processLifecycleOwner.lifecycle.addObserver(this)
    }
}
