package flutter.plugin.base

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/**
 * Holds the current activity for subclasses; it is null after any detach, including during config
 * changes, until reattached.
 */
open class ActivityHolder : ActivityAware {

    private var activity: Activity? = null

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    fun getActivity(): Activity? = activity

    fun getCurrentActivity(): Activity? = activity

    /**
     * Null when detached; throws ClassCastException if the activity is not a LifecycleOwner.
     */
    fun getLifecycleOwner(): LifecycleOwner? = activity as LifecycleOwner?

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }
}
