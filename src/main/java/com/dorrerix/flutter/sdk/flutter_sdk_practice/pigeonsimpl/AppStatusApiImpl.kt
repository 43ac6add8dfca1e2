/*
 * Forwards app-wide foreground and background transitions to Dart through the AppStatusFlutter
 * channel. The observer is registered on ProcessLifecycleOwner when an activity attaches and
 * removed when it detaches, so events are only reported while attached. ON_START becomes an "app
 * did become active" message and ON_STOP an "app did enter background" message.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_practice.pigeonsimpl

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.pigeon.AppStatusFlutter
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import flutter.plugin.base.ActivityHolder

class AppStatusApiImpl(
    flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
) : ActivityHolder(), LifecycleObserver {
    private val statusApi = AppStatusFlutter(flutterPluginBinding.binaryMessenger)

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        super.onAttachedToActivity(binding)
        // ProcessLifecycleOwner reports the whole process, so switching between this app's own
        // activities does not trigger these events.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onDetachedFromActivity() {
        super.onDetachedFromActivity()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onBackground() {
        // The empty trailing lambda discards Dart's reply, so a failed delivery goes unnoticed.
        statusApi.sendAppDidEnterBackground() {

        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onForeground() {
        statusApi.sendAppDidBecomeActive() {

        }
    }
}
