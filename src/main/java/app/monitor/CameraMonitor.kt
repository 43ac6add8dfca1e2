/*
 * Logs each camera becoming busy or free by registering an availability callback with the system
 * camera service. Both callback events go through one helper, so every line shares the same log
 * prefix.
 */
package app.monitor

import android.content.Context
import android.hardware.camera2.CameraManager
import app.log.AppLog

object CameraMonitor {
    /**
     * 注册摄像头可用性回调，记录摄像头被占用与释放的时机。
     *
     * @param context 应用上下文
     */
    fun registerCameraCallback(context: Context) {
        val cameraService = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // With a null handler, the camera service runs the callbacks on the calling thread's
        // Looper, so this must be called from a thread that has one.
        cameraService.registerAvailabilityCallback(CameraAvailabilityCallback(), null)
    }

    /**
     * 统一记录摄像头状态日志。
     *
     * @param info 描述摄像头状态的文本
     */
    private fun logCameraState(info: String) {
        AppLog.log("CameraStateLog $info")
    }

    /**
     * 摄像头可用性回调包装，输出摄像头可用与占用日志。
     *
     */
    private class CameraAvailabilityCallback : CameraManager.AvailabilityCallback() {
        override fun onCameraAvailable(cameraId: String) {
            super.onCameraAvailable(cameraId)
            // 摄像头解除占用后输出日志
            logCameraState("free cameraId: $cameraId")
        }

        override fun onCameraUnavailable(cameraId: String) {
            super.onCameraUnavailable(cameraId)
            // 摄像头被占用时输出日志
            logCameraState("use cameraId: $cameraId")
        }
    }
}
