/*
 * Registers a set of Pigeon host APIs and two channel bridges on the engine's messenger. Each host
 * API handler is built through createPlugin, so it is also kept in a list of ActivityHolder
 * children. Activity attach, detach and config-change callbacks are forwarded to every child in
 * that list, so each handler tracks the current activity. On engine detach, every host API is
 * unregistered with a null handler and the list is cleared. Activity results go first to a shared
 * router, then to any photo picker child.
 */
package flutter.plugin.base

import android.content.Intent
import android.util.Log
import app.calratro.AppInfoPlugin
import app.calratro.AudioPlayerPlugin
import app.calratro.ChannelBridgeHolder
import app.calratro.CommonPigeonImpl
import app.calratro.CrashAndAnalyticsPlugin
import app.calratro.EventBridgeHolder
import app.calratro.FileLinkerPigeonImpl
import app.calratro.PushLinkerPigeonImpl
import app.calratro.SecurityPigeonImpl
import app.calratro.StorePigeonImpl
import app.calratro.SystemPigeonImpl
import app.calratro.ToastPigeonImpl
import app.calratro.UserLogPigeonImpl
import app.pigeon.GeneratedUploader
import app.uploader.UploaderPigeonImpl
import app.util.ActivityResultRouter
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import photopicker.PhotoPickerImpl
import pigeon.PhotoPickerMessages

class BasePlugin : FlutterPlugin, ActivityAware {

    /**
     * Children are kept in creation order and filled by createPlugin, which onAttachedToEngine
     * calls once per host API.
     */
    private val plugins = mutableListOf<ActivityHolder>()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("BasePluginLog", "onAttachedToEngine")
        val messenger = binding.binaryMessenger
        // Each createPlugin call builds the handler, records it as a child, and hands it to setUp.
        app.audio.BaseValuePigeon.BaseValueHostApi.setUp(messenger, createPlugin { AppInfoPlugin() })
        app.audio.ToastPigeon.ToastApi.setUp(messenger, createPlugin { ToastPigeonImpl() })
        app.audio.SecurityApi.setUp(messenger, createPlugin { SecurityPigeonImpl() })
        // The analytics and common handlers are constructed with the engine binding itself.
        app.audio.AnalyticsPigeon.AnalyticsApi.setUp(messenger, createPlugin { CrashAndAnalyticsPlugin(binding) })
        app.audio.CommonApi.CommonHostApi.setUp(messenger, createPlugin { CommonPigeonImpl(binding) })
        app.audio.AudioHostApiSetup.setUp(messenger, createPlugin { AudioPlayerPlugin() })
        app.audio.StorePigeon.StoreApi.setUp(messenger, createPlugin { StorePigeonImpl() })
        app.audio.LogReporterApi.LogReporterHostApi.setUp(messenger, createPlugin { UserLogPigeonImpl() })
        app.audio.DevicePigeon.DeviceApi.setUp(messenger, createPlugin { SystemPigeonImpl() })
        app.audio.FileLinkerPigeon.ReadyHandler.setUp(messenger, createPlugin { FileLinkerPigeonImpl() })

        // Bridges set up outside createPlugin are not in plugins and receive no activity
        // callbacks.
        ChannelBridgeHolder.setupBridge(messenger)

        app.audio.PushLinkerApi.ReadyHandler.setUp(messenger, createPlugin { PushLinkerPigeonImpl() })

        EventBridgeHolder.setupEventBridge(messenger)

        // The uploader handler is constructed with the messenger.
        GeneratedUploader.HostApi.setUp(messenger, createPlugin { UploaderPigeonImpl(messenger) })
        PhotoPickerMessages.PhotoPickerApi.setUp(messenger, createPlugin { PhotoPickerImpl() })
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("BasePluginLog", "onDetachedFromEngine")
        val messenger = binding.binaryMessenger
        // Passing null removes the handler registered for that API on this messenger.
        app.audio.BaseValuePigeon.BaseValueHostApi.setUp(messenger, null)
        app.audio.ToastPigeon.ToastApi.setUp(messenger, null)
        app.audio.SecurityApi.setUp(messenger, null)
        app.audio.AnalyticsPigeon.AnalyticsApi.setUp(messenger, null)
        app.audio.CommonApi.CommonHostApi.setUp(messenger, null)
        app.audio.AudioHostApiSetup.setUp(messenger, null)
        app.audio.StorePigeon.StoreApi.setUp(messenger, null)
        app.audio.DevicePigeon.DeviceApi.setUp(messenger, null)
        app.audio.FileLinkerPigeon.ReadyHandler.setUp(messenger, null)
        app.audio.LogReporterApi.LogReporterHostApi.setUp(messenger, null)
        app.audio.PushLinkerApi.ReadyHandler.setUp(messenger, null)
        GeneratedUploader.HostApi.setUp(messenger, null)
        PhotoPickerMessages.PhotoPickerApi.setUp(messenger, null)
        // Clearing drops the children, so a later engine attach starts a fresh list instead of
        // adding duplicates.
        plugins.clear()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.d("BasePluginLog", "onAttachedToActivity")
        // This runs on every attach, including reattach after a config change, since
        // onReattachedToActivityForConfigChanges calls this method.
        binding.addActivityResultListener { requestCode, resultCode, data ->
            handleActivityResult(binding, requestCode, resultCode, data)
        }
        // Each child stores binding.activity here.
        plugins.forEach { it.onAttachedToActivity(binding) }
    }

    /**
     * A config change detaches the old activity and attaches the new one, as at first.
     */
    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {
        // Children clear their activity but are not destroyed, so they stay in the list for the
        // next attach.
        plugins.forEach { it.onDetachedFromActivity() }
    }

    /** 运行时动态创建子插件并注册管理 */
    fun <T : ActivityHolder> createPlugin(create: () -> T): T {
        val plugin = create()
        // A child created after an activity is already attached gets no onAttachedToActivity until
        // the next attach.
        plugins.add(plugin)
        return plugin
    }

    private fun handleActivityResult(
        binding: ActivityPluginBinding,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        // The activity comes from the binding captured when this listener was registered.
        val activity = binding.activity
        ActivityResultRouter.handle(activity, requestCode, resultCode, data)
        // Every photo picker child gets each result, whatever the request code.
        plugins.filterIsInstance<PhotoPickerImpl>().forEach { it.onActivityResult(requestCode, resultCode, data) }
        // Returning false reports the result as not handled by this plugin.
        return false
    }
}
