/*
 * Gives a fixed text colour, parsed from its hex string on every call.
 */
package config

import android.graphics.Color

/** The app's theme colours for views made in code. */
object ThemeColors {
    fun textColor(): Int = Color.parseColor("#333333")
}
