/*
 * Returns the activity's lifecycle coroutine scope when the activity is a LifecycleOwner, and null
 * for any other activity.
 */
package app.lifecycle2

import android.app.Activity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

fun Activity.lifecycleScopeOf(): LifecycleCoroutineScope? {
    if (this is LifecycleOwner) {
        return lifecycleScope
    }
    return null
}
