package camera.preview

import android.app.Activity
import android.util.Log
import android.view.OrientationEventListener

/// Tracks the orientation of the device and notifies the listeners of it.
class OrientationTracker(
    private val activity: Activity,
    private val listeners: List<OrientationListener>
) {
    private var orientationListener: OrientationEventListener? = null
    var orientation: Int = 0

    fun stopListening() {
        orientationListener?.disable()
        orientationListener = null
    }

    fun startListening() {
        orientationListener = object : OrientationEventListener(activity.applicationContext) {
            override fun onOrientationChanged(it: Int) {
                if (it == ORIENTATION_UNKNOWN) return

                // We keep the last known orientation. So we want to return early if orientation is 
                // flat
                // Round the angle to the nearest multiple of 90 degrees, with 360 mapped to 0
                orientation = ((it + 45) / 90 * 90)
                // Example: 44 rounds to 0, 45 to 90, and 316 to 360, which wraps to 0 here.
                if (orientation == 360) {
                    orientation = 0
                }

                Log.d("onOrientationChanged", "$it $orientation ${getQuadrant()}")
                // Listeners are told on every sensor event, even when the rounded value is
                // unchanged.
                listeners.forEach { l -> l.setOrientation(orientation) }
            }
        }

        orientationListener?.enable()
    }

    /// Maps the orientation to a quadrant: 225..314 -> 1, 135..224 -> 2, 45..134 -> 3, else 0
    fun getQuadrant(): Int {
        // Orientation only holds 0, 90, 180 or 270, so these give 0, 3, 2 and 1 respectively.
        return when (orientation) {
            in 225..314 -> 1
            in 135..224 -> 2
            in 45..134 -> 3
            else -> 0
        }
    }
}
