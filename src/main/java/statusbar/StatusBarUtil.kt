/*
 * Wraps ImmersionBar for the app's screens: one call reads the status bar height, and the other
 * makes the bar transparent.
 */
package statusbar

import android.app.Activity
import com.gyf.immersionbar.ImmersionBar

/** The status bar of the app's own screens, through ImmersionBar. */
object StatusBarUtil {
    fun getStatusBarHeightCompat(activity: Activity): Int = ImmersionBar.getStatusBarHeight(activity)

    /** Lays the screen out under a transparent status bar. */
    fun immersive(activity: Activity) = ImmersionBar.with(activity).transparentStatusBar().init()
}
