/*
 * Receives device rotation in degrees, as OrientationTracker rounds it: 0, 90, 180 or 270.
 */
package camera.preview

interface OrientationListener {
    fun setOrientation(orientation: Int)
}
