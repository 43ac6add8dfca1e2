/*
 * Reports whether a package is installed: a successful package-info lookup yields true, any
 * exception yields false.
 */
package app.packages

import android.content.Context
import android.content.pm.PackageManager

/**
 * 判断是否安装某个App
 */
fun Context.isPackageInstalled(packageName: String): Boolean {
    return try {
        packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        true
    } catch (e: Exception) {
        false
    }
}
