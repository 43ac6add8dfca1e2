/*
 * Connects a plugin subclass to the Flutter engine and to the host activity. Attaching to the
 * engine stores the messenger and, when the subclass also implements RecordApi.RecordListener,
 * sets it up as the handler of the record channels. Detaching hands null to that setup, calls
 * destroy and drops the messenger. Attaching to an activity adds this object as a lifecycle
 * observer, so the activity's pause, resume and stop reach the no-argument hooks that subclasses
 * override.
 */
package plugin

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import record.RecordApi

/**
 * The tuner plugin's base: it hands the engine's messenger to [channel], sets up the plugin's host
 * API, keeps the activity, and forwards the activity's pause, resume and stop.
 */
abstract class FlPlugin : FlutterPlugin, ActivityAware, DefaultLifecycleObserver {
    open var channel: BinaryMessenger? = null
    var activity: Activity? = null
        private set

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = binding.binaryMessenger
        (this as? RecordApi.RecordListener)?.let { RecordApi.RecordListener.setUp(binding.binaryMessenger, it) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        RecordApi.RecordListener.setUp(binding.binaryMessenger, null)
        destroy()
        channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The observer is added only when the activity is a LifecycleOwner; otherwise the pause,
        // resume and stop hooks never fire.
        activity = binding.activity
        (binding.activity as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }

    override fun onDetachedFromActivity() {
        (activity as? LifecycleOwner)?.lifecycle?.removeObserver(this)
        activity = null
    }

    /**
     * A configuration change runs the full attach again, so the observer is added to the new
     * activity.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    /**
     * The lifecycle callbacks drop the owner and call the open hooks below, which do nothing
     * unless a subclass overrides them.
     */
    override fun onPause(owner: LifecycleOwner) = onPause()

    override fun onResume(owner: LifecycleOwner) = onResume()

    override fun onStop(owner: LifecycleOwner) = onStop()

    open fun onPause() {}

    open fun onResume() {}

    open fun onStop() {}

    open fun destroy() {}
}
