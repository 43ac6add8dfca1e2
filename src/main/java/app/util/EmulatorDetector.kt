/*
 * Guesses from Build fields and a kernel property whether the app runs on an emulator, and whether
 * the device looks rooted. isEmulator memoizes its answer in cachedResult, so later calls skip
 * every check. isRooted calls isEmulator first and skips two of its three checks when that returns
 * true.
 */
package app.util

import android.content.Context
import android.os.Build
import java.io.File

object EmulatorDetector {

    /**
     * Null until the first isEmulator call; after that it holds the result for as long as the
     * process lives.
     */
    private var cachedResult: Boolean? = null

    fun isEmulator(): Boolean {
        cachedResult?.let { return it }

        // SDK emulator
        if (Build.FINGERPRINT.startsWith("google/sdk_gphone_")
            && Build.FINGERPRINT.endsWith(":user/release-keys")
            && Build.MANUFACTURER == "Google" && Build.PRODUCT.startsWith("sdk_gphone_") && Build.BRAND == "google"
            && Build.MODEL.startsWith("sdk_gphone_")
        ) {
            cachedResult = true
            return true
        }
        // These broad heuristics run only when the stricter SDK image match above fails, and any
        // single matching field is enough.
        return if (
            Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || (
                    Build.BOARD == "QC_Reference_Phone"
                            && !Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
                    )
            || Build.MANUFACTURER.contains("Genymotion")
            || Build.HOST == "Build2"
            || (
                    Build.BRAND.startsWith("generic")
                            && Build.DEVICE.startsWith("generic")
                    )
            ||
            "google_sdk" == Build.PRODUCT
        ) {
            cachedResult = true
            true
        } else {
            // QEMU 内核属性
            if (SystemPropertyReader.getSystemProperty("ro.kernel.qemu") == "1") {
                cachedResult = true
                return true
            }
            cachedResult = false
            false
        }
    }

    fun isRooted(context: Context): Boolean {
        val emulator = isEmulator()
        // get from build info
        val buildTags = Build.TAGS
        if (!emulator && buildTags != null && buildTags.contains("test-keys")) {
            return true
        }

        // check if /system/app/Superuser.apk is present
        val superuserApk = File("/system/app/Superuser.apk")
        if (superuserApk.exists()) {
            return true
        }

        // check if /system/xbin/su is present - 模拟器上不检查
        val file = File("/system/xbin/su")
        // Superuser.apk counts even on an emulator, while /system/xbin/su counts only on
        // non-emulator devices.
        return !emulator && file.exists()
    }
}
