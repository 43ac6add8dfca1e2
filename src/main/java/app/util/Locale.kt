/*
 * Maps the locale language to a tag: "zh" gives zh-CN, anything else en-US.
 */
package app.util

import android.content.Context

fun Context.getLocaleTag(): String {
    return if (resources.configuration.locale.language == "zh") "zh-CN" else "en-US"
}
