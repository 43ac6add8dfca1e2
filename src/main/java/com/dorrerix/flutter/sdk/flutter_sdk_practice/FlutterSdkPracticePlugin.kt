/*
 * On engine attach it builds the room controller, the file player and the app-status object, keeps
 * all three as ActivityHolders, and registers the first two as host APIs on the messenger. Every
 * activity event, including config-change detach and reattach, goes to each holder in list order.
 * On engine detach the two APIs are unregistered before the holders are destroyed and the list is
 * emptied.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_practice

import app.pigeon.AdaptRoomControllerHost
import app.pigeon.FilePlayHost
import com.dorrerix.flutter.sdk.flutter_sdk_practice.pigeonsimpl.AppStatusApiImpl
import com.dorrerix.flutter.sdk.flutter_sdk_practice.pigeonsimpl.FilePlayApiImpl
import flutter.plugin.base.ActivityHolder
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import midi.room.AdapterRoomController

/**
 * The practice room's plugin: the room controller (microphone and MIDI input, recording), the
 * segment player and the app state go on the engine, and each gets the activity events.
 */
class FlutterSdkPracticePlugin : FlutterPlugin, ActivityAware {
    /**
     * Filled on engine attach and emptied on detach; activity events that arrive while it is empty
     * do nothing.
     */
    private val holders = mutableListOf<ActivityHolder>()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val room = AdapterRoomController(binding)
        val filePlay = FilePlayApiImpl(binding)
        // AppStatusApiImpl gets no host API here, but it still receives every activity event and
        // is destroyed with the others.
        holders += listOf(room, filePlay, AppStatusApiImpl(binding))
        AdaptRoomControllerHost.setUp(binding.binaryMessenger, room)
        FilePlayHost.setUp(binding.binaryMessenger, filePlay)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Unregistering before destroy leaves no handler pointing at a holder that is being
        // destroyed.
        AdaptRoomControllerHost.setUp(binding.binaryMessenger, null)
        FilePlayHost.setUp(binding.binaryMessenger, null)
        holders.forEach { it.destroy() }
        // Clearing lets a later engine attach start from an empty list instead of adding a second
        // set of holders.
        holders.clear()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) = holders.forEach { it.onAttachedToActivity(binding) }

    override fun onDetachedFromActivityForConfigChanges() = holders.forEach { it.onDetachedFromActivityForConfigChanges() }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) =
        holders.forEach { it.onReattachedToActivityForConfigChanges(binding) }

    override fun onDetachedFromActivity() = holders.forEach { it.onDetachedFromActivity() }
}
