/*
 * Builds router sources and opens links of the app's scheme. It does this by starting an
 * ACTION_VIEW intent that is restricted to this app's package and carries the caller's name under
 * source.
 */
package com.dorrerix.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import config.AppSettings

/** Where a push comes from: the context that starts it and the name of the caller. */
class RouterSource(val context: Context, val name: String)

fun routerSource(context: Context, name: String) = RouterSource(context, name)

/**
 * The router's fallback: a link of the app's own scheme is handed to the app as a deep link, which
 * its launcher screen opens; its query holds the parameters.
 */
object RouterPush {
    /**
     * Matches the default scheme followed by ://, ignoring case, so an upper-case scheme in the
     * link still matches.
     */
    fun hasMatch(url: String) = url.startsWith(AppSettings.defaultScheme() + "://", ignoreCase = true)

    /**
     * Returns an empty string when the key is missing from the query.
     */
    fun getValue(url: String, key: String): String = Uri.parse(url).getQueryParameter(key).orEmpty()

    fun push(source: RouterSource, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .setPackage(source.context.packageName)
            .putExtra("source", source.name)
        // A context that is not an activity has no task to start into, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (source.context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        source.context.startActivity(intent)
    }
}
