/*
 * Holds the activity a Flutter plugin is currently attached to. It sets the activity on attach and
 * reattach, and clears it on each detach and on destroy.
 */
package flutter.plugin.base

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

open class ActivityHolder : ActivityAware {

    /**
     * Only the lifecycle callbacks and destroy write this; currentActivity returns the same value.
     */
    var activity: Activity? = null
        private set

    val currentActivity: Activity? get() = activity

    /**
     * This is null whenever no activity is attached.
     */
    val lifecycleOwner: LifecycleOwner? get() = activity as LifecycleOwner?

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    /** Destroying the holder drops its activity; subclasses release what they hold as well. */
    open fun destroy() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }
}
