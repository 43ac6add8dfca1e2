/*
 * Returns the path of the URI in the activity's intent data, or an empty string when there is no
 * intent, data or path.
 */
package com.dorrerix.router

import android.app.Activity

/** The route path of a page: the path of the link that opened it, empty when none did. */
object RouterPathUtil {
    fun getPath(activity: Activity): String = activity.intent?.data?.path.orEmpty()
}
