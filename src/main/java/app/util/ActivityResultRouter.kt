/*
 * Gives the plugin side one entry point for activity results; handle takes the result and does
 * nothing further with it.
 */
package app.util

import android.app.Activity
import android.content.Intent

/**
 * The plugin side's hand-off of activity results. The host activity (MainActivity.onActivityResult)
 * gives each result to PermissionUtil and PhotoPicker2 itself, so they are not handed on again here.
 */
object ActivityResultRouter {
    fun handle(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
}
