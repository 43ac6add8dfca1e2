/*
 * Ties EventBus registration to a lifecycle. Once attached, the owner is registered on the default
 * bus when it is created and unregistered when it is destroyed, so its subscriptions span onCreate
 * to onDestroy.
 */
package com.dorrerix.base.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.greenrobot.eventbus.EventBus
import logging.Logger

class EventBusObserver : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        Logger.log("EventBusObserverLog onCreate $owner")
        EventBus.getDefault().register(owner)
    }

    override fun onStart(owner: LifecycleOwner) {

    }

    override fun onResume(owner: LifecycleOwner) {

    }

    override fun onPause(owner: LifecycleOwner) {

    }

    override fun onStop(owner: LifecycleOwner) {

    }

    override fun onDestroy(owner: LifecycleOwner) {
        Logger.log("EventBusObserverLog onDestroy $owner")
        EventBus.getDefault().unregister(owner)
    }
}
