/*
 * Reads a string from this app's own manifest application meta-data by key; a missing key gives
 * null.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager

object ManifestMetaData {
    fun getMetaData(context: Context, key: String): String? {
        val metaData =
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        return metaData.getString(key)
    }
}
