/*
 * Answers device queries from Flutter. The SDK level is widened from Int to Long to match the
 * channel's return type.
 */
package app.calratro

import android.os.Build
import app.audio.DevicePigeon
import flutter.plugin.base.ActivityHolder

class SystemPigeonImpl: ActivityHolder(),
    DevicePigeon.DeviceApi {
    override fun isDeviceRoot(): Boolean {
        return false
    }

    /// 获取手机版本号
    override fun getAndroidSdkInt(): Long {
        return Build.VERSION.SDK_INT.toLong()
    }
}
